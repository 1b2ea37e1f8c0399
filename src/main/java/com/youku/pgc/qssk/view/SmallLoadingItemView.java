/*
 * Loading placeholder built on BaseView, which fills itself with the view_loading_little layout
 * when the base class calls inflater. Its constructors only delegate.
 */
package com.youku.pgc.qssk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.youku.framework.base.BaseView;
import com.youku.pgc.R;

public class SmallLoadingItemView extends BaseView {

	public SmallLoadingItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SmallLoadingItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmallLoadingItemView(Context context) {
		super(context);
	}

	@Override
	public void inflater(Context context) {
		LayoutInflater inf = LayoutInflater.from(context);
		// Passing this as the root attaches the layout's views directly under this view.
		inf.inflate(R.layout.view_loading_little, this);
	}

}
