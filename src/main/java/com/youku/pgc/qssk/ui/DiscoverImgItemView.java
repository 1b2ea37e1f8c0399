/*
 * Extends the head view by adding a single-picture list layout into the container the head view
 * inflates; data binding is left entirely to the head view.
 */
package com.youku.pgc.qssk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.youku.pgc.R;

public class DiscoverImgItemView extends HeadView {

	public DiscoverImgItemView(Context context) {
		super(context);
	}

	@Override
	public void inflater(Context context) {
		// Must run first, because layoutParents is assigned inside the head view's inflater.
		super.inflater(context);
		View v = LayoutInflater.from(context).inflate(R.layout.discover_list_1pic, null, false);
		layoutParents.addView(v);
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
