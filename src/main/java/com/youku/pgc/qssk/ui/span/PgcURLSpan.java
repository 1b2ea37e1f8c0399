/*
 * A URL span that opens its link in the app's WebViewActivity instead of the default handler. On
 * an accepted click it shows a gray background for 300 ms and cancels the current touch. A
 * non-null widget tag swallows one click, and clicks during the highlight are ignored.
 */
package com.youku.pgc.qssk.ui.span;

import android.graphics.Color;
import android.os.Handler;
import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;

import com.youku.pgc.qssk.activity.WebViewActivity;

public class PgcURLSpan extends URLSpan {
    private boolean mIsSelect = false;

    /**
     * Restores the URL from a Parcel, as URLSpan supports.
     */
    public PgcURLSpan(Parcel src) {
        super(src);
    }

    public PgcURLSpan(String url) {
        super(url);
    }

    private Handler mHandler = new Handler();

    @Override
    public void onClick(final View widget) {
        // The tag is cleared here, so only the next click after it is set is skipped.
        if (widget.getTag() != null) {
            widget.setTag(null);
            return;
        }

        if (!mIsSelect) {
            mIsSelect = true;
            widget.invalidate();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIsSelect = false;
                    widget.invalidate();
                }
            }, 300);
            widget.onTouchEvent(MotionEvent.obtain(0, 0,
                    MotionEvent.ACTION_CANCEL, 0f, 0f, 0));

            WebViewActivity.openActivity(widget.getContext(), getURL());
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.bgColor = mIsSelect ? Color.GRAY : Color.TRANSPARENT;
        super.updateDrawState(ds);
        // Runs after super so URLSpan's default underline is removed while its link color stays.
        ds.setUnderlineText(false);
    }
}
