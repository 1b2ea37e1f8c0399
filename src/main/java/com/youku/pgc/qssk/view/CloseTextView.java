/*
 * Shows an optional title and a body text that collapses to the TextView's own line limit, plus a
 * toggle label that appears only when the text needs more lines than that limit. updateUIData
 * binds a TextViewData, or an empty one, and setContentText sets the text and posts a line check
 * that runs after layout. showContentText turns isShowAll into the max-lines value and the label
 * text and notifies a ShowOrCloseListener. By default a click on the toggle flips isShowAll and
 * applies it again, and setOnCloseClickListener replaces that behaviour. findView must run before
 * updateUIData, which uses the views it finds.
 */
package com.youku.pgc.qssk.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.youku.framework.utils.ViewUtils;
import com.youku.pgc.R;
import com.youku.pgc.qssk.tpl.ItemBaseView;

public class CloseTextView extends ItemBaseView {
    private ShowOrCloseListener mShowOrCloseListener;
    private int MAX_TEXTVIEW_LINE;
    private TextUtils.TruncateAt TEXTVIEW_ELLIPSIZE;

    public CloseTextView(Context context) {
        super(context);
    }

    public CloseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CloseTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reads mTextViewData, so it only works after updateUIData has bound data.
     */
    private View.OnClickListener mDefaultCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mTextViewData.isShowAll = !mTextViewData.isShowAll;
            showContentText(mTxtVwText, mTxtShowAllOrPart);
        }
    };

    /**
     * Stores the listener as well, so a later findView attaches it; replacing it removes the
     * default toggling unless the caller does it.
     */
    public void setOnCloseClickListener(View.OnClickListener l) {
        if (null != mTxtShowAllOrPart) {
            mTxtShowAllOrPart.setOnClickListener(l);
        }
        mUserCloseListener = l;
    }

    public void setOnShowOrCloseListener(ShowOrCloseListener l) {
        mShowOrCloseListener = l;
    }

    /**
     * Declared after mDefaultCloseListener, so field initialization order gives it the
     * already-built default listener.
     */
    private View.OnClickListener mUserCloseListener = mDefaultCloseListener;

    @Override
    protected void findView() {
        mTxtVwTitle = (TextView) findViewById(com.youku.pgc.R.id.txtVwTitle);
        mTxtVwText = (TextView) findViewById(com.youku.pgc.R.id.txtVwText);
        mTxtShowAllOrPart = (TextView) findViewById(com.youku.pgc.R.id.txtShowAllOrPart);
        mTxtShowAllOrPart.setOnClickListener(mUserCloseListener);
    }

    private TextView mTxtVwTitle;
    private TextView mTxtVwText;
    private TextView mTxtShowAllOrPart;
    private TextViewData mTextViewData;

    @Override
    protected void updateUIData(Object obj) {
        if (obj instanceof TextViewData) {
            mTextViewData = (TextViewData) obj;
        } else {
            // Any other object falls back to empty strings, which hides the title, the body and
            // the toggle.
            mTextViewData = new TextViewData("", "", false);
        }

        if (TextUtils.isEmpty(mTextViewData.title)) {
            mTxtVwTitle.setVisibility(View.GONE);
        } else {
            mTxtVwTitle.setVisibility(View.VISIBLE);
            mTxtVwTitle.setText(mTextViewData.title);
        }

        setContentText(mTxtVwText, mTextViewData.text, mTxtShowAllOrPart);

        // The cancel that follows the synthetic down ends the press without a click, so the toggle
        // listener does not fire here.
        mTxtShowAllOrPart.requestFocus();
        mTxtShowAllOrPart.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        mTxtShowAllOrPart.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
    }

    public static class TextViewData {
        public String title = "";
        public String text = "";
        public boolean isShowAll = false;

        public TextViewData(String title, String text, boolean isShowAll) {
            this.title = title;
            this.text = text;
            this.isShowAll = isShowAll;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setContentText(final TextView textView, String content, final TextView switchView) {
        // The early return also skips the posted check, so an empty text sends no onShow or
        // onClose.
        if (TextUtils.isEmpty(content)) {
            textView.setVisibility(GONE);
            switchView.setVisibility(View.GONE);
            return;
        }
        textView.setVisibility(VISIBLE);
        // Captures the view's line limit on the first bind, before showContentText overrides it. The
        // limit is used both for the overflow check and for collapsing.
        if (MAX_TEXTVIEW_LINE == 0) {
            // getMaxLines needs API 16, hence the TargetApi. A layout with no line limit returns
            // Integer.MAX_VALUE here, and the toggle never appears.
            MAX_TEXTVIEW_LINE = textView.getMaxLines();
        }
        TEXTVIEW_ELLIPSIZE = textView.getEllipsize();
        textView.setText(content);
        // The toggle stays hidden until the posted check has measured the new text.
        ViewUtils.setVisibility(switchView, View.GONE);
        // line count is only known after layout
        post(new Runnable() {
            @Override
            public void run() {
                // Example with a limit of 3: a body that lays out to 5 lines shows the toggle, and
                // one of 2 lines hides it.
                if (ViewUtils.getTextViewLines(textView) > MAX_TEXTVIEW_LINE) {
                    ViewUtils.setVisibility(switchView, View.VISIBLE);
                } else {
                    ViewUtils.setVisibility(switchView, View.GONE);
                }
                // Runs even when the toggle is hidden, so every non-empty bind applies the max
                // lines and sends onShow or onClose.
                showContentText(textView, switchView);
            }
        });
    }

    private void showContentText(TextView textView, TextView switchView) {
        if (mTextViewData.isShowAll) {
            textView.setMaxLines(Integer.MAX_VALUE);
            switchView.setText(R.string.content_text_close);
            if (mShowOrCloseListener != null) {
                mShowOrCloseListener.onShow();
            }
        } else {
            textView.setMaxLines(MAX_TEXTVIEW_LINE);
            switchView.setText(R.string.content_text_show);
            if (mShowOrCloseListener != null) {
                mShowOrCloseListener.onClose();
            }
        }
    }

    public interface ShowOrCloseListener {
        void onClose();

        void onShow();
    }

}
