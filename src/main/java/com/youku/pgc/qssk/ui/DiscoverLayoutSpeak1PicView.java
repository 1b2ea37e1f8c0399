/*
 * Inflates the discover speak layout straight into this view and keeps the returned root; initView
 * and updateData only defer to the base view, so no data is bound here.
 */
package com.youku.pgc.qssk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.youku.framework.base.BaseView;
import com.youku.pgc.R;

public class DiscoverLayoutSpeak1PicView extends BaseView {

	private View mRootView;

	public DiscoverLayoutSpeak1PicView(Context context) {
		super(context);
	}

	@Override
	public void inflater(Context context) {
		// With a non-null root, inflate attaches the layout to this view and returns this view
		// itself, not the layout's top element.
		mRootView = LayoutInflater.from(context).inflate(R.layout.discover_list_speak1, this);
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
