/*
 * Shows a video comment as an optional caption above a small player that starts with autoplay off.
 * getCommentInfoView builds the content and keeps references to the title and the player. Each
 * updateData call stores the comment, sets the caption, and re-points the player at the comment's
 * thumbnail and video.
 */
package com.youku.pgc.qssk.view.content.comment;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youku.pgc.R;
import com.youku.pgc.cloudapi.cloudcommunity.CommentDto;
import com.youku.pgc.cloudapi.community.comment.CommentResps;
import com.youku.pgc.qssk.view.comment.BaseCommentItemView;
import com.youku.pgc.utils.ImageDisplayHelper;

/**
 * 视频评论项目View
 * 
 *
 */
public class CommentVideoItemView extends BaseCommentItemView{
	
	private static final String TAG = CommentVideoItemView.class.getSimpleName();

    private View mCommentInfoView;
    
	private ViewGroup mLayoutPlayerPart;
    
    private CommentVideoView mMiniVideoView;
    
    private TextView mTxtVwTitle;
    
	private CommentDto mCommentDto;
    
    private Handler mHandler = new Handler();

	public CommentVideoItemView(Context context,AttributeSet attrs,int defStyle){
		super(context, attrs,defStyle);
	}

	public CommentVideoItemView(Context context) {
		this(context,null,0);
	}

	public CommentVideoItemView(Context context,AttributeSet attrs){
		this(context, attrs,0);
	}
	
	@Override
	public CharSequence getCopyText() {
		// Before the content is built the title is null, so the superclass's copy text is used;
		// after that, the copy text is whatever the title shows.
		return (mTxtVwTitle == null) ? super.getCopyText() : mTxtVwTitle.getText();
	}
	
	@Override
	public boolean isCanCopy() {
		return true;
	}
	
	@Override
	protected View getCommentInfoView(Context context){
		mCommentInfoView = LayoutInflater.from(context).inflate(
				R.layout.content_comment_video_item, null);
		mLayoutPlayerPart = (ViewGroup)mCommentInfoView.findViewById(R.id.layoutPlayerPart);
        mTxtVwTitle = (TextView)mCommentInfoView.findViewById(R.id.txtVwTitle);
		mMiniVideoView = (CommentVideoView) mCommentInfoView.findViewById(R.id.miniVideoView);
		
		setListener();
		
		return mCommentInfoView;
	}

	/**
	 * Called once from getCommentInfoView after the child views are found; it is empty here, so a
	 * subclass can override it to attach listeners.
	 */
	protected void setListener(){
	}
	
	@Override
	public void updateData(Object obj) {
		super.updateData(obj);
		if (obj instanceof CommentDto) {
			updateBaseUIByData((CommentDto) obj);
		}else if (obj instanceof CommentResps.CommentItem) {
			CommentResps.CommentItem item = (CommentResps.CommentItem) obj;
			updateBaseUIByData(item.commentDto);
		}
	}
	
	private void updateBaseUIByData(CommentDto dto){
		mCommentDto = dto;
		
		// An empty caption hides the title, but the text is still set, so getCopyText returns it
		// and not an older caption.
		if (TextUtils.isEmpty(dto.text)) {
            mTxtVwTitle.setVisibility(View.GONE);
            mTxtVwTitle.setText(dto.text);
		}else {
			mTxtVwTitle.setVisibility(View.VISIBLE);
			mTxtVwTitle.setText(dto.text);
		}
        
        // The player is closed before it gets the new thumbnail and video, so whatever it held
        // from an earlier bind is ended first, and the new video is not auto-played.
        mMiniVideoView.closeVideo();
		mMiniVideoView.setAutoPlay(false);
        mMiniVideoView.setThumbImageDisplyType(ImageDisplayHelper.EImageType.TYPE_VIDEO_160_120);
        mMiniVideoView.setThumbUrl(mCommentDto.thumb_url);
        mMiniVideoView.setVideoPath(mCommentDto.video_url);
	}
}
