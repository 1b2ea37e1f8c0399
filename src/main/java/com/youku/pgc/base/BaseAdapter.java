/*
 * Adapts a BaseDataSource to an Android list. Counts, items and view types come from the data
 * source when one is set, and each row view is built from its item by JsonInflater and refreshed
 * through BaseView.updateData. The data source can be passed to the constructor or set later with
 * setDataSource. With none set, the adapter reports zero rows.
 */
package com.youku.pgc.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.youku.framework.base.BaseView;
import com.youku.framework.base.adapter.AdapterSafeCheck;
import com.youku.framework.base.datasource.BaseDataSource;
import com.youku.pgc.qssk.view.JsonInflater;

public class BaseAdapter extends android.widget.BaseAdapter {

    private static final String TAG = BaseAdapter.class.getSimpleName();

    private Context mContext;
    private BaseDataSource mDataSource;

    public BaseAdapter(Context context) {
        mContext = context;
    }

    public BaseAdapter(Context context, BaseDataSource dataSource) {
        mContext = context;
        mDataSource = dataSource;
    }

    public void setDataSource(BaseDataSource dataSource) {
        mDataSource = dataSource;
    }

    public BaseDataSource getDataSource() {
        return mDataSource;
    }

    @Override
    public int getCount() {
        return mDataSource == null ? 0 : mDataSource.getCount();
    }

    @Override
    public Object getItem(int position) {
        AdapterSafeCheck.checkGetItem(this, position);
        return mDataSource == null ? null : mDataSource.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object data = getItem(position);
        // Only a missing view is inflated from the item data; a recycled convertView is kept as it
        // is and, if it is a BaseView, refreshed with the new item below.
        if (convertView == null) {
            convertView = JsonInflater.inflater(data, mContext);
        }
        if (convertView instanceof BaseView) {
            ((BaseView) convertView).updateData(data);
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return mDataSource == null ? TmplDefine.getMaxId() : mDataSource.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        // This reads mDataSource without a null check, so a data source must be set before the
        // list asks for view types.
        int type = mDataSource.getItemViewType(position);
        AdapterSafeCheck.checkGetItemViewType(this, position, type);
        return type;
    }
}
