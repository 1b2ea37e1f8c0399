/*
 * Shows a text-only comment in a collapsible text view and offers its text for copying.
 * getCommentInfoView builds the content and wires the close control to open the reply screen. Each
 * updateData call stores the comment and passes its text to that view.
 */
package com.youku.pgc.qssk.view.content.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.youku.pgc.R;
import com.youku.pgc.cloudapi.cloudcommunity.CommentDto;
import com.youku.pgc.cloudapi.community.comment.CommentResps;
import com.youku.pgc.qssk.activity.CommentReplyActivity;
import com.youku.pgc.qssk.view.CloseTextView;
import com.youku.pgc.qssk.view.comment.BaseCommentItemView;

/**
 * 纯文字评论项目View
 * 
 *
 */

public class CommentTextItemView extends BaseCommentItemView{

	private static final String TAG = CommentTextItemView.class.getSimpleName();
	
	private CloseTextView mCloseTextView;

    private View mCommentInfoView;
    
    private CommentDto mCommentDto;

	public CommentTextItemView(Context context) {
		this(context, null, 0);
	}

	public CommentTextItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommentTextItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean isCanCopy() {
		return true;
	}
	
	@Override
	public CharSequence getCopyText() {
		// Returns an empty string instead of null before any comment is bound.
		return (mCommentDto == null) ? "" : mCommentDto.text;
	}
	
	@Override
	protected View getCommentInfoView(Context context) {
        mCommentInfoView = LayoutInflater.from(context).inflate(
                R.layout.content_comment_text_item, null);

        mCloseTextView = (CloseTextView) mCommentInfoView.findViewById(R.id.closeTextView);

        // mCommentDto is read when the tap happens, so the reply screen gets the comment bound
        // most recently.
        mCloseTextView.setOnCloseClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommentReplyActivity.openActivity(mmContext, mCommentDto);
			}
		});
        
		return mCommentInfoView;
	}
	
	@Override
	public void updateData(Object obj) {
		super.updateData(obj);
		// A CommentResps.CommentItem is unwrapped to its commentDto; any other object only reaches
		// the superclass.
		if (obj instanceof CommentDto) {
			updateBaseUIByData((CommentDto) obj);
		}else if (obj instanceof CommentResps.CommentItem) {
			CommentResps.CommentItem item = (CommentResps.CommentItem) obj;
			updateBaseUIByData(item.commentDto);
		}
	}
	
	/**
	 * Expects a non-null dto, since dto.text is read directly.
	 */
	private void updateBaseUIByData(CommentDto dto){
		mCommentDto = dto;
        mCloseTextView.updateData(new CloseTextView.TextViewData("", dto.text,false));
	}
}
