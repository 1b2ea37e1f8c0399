/*
 * Converts between density-independent pixels and pixels using the display density, e.g. 10 dp at
 * density 2.0 gives 20 px.
 */
package com.youku.framework.utils;

import android.content.Context;

public class ScreenUtils {

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float pxToDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
