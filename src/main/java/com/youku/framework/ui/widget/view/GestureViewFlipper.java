package com.youku.framework.ui.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

/**
 * ViewFlipper that a horizontal fling turns to the next (leftward) or previous (rightward) child,
 * and that reports every change of the shown child.
 */
public class GestureViewFlipper extends ViewFlipper implements View.OnTouchListener {

    public interface FlipperFocusChangedListener {
        void onFlipperChanged(int index);
    }

    private FlipperFocusChangedListener mFocusChangedListener;
    private final GestureDetector mDetector;
    private boolean mFlung;

    public GestureViewFlipper(Context context) {
        this(context, null);
    }

    public GestureViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || Math.abs(e2.getX() - e1.getX()) <= Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                mFlung = true;
                if (velocityX < 0) {
                    showNext();
                } else {
                    showPrevious();
                }
                return true;
            }
        });
    }

    public void setOnFocusChangedListener(FlipperFocusChangedListener listener) {
        mFocusChangedListener = listener;
    }

    @Override
    public void setDisplayedChild(int whichChild) {
        super.setDisplayedChild(whichChild);
        if (mFocusChangedListener != null) {
            mFocusChangedListener.onFlipperChanged(getDisplayedChild());
        }
    }

    /**
     * Flips (also the automatic flips) go through setDisplayedChild, wrapping at the ends, so the
     * listener hears each of them.
     */
    @Override
    public void showNext() {
        if (getChildCount() > 0) {
            setDisplayedChild((getDisplayedChild() + 1) % getChildCount());
        }
    }

    @Override
    public void showPrevious() {
        if (getChildCount() > 0) {
            setDisplayedChild((getDisplayedChild() + getChildCount() - 1) % getChildCount());
        }
    }

    /**
     * Feeds the gesture; true keeps the rest of it coming.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mDetector.onTouchEvent(event);
    }

    /**
     * Clickable children take the touches, so the gesture is also watched on its way to them; a
     * fling takes it over and the child's click is cancelled.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        mFlung = false;
        mDetector.onTouchEvent(ev);
        return mFlung;
    }
}
