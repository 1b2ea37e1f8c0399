/*
 * A grid that measures its own height against a cap instead of the parent's height limit, so in a
 * scrolling parent it can show all its rows at once.
 */
package com.youku.framework.ui.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class NoScrollGridVIew extends GridView {

	/**
	 * Shifting right by 2 keeps the value within the 30 bits a MeasureSpec has for size, because
	 * the top two bits hold the mode. setShowHeight lowers this cap.
	 */
	private int showHeight = (Integer.MAX_VALUE >> 2);
	public void setShowHeight(int showHeight) {
		this.showHeight = showHeight;
	}

	public NoScrollGridVIew(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollGridVIew(Context context) {
		super(context);
	}

	public NoScrollGridVIew(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's height spec is ignored, so the grid may take any height up to showHeight.
		int expandSpec = MeasureSpec.makeMeasureSpec(showHeight, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
