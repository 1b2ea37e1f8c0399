/*
 * Dots are plain Views that carry a coloured background. setIndicatorCount rebuilds them, and
 * playTo recolours them for a position counted from 0.
 */
package com.youku.emoticons.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * One dot per page of the current emoticon set; the current page's dot is dark.
 */
public class EmoticonsIndicatorView extends LinearLayout {
	private static final int COLOR_ON = 0xFF666666;
	private static final int COLOR_OFF = 0xFFCCCCCC;

	public EmoticonsIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(int count) {
		setIndicatorCount(count);
		playTo(0);
	}

	public void setIndicatorCount(int count) {
		removeAllViews();
		// Each dot is 6dp square, with half that size as margin on each side, which leaves 6dp
		// between neighbours.
		int size = (int) (6 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			LayoutParams params = new LayoutParams(size, size);
			params.setMargins(size / 2, 0, size / 2, 0);
			addView(new View(getContext()), params);
		}
	}

	public void playTo(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			// A position outside 0 to count-1 leaves every dot light.
			getChildAt(i).setBackgroundColor(i == position ? COLOR_ON : COLOR_OFF);
		}
	}

	public void playBy(int oldPosition, int newPosition) {
		// Only the new position matters; oldPosition is ignored.
		playTo(newPosition);
	}
}
