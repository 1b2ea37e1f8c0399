package com.youku.pgc.qssk.view.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.youku.framework.base.BaseView;

/**
 * Base of the comment body views. The long-press menus offer "copy" only when isCanCopy is true,
 * and copy getCopyText.
 */
public abstract class BaseItemView extends BaseView {

    public BaseItemView(Context context) {
        super(context);
    }

    public BaseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public View getView() {
        return this;
    }

    public abstract boolean isCanCopy();

    public abstract CharSequence getCopyText();
}
