package com.youku.pgc.qssk.ui;

import android.content.Context;

import com.youku.framework.base.BaseView;

/**
 * Blank item: stands for data no template or content type matches, and shows nothing.
 */
public class EmptyView extends BaseView {

	public EmptyView(Context context) {
		super(context);
	}

	@Override
	public void inflater(Context context) {
	}
}
