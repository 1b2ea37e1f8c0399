/*
 * Shows a comment that has text only, in a collapsible text view. inflater inflates the layout
 * into this view and caches the text view; updateData then passes a CommentDto to
 * updateBaseUIByData, which stores it and sets the text. getCopyText reads the stored comment, so
 * copying matches what was last bound.
 */
package com.youku.pgc.qssk.view.comment;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.youku.pgc.R;
import com.youku.pgc.cloudapi.cloudcommunity.CommentDto;
import com.youku.pgc.qssk.view.CloseTextView;

public class TextItemView extends BaseItemView {
    private static final String TAG = TextItemView.class.getSimpleName();
    private Handler mHandler = new Handler();

    private View mCommentInfoView;


    private CloseTextView mCloseTextView;
    private CommentDto mCommentDto;


    public TextItemView(Context context) {
        this(context, null);
    }


    public TextItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public TextItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void inflater(Context context) {
        // The layout is inflated into this view. The cached CloseTextView must exist before
        // updateData runs, or updateBaseUIByData has no view to fill.
        mCommentInfoView = LayoutInflater.from(context).inflate(R.layout.content_comment_text_item, this);

        mCloseTextView = (CloseTextView) mCommentInfoView.findViewById(R.id.closeTextView);
    }


    @Override
    public void updateData(Object data) {
        super.updateData(data);
        // Data that is not a CommentDto leaves the stored comment and the text unchanged.
        if (data instanceof CommentDto) {
            updateBaseUIByData((CommentDto) data);
        }
    }


    private void updateBaseUIByData(CommentDto commentDto) {
        mCommentDto = commentDto;
        mCloseTextView.updateData(new CloseTextView.TextViewData("", commentDto.text, true));
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean isCanCopy() {
        return true;
    }

    @Override
    public CharSequence getCopyText() {
        // Falls back to an empty string before any comment is bound.
        return mCommentDto == null ? "" : mCommentDto.text;
    }

}
