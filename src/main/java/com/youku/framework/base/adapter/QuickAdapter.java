package com.youku.framework.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over a caller's list with one row layout. The list is kept, not copied: callers change
 * it and call notifyDataSetChanged.
 */
public abstract class QuickAdapter<T> extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final int mLayoutResId;
    private final List<T> mData;

    public QuickAdapter(Context context, int layoutResId, List<T> data) {
        mInflater = LayoutInflater.from(context);
        mLayoutResId = layoutResId;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseAdapterHelper helper;
        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutResId, parent, false);
            helper = new BaseAdapterHelper(convertView);
            convertView.setTag(helper);
            // Once per row view; convert then runs on every bind.
            setListener(helper);
        } else {
            helper = (BaseAdapterHelper) convertView.getTag();
        }
        convert(helper, getItem(position));
        return convertView;
    }

    /**
     * Binds one item to a row view, which may have shown another item before.
     */
    protected abstract void convert(BaseAdapterHelper helper, T item);

    /**
     * Sets listeners that do not depend on the item, once for each new row view.
     */
    protected void setListener(BaseAdapterHelper helper) {
    }
}
