/*
 * A LinearLayout that adds no behaviour of its own; its three constructors pass straight to the
 * matching LinearLayout ones, the three-argument one marked for Honeycomb and later.
 */
package com.youku.pgc.qssk.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 自定义容器
 */
public class PhotoContainer extends LinearLayout {

    public PhotoContainer(Context context) {
        super(context);
    }

    public PhotoContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PhotoContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }



}
