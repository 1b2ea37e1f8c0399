/*
 * Divider view whose content is the divider_item layout inflated directly into itself; it keeps no
 * state and binds no data.
 */
package com.youku.pgc.qssk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.youku.framework.base.BaseView;
import com.youku.pgc.R;

public class DividerItemView extends BaseView {
    public DividerItemView(Context context) {

        super(context);
    }

    public DividerItemView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public DividerItemView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflating with this as the root attaches the layout's views as children of this view.
     */
    @Override
    public void inflater(Context context) {

        LayoutInflater.from(context).inflate(R.layout.divider_item, this);
    }
}
