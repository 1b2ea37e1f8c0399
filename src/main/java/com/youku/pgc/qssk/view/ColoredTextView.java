/*
 * Recolors its text from color resources whenever the enabled or selected state is set. The
 * enabled and disabled colors come from the ColoredTextView styleable. The constructor applies the
 * current enabled state so the color shows from inflation on, and a resource id of 0 keeps
 * whatever color the text already has.
 */
package com.youku.pgc.qssk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.youku.pgc.R;

/**
 * 根据启用/选中状态切换文字颜色
 */
public class ColoredTextView extends TextView {

    int enabledColor = 0;
    int disabledColor = 0;

    //选择后的颜色
    int selectColor = 0;
    //未选择的颜色
    int unselectColor = 0;

    public ColoredTextView(Context context) {
        super(context);
    }

    public ColoredTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    public ColoredTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromAttributes(context, attrs);
    }

    private void initFromAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColoredTextView);
        // Indices 0 and 1 are positions in the styleable's attribute array, so their order there
        // decides which attribute is the enabled color.
        enabledColor = a.getResourceId(0, 0);
        disabledColor = a.getResourceId(1, 0);
        a.recycle();
        // Calling setEnabled with the unchanged state applies the enabled or disabled color just
        // read.
        setEnabled(isEnabled());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            if (enabledColor > 0) {
                setTextColor(getResources().getColor(enabledColor));
            }
        } else {
            if (disabledColor > 0) {
                setTextColor(getResources().getColor(disabledColor));
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // When both states have colors, whichever of setEnabled or setSelected ran last decides
        // the text color.
        super.setSelected(selected);
        if (selected) {
            if (selectColor > 0) {
                setTextColor(getResources().getColor(selectColor));
            }
        } else {
            if (unselectColor > 0) {
                setTextColor(getResources().getColor(unselectColor));
            }
        }
    }

}
