/*
 * Adds a fixed time separator to the discover list. inflater inflates the discover_time layout and
 * adds it as a child. The view's own initView and updateData do nothing beyond calling the base
 * class, so any data passed in leaves the separator as it is.
 */
package com.youku.pgc.qssk.view.discover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.youku.framework.base.BaseView;
import com.youku.pgc.R;

public class DiscoverTimeLineView extends BaseView {

    public DiscoverTimeLineView(Context context) {
        super(context);
    }

    public DiscoverTimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscoverTimeLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private View mTimeView;

    @Override
    public void inflater(Context context) {
        // Inflating with a null root and then calling addView attaches the layout. Because no
        // parent was given during inflation, the layout_ attributes on the inflated root are not
        // applied.
        mTimeView = LayoutInflater.from(context).inflate(R.layout.discover_time, null);
        addView(mTimeView);
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    public void updateData(Object obj) {
        super.updateData(obj);
    }
}
