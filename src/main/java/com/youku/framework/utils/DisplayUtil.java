/*
 * getMetrics picks between the two display queries; dip2px and px2dip round to the nearest pixel.
 */
package com.youku.framework.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Sizes in pixels. The forms without an activity read the system display metrics; the activity
 * forms tell the screen area the app may use (getScreen*) from the whole display, system bars
 * included (getDisplayScreen*).
 */
public class DisplayUtil {

    private static DisplayMetrics systemMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int dip2px(float dip) {
        // Adding 0.5 before the cast rounds: 10 dip at density 2.75 is 27.5, plus 0.5 gives 28.
        return (int) (dip * systemMetrics().density + 0.5f);
    }

    public static int px2dip(float px) {
        // Same rounding: 28 px at density 2.75 is about 10.18, which gives 10.
        return (int) (px / systemMetrics().density + 0.5f);
    }

    public static int getStatusHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier gives 0 when the platform has no such dimension, and the height is then 0.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getScreenWidth() {
        return systemMetrics().widthPixels;
    }

    public static int getScreenWidth(Activity activity) {
        return getMetrics(activity, false).widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return getMetrics(activity, false).heightPixels;
    }

    public static int getDisplayScreenWidth(Activity activity) {
        return getMetrics(activity, true).widthPixels;
    }

    public static int getDisplayScreenHeight(Activity activity) {
        return getMetrics(activity, true).heightPixels;
    }

    private static DisplayMetrics getMetrics(Activity activity, boolean real) {
        DisplayMetrics dm = new DisplayMetrics();
        if (real) {
            // getRealMetrics covers the whole display; getMetrics leaves out areas such as the
            // navigation bar.
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        } else {
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        }
        return dm;
    }
}
