/*
 * A WebView with the same touch helpers as the scroll view. getDirection and getDistance share
 * mLastMoveEvent2, and isReachBottom measures the page from the scaled content height.
 */
package com.youku.framework.ui.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

@SuppressWarnings("deprecation")
public class NoScrollWebView extends WebView {

	public NoScrollWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollWebView(Context context) {
		super(context);
	}

	public NoScrollWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	enum Direction {
		UP, STAY, DOWN
	}

	/**
	 * Holds the stored event that both touch helpers compare against. Actions other than down,
	 * move and up set it back to null.
	 */
	private MotionEvent mLastMoveEvent2;

	public Direction getDirection(MotionEvent ev) {
		if (ev.getAction() != MotionEvent.ACTION_DOWN
				&& ev.getAction() != MotionEvent.ACTION_MOVE
				&& ev.getAction() != MotionEvent.ACTION_UP) {
			mLastMoveEvent2 = null;
			return Direction.STAY;
		}
		// After a down, getDirection keeps comparing with that down event, while getDistance
		// advances its stored event on each call.
		if (mLastMoveEvent2 == null || ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastMoveEvent2 = MotionEvent.obtain(ev);
			return Direction.STAY;
		}
		float xDistance = ev.getY() - mLastMoveEvent2.getY();
		if (xDistance > 0)
			return Direction.DOWN;
		if (xDistance < 0)
			return Direction.UP;
		return Direction.STAY;
	}

	public float getDistance(MotionEvent ev) {
		float xDistance = 0;
		if (ev.getAction() != MotionEvent.ACTION_DOWN
				&& ev.getAction() != MotionEvent.ACTION_MOVE
				&& ev.getAction() != MotionEvent.ACTION_UP) {
			mLastMoveEvent2 = null;
			return 0;
		}
		if (mLastMoveEvent2 == null || ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastMoveEvent2 = MotionEvent.obtain(ev);
			return 0;
		}
		// Uses screen coordinates and returns the step since the previous call.
		xDistance = ev.getRawY() - mLastMoveEvent2.getRawY();
		mLastMoveEvent2 = MotionEvent.obtain(ev);
		return xDistance;
	}

	/**
	 * 判断是否拉到最低端。
	 */
	public boolean isReachBottom() {
		// getContentHeight times getScale gives the page height in screen pixels. The cast
		// truncates it. For example, 1000 × 2.0 = 2000, and 2000 minus (height 800 + scrollY 1197)
		// = 3, which is under 5, so the method returns true.
		int temp = (int) (this.getContentHeight() * this.getScale()) - (this.getHeight() + this.getScrollY());
		if (Math.abs(temp) < 5) {
			return true;
		}
		return false;
	}

	/**
	 * 判断是否到达顶端
	 * */
	public boolean isReachTop() {
		if (getScrollY() == 0) {
			return true;
		}
		return false;
	}
}
