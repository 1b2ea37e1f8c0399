package com.youku.framework.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ViewUtils {

    public static ProgressDialog getHoloProgressDialog(Context context) {
        return new ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT);
    }

    public static AlertDialog.Builder getHoloDialog(Context context) {
        return new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
    }

    /** Sets the visibility of a view that may be null. */
    public static void setVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /** The view's height, measured unbounded when it has not been laid out yet. */
    public static int getHeight(View view) {
        if (view.getHeight() > 0) {
            return view.getHeight();
        }
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        return view.getMeasuredHeight();
    }

    /**
     * How many lines the whole text takes at the view's current width, whatever its line limit;
     * the laid-out line count while the view has no width.
     */
    public static int getTextViewLines(TextView textView) {
        int width = textView.getWidth() - textView.getCompoundPaddingLeft() - textView.getCompoundPaddingRight();
        if (width <= 0) {
            return textView.getLineCount();
        }
        StaticLayout layout = new StaticLayout(textView.getText(), textView.getPaint(), width,
                Layout.Alignment.ALIGN_NORMAL, textView.getLineSpacingMultiplier(),
                textView.getLineSpacingExtra(), textView.getIncludeFontPadding());
        return layout.getLineCount();
    }

    /** Whether the touch lies inside the view on screen. */
    public static boolean inRangeOfView(View view, MotionEvent ev) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = ev.getRawX();
        float y = ev.getRawY();
        return x >= location[0] && x < location[0] + view.getWidth()
                && y >= location[1] && y < location[1] + view.getHeight();
    }

    /** Gives target the size that source has now (no new layout when it has that size already). */
    public static void cloneViewGroupParams(View target, View source) {
        ViewGroup.LayoutParams params = target.getLayoutParams();
        if (params != null && params.width == source.getWidth() && params.height == source.getHeight()) {
            return;
        } else if (params == null) {
            params = new ViewGroup.LayoutParams(source.getWidth(), source.getHeight());
        } else {
            params.width = source.getWidth();
            params.height = source.getHeight();
        }
        target.setLayoutParams(params);
    }
}
