package com.youku.pgc.base;

import android.content.Context;
import android.util.AttributeSet;

import com.youku.framework.ui.widget.view.DropDownListView;
import com.youku.pgc.cloudapi.base.BaseCloudDataSource;

/**
 * DropDownListView that loads the next page of its bound data source when the bottom is reached
 * or the idle footer is tapped.
 */
public class LoadMoreListView extends DropDownListView {

    private BaseCloudDataSource mDataSource;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindDataSource(BaseCloudDataSource dataSource) {
        mDataSource = dataSource;
    }

    @Override
    protected boolean canLoadMore() {
        return mDataSource != null || super.canLoadMore();
    }

    @Override
    protected void loadMore() {
        if (mDataSource != null) {
            mDataSource.loadData();
        } else {
            super.loadMore();
        }
    }
}
