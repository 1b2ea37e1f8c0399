/*
 * Touches are turned into listener calls with offsets from the press point. Without a listener, it
 * behaves as a plain TextView.
 */
package com.youku.emoticons.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A press-and-hold button: reports the press, each move and the release, with the distance from the press point.
 */
public class EventTextView extends TextView {
	public interface onEventListener {
		void onActionDown();

		void onActionMove(float deltaY, float deltaX);

		void onActionUp(float deltaY, float deltaX);
	}

	private onEventListener mListener;
	private float mDownX;
	private float mDownY;

	public EventTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnEventListener(onEventListener l) {
		mListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mListener == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mListener.onActionDown();
			break;
		case MotionEvent.ACTION_MOVE:
			// The arguments are Y first, then X, both measured from the press point; a negative Y
			// means the finger moved up.
			mListener.onActionMove(event.getY() - mDownY, event.getX() - mDownX);
			break;
		case MotionEvent.ACTION_UP:
		// A cancel is reported as a release, so a gesture taken away by a parent still ends with
		// onActionUp.
		case MotionEvent.ACTION_CANCEL:
			mListener.onActionUp(event.getY() - mDownY, event.getX() - mDownX);
			break;
		default:
			break;
		}
		// Returning true claims the whole gesture, so the later moves and the release are
		// delivered here.
		return true;
	}
}
