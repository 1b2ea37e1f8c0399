/*
 * Touch handling is split between the view and its movement method. The view clears mLinkHit and
 * lets TextView pass the event to the movement method. LocalLinkMovementMethod sets mLinkHit when
 * a clickable span lies under the finger, and the view returns that flag as its onTouchEvent
 * result. An event that misses every span is therefore not consumed and can reach the parent.
 */
package com.youku.pgc.qssk.view;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView whose clickable spans react to taps while a tap anywhere else goes on to the parent
 * (the row's own click), with LocalLinkMovementMethod set as its movement method.
 */
public class ClickableTextView extends TextView {
    /**
     * True only while one onTouchEvent call is running, and only when a span was hit during it.
     */
    private boolean mLinkHit;

    public ClickableTextView(Context context) {
        super(context);
    }

    public ClickableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mLinkHit = false;
        // TextView's own result is ignored; only the span hit decides whether the event is
        // consumed.
        super.onTouchEvent(event);
        return mLinkHit;
    }

    /**
     * Like LinkMovementMethod, but a touch outside any span is not consumed.
     */
    public static class LocalLinkMovementMethod extends LinkMovementMethod {
        /**
         * Built lazily on first getInstance and then shared by every widget that uses it.
         */
        private static LocalLinkMovementMethod sInstance;

        public static LocalLinkMovementMethod getInstance() {
            if (sInstance == null) {
                sInstance = new LocalLinkMovementMethod();
            }
            return sInstance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                // Moves the touch point into layout coordinates: subtract padding, add scroll.
                // Example: y 50, top padding 10, scrollY 20 gives 60.
                int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                Layout layout = widget.getLayout();
                int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
                // A zero-length range returns the spans that cover the character offset nearest
                // the touch.
                ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
                if (links.length != 0) {
                    // Up fires the first span's onClick; down only selects that span's text so it
                    // shows as pressed.
                    if (action == MotionEvent.ACTION_UP) {
                        links[0].onClick(widget);
                    } else {
                        Selection.setSelection(buffer, buffer.getSpanStart(links[0]),
                                buffer.getSpanEnd(links[0]));
                    }
                    if (widget instanceof ClickableTextView) {
                        ((ClickableTextView) widget).mLinkHit = true;
                    }
                    return true;
                }
                // A miss clears any selection left from an earlier down.
                Selection.removeSelection(buffer);
            }
            Touch.onTouchEvent(widget, buffer, event);
            // Touch still handles scrolling, but false lets the row's own click see the event.
            return false;
        }
    }
}
