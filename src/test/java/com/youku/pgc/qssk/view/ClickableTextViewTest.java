/*
 * Checks that ClickableTextView with its LocalLinkMovementMethod consumes a touch on a
 * ClickableSpan and runs that span's onClick. A touch elsewhere in the text is reported as not
 * handled, so the parent row can take it. The view is measured and laid out by hand so that the
 * text lies on one known line. Taps are then sent as synthetic down and up events.
 */
package com.youku.pgc.qssk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClickableTextViewTest {

    /**
     * Sends a down event and then an up event 10 ms later at the same point. It returns only
     * whether the down was consumed, since that decides whether the view claims the gesture.
     */
    private static boolean tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        boolean down = v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        return down;
    }

    /** A reply row: the user name opens that user, a tap on the rest is left to the row. */
    @Test
    public void tapOnSpanClicksItAndOtherTapsAreNotConsumed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClickableTextView view = new ClickableTextView(activity);
        final int[] clicks = new int[1];
        SpannableStringBuilder text = new SpannableStringBuilder("Ann: a reply text");
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                clicks[0]++;
            }
        }, 0, 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        view.setLayoutParams(new ViewGroup.LayoutParams(2000, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setText(text);
        view.setMovementMethod(ClickableTextView.LocalLinkMovementMethod.getInstance());
        view.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 2000, view.getMeasuredHeight());

        // Half the measured height falls inside that single line.
        float y = view.getMeasuredHeight() / 2f;
        // x = 1 lands on the first glyph of "Ann", inside the span, so the tap is consumed and
        // clicks once.
        assertTrue(tap(view, 1, y));
        assertEquals(1, clicks[0]);
        assertFalse(tap(view, view.getLayout().getLineRight(0) - 1, y));
        assertEquals(1, clicks[0]);
    }
}
