/*
 * Rows are plain TextViews built in code and styled once, when they are created. Each click reads
 * the listener field at that moment, so the field can be set or changed at any time.
 */
package com.youku.emoticons.adpater;

import java.util.List;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.youku.emoticons.bean.MediaBean;

/**
 * The media panel's grid: one labelled button per MediaBean; a click goes to listener.
 */
public class MediasAdapter extends BaseAdapter {
	public interface MediaClickListener {
		void OnMediaClickListener(View v, MediaBean mediaBean);
	}

	/**
	 * While this is null, clicks are ignored.
	 */
	public MediaClickListener listener;
	private Context mContext;
	private List<MediaBean> mList;

	public MediasAdapter(Context context, List<MediaBean> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null) {
			view = new TextView(mContext);
			// The minimum height is 64dp in pixels; at density 2 that is 128px.
			int height = (int) (64 * mContext.getResources().getDisplayMetrics().density);
			view.setMinHeight(height);
			view.setGravity(Gravity.CENTER);
			view.setTextColor(0xFF333333);
			view.setBackgroundColor(0xFFFFFFFF);
		}
		final MediaBean bean = mList.get(position);
		view.setText(bean.getFuncName());
		// The listener is set again on every bind, so a reused view reports the bean it shows now
		// rather than an old one.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.OnMediaClickListener(v, bean);
				}
			}
		});
		return view;
	}
}
