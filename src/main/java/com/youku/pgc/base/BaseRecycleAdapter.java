/*
 * Supplies list rows from a BaseDataSource, which provides the count, the items and the view
 * types. Each row uses the recycled view Android passes in, or one built by JsonInflater from the
 * item, and is then refreshed with that item's data and recorded by position.
 */
package com.youku.pgc.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.youku.framework.base.BaseView;
import com.youku.framework.base.adapter.AdapterSafeCheck;
import com.youku.framework.base.datasource.BaseDataSource;
import com.youku.framework.utils.Log;
import com.youku.pgc.qssk.view.JsonInflater;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseRecycleAdapter extends BaseAdapter {
	private static final String TAG = BaseRecycleAdapter.class.getSimpleName();
	private Context mContext;
	private BaseDataSource mDataSource;
	/**
	 * Keeps the last view returned for each position; a later getView for the same position
	 * overwrites the entry.
	 */
	private Map<Integer, View> convertMap = new HashMap<Integer, View>();
	private List<Integer> recodeList;

	public BaseRecycleAdapter(final Context context,
			final BaseDataSource dataSource) {
		super(context, dataSource);
		mContext = context;
		mDataSource = dataSource;
	}

	@Override
	public int getCount() {
		if (mDataSource == null) {
			return 0;
		}
		Log.v(TAG, " BaseAdapter getCount=" + mDataSource.getCount());
		return mDataSource.getCount();
	}

	@Override
	public Object getItem(final int position) {
		AdapterSafeCheck.checkGetItem(this, position);
		if (mDataSource == null) {
			return null;
		}
		Log.v(TAG, "getItem is null:" + (mDataSource.getItem(position) == null));
		return mDataSource.getItem(position);
	}

	@Override
	public long getItemId(final int position) {
		// The position itself is the id, so ids follow positions rather than items when the data
		// shifts.
		return position;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {

		final Object data = this.getItem(position);
		View view = convertView;
		// Android passes back only views of the type getItemViewType reports for this position, so
		// a recycled view is reused as is and only a missing one is inflated from the data.
		if (view == null) {
			view = JsonInflater.inflater(data, mContext);
		}
		// Data is bound on both paths, so a recycled view shows this position's item, not the one
		// it last held.
		if (view instanceof BaseView) {
			((BaseView) view).updateData(data);
		}
		convertMap.put(position, view);
		return view;
	}

	@Override
	public int getViewTypeCount() {
		return mDataSource.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		// Android expects a type in the range 0 to getViewTypeCount() - 1; both values come from
		// the data source.
		final int type = mDataSource.getItemViewType(position);
		AdapterSafeCheck.checkGetItemViewType(this, position, type);
		return type;
	}
}
