package com.youku.pgc.qssk.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.youku.framework.ui.widget.view.NoScrollGridVIew;

/**
 * The grid that shows all its rows inside a scrolling parent: NoScrollGridVIew under the name the
 * layouts and screens use.
 */
public class DiscoverScrollGridView extends NoScrollGridVIew {

	public DiscoverScrollGridView(Context context) {
		super(context);
	}

	public DiscoverScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
