/*
 * Caches the child views of one list row by id and sets their text, listeners, checked and enabled
 * state through chained calls that each return the helper. QuickAdapter makes one helper for each
 * inflated row, stores it as the row's tag and reuses it when the row is recycled, so each lookup
 * after the first comes from the SparseArray instead of a new findViewById.
 */
package com.youku.framework.base.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * Holds one row view of a QuickAdapter and the child views looked up in it, so each id is searched
 * once per row view.
 */
public class BaseAdapterHelper {

    private final View mConvertView;
    private final SparseArray<View> mViews = new SparseArray<View>();

    BaseAdapterHelper(View convertView) {
        mConvertView = convertView;
    }

    /**
     * The unchecked cast takes effect at the caller's assignment, so asking for the wrong view
     * type throws ClassCastException there, not in this method.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public BaseAdapterHelper setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public BaseAdapterHelper setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    public BaseAdapterHelper setOnCheckedChangeListener(int viewId, CompoundButton.OnCheckedChangeListener listener) {
        CompoundButton view = getView(viewId);
        view.setOnCheckedChangeListener(listener);
        return this;
    }

    public BaseAdapterHelper setChecked(int viewId, boolean checked) {
        // Checkable is not a View, so it is cast by hand; a view that does not implement it throws
        // ClassCastException.
        Checkable view = (Checkable) getView(viewId);
        view.setChecked(checked);
        return this;
    }

    public BaseAdapterHelper setEnabled(int viewId, boolean enabled) {
        getView(viewId).setEnabled(enabled);
        return this;
    }
}
