/*
 * Shared base for list adapters that inflate one XML layout per row and bind it through IBaseView.
 * getView picks a layout only for a new row: the item's own LayoutRespObj resid, the empty layout
 * for EmptyRespObj, otherwise the subclass's findLayoutId, with item_common_unknown when the
 * result is not positive. Every call, for new or recycled rows, then sets the click listener,
 * passes the data and position, and runs the initNoticeUI hook on ViewGroup rows.
 */
package com.youku.pgc.qssk.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youku.framework.base.IBaseView;
import com.youku.framework.base.datasource.BaseDataSource;
import com.youku.framework.utils.Log;
import com.youku.pgc.R;
import com.youku.pgc.base.BaseAdapter;
import com.youku.pgc.cloudapi.EmptyRespObj;
import com.youku.pgc.cloudapi.LayoutRespObj;

@TargetApi(11)
abstract public class ListVwBaseAdapter extends BaseAdapter {
	
	private final String TAG = "OrderListVwAdapter";

	Context context;
	LayoutInflater inflater;
    View.OnClickListener listener;
	
	public ListVwBaseAdapter (Context context, View.OnClickListener listener){
		this(context, null, listener);
	}
	
	/**
	 * 构造器
	 */
	public ListVwBaseAdapter(Context context, BaseDataSource dataSource, View.OnClickListener listener) {
		super(context, dataSource);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
        this.listener = listener;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view keeps the layout it was inflated with, so subclasses that mix layouts
		// rely on getItemViewType to be handed a matching view.
		View itemView = convertView;
		Object data = getItem(position);
		if (itemView == null) {
			int id = findLayout(data, position);
			if (id <= 0) {
				Log.e(TAG, "unknown data type" + data.toString());
				id = R.layout.item_common_unknown;
			}
			itemView = inflater.inflate(id, null);
			Log.d(TAG, "instance a new convertView");
		}
		if (itemView instanceof IBaseView) {
			((IBaseView) itemView).setOnViewClickListener(listener);
			((IBaseView) itemView).updateData(data, position);
		}


		if (itemView instanceof ViewGroup) {
			initNoticeUI((ViewGroup)itemView);
		}
		return itemView;
	}

	protected void initNoticeUI(ViewGroup viewGroup) {
		//do nothing
	}

	private int findLayout(Object data, int position) {
		int id = 0;
		if (data instanceof LayoutRespObj) {
			id = ((LayoutRespObj) data).resid;
		}
		if (data instanceof EmptyRespObj) {
			id = R.layout.item_common_empty;
		}

		if (id <= 0) {
			// The position is passed as findLayoutId's type argument.
			id = findLayoutId(data, position);
		}
		return id;
	}
	
	protected abstract int findLayoutId(Object data, int type);

}
