/*
 * Shows a fixed timeline layout with no bound data. inflater inflates "discover_time" without a
 * parent and adds it as a child. initView and updateData only defer to the base class, so any data
 * passed in leaves the display unchanged.
 */
package com.youku.pgc.qssk.view.action;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.youku.framework.base.BaseView;
import com.youku.layout.engine.YKLayoutInflater;

public class DiscoverTimeLineView extends BaseView {
    private View timeView;

    public DiscoverTimeLineView(Context context) {
        super(context);
    }

    public DiscoverTimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscoverTimeLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void inflater(Context context) {
        YKLayoutInflater mInflater = YKLayoutInflater.from(context);
        timeView = mInflater.inflate("discover_time", null);
        addView(timeView);
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    public void updateData(Object obj) {
        super.updateData(obj);
    };
}
