/*
 * Disables pull refresh as soon as it is built, leaving the load-more paging it inherits
 * unchanged.
 */
package com.youku.pgc.base;

import android.content.Context;
import android.util.AttributeSet;

/**
 * LoadMoreListView without the pull-down header row.
 */
public class LoadMoreListViewWithoutDropDown extends LoadMoreListView {

    public LoadMoreListViewWithoutDropDown(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPullRefreshEnable(false);
    }
}
