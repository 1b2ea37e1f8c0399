/*
 * A ScrollView with helpers for a caller's touch handling. getDirection and getDistance both
 * compare an event with mLastMoveEvent2, so calling both on one stream changes what each one
 * measures. Any action other than down, move or up clears that stored event. isReachTop and
 * isReachBottom report the scroll position.
 */
package com.youku.framework.ui.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class NoScrollView extends ScrollView {

	public NoScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollView(Context context) {
		super(context);
	}

	public NoScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	enum Direction
	{
		UP, STAY, DOWN
	}
	/**
	 * Holds the stored event that both getDirection and getDistance compare against.
	 */
	private MotionEvent mLastMoveEvent2;
	public Direction getDirection(MotionEvent ev)
	{
		if (ev.getAction() != MotionEvent.ACTION_DOWN
				&& ev.getAction() != MotionEvent.ACTION_MOVE
				&& ev.getAction() != MotionEvent.ACTION_UP)
		{
			mLastMoveEvent2 = null;
			return Direction.STAY;
		}
		// getDirection replaces the stored event only here, so the direction is measured from the
		// gesture's start. For example, a down at y=100 and then moves to 120 and 110 both give
		// DOWN.
		if (mLastMoveEvent2 == null || ev.getAction() == MotionEvent.ACTION_DOWN)
		{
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
	
	public float getDistance(MotionEvent ev){
		float xDistance = 0;
		if (ev.getAction() != MotionEvent.ACTION_DOWN
				&& ev.getAction() != MotionEvent.ACTION_MOVE
				&& ev.getAction() != MotionEvent.ACTION_UP)
		{
			mLastMoveEvent2 = null;
			return 0;
		}
		if (mLastMoveEvent2 == null || ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			mLastMoveEvent2 = MotionEvent.obtain(ev);
			return 0;
		}
		// Raw screen Y is used here, while getDirection uses view-local Y. The stored event is
		// replaced on every call, so the result is the step since the last call. For example, raw
		// Y 300 then 290 gives -10.
		xDistance = ev.getRawY() - mLastMoveEvent2.getRawY();
		mLastMoveEvent2 = MotionEvent.obtain(ev);
		return xDistance;
	}
	/**
	 * 判断是否拉到最低端。
	 */
	public boolean isReachBottom() { 
		// The scroll range minus the visible bottom edge. A gap under 5 pixels either way counts
		// as the bottom.
		int temp = this.computeVerticalScrollRange() 
		- (this.getHeight() + this.getScrollY());
		if (Math.abs(temp) < 5) { 
			return true;
		} 
		return false;
		} 
	
	/**
	 * 判断是否到达顶端
	 */ 
	public boolean isReachTop() {
		if (getScrollY() == 0) {
			return true;
		}
		return false;
		}
}
