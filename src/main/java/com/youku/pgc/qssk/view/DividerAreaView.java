/*
 * Divider view whose content is the divider_area layout inflated directly into itself; it keeps no
 * state and binds no data.
 */
package com.youku.pgc.qssk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.youku.framework.base.BaseView;
import com.youku.pgc.R;

public class DividerAreaView extends BaseView {
    public DividerAreaView(Context context) {

        super(context);
    }

    public DividerAreaView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public DividerAreaView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflating with this as the root attaches the layout's views as children of this view.
     */
    @Override
    public void inflater(Context context) {

        LayoutInflater.from(context).inflate(R.layout.divider_area, this);
    }
}
