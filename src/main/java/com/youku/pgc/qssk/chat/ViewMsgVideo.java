/*
 * Shows a video chat message through a CommentVideoView, with a thumbnail and a long-press dialog.
 * inflater finds the views and reads the background flag from a hosting ChatActivity. updateData
 * reads the thumbnail and video URLs from the message's JSON content, reconfigures the player only
 * when needed, and chooses the bubble or frame styling.
 */
package com.youku.pgc.qssk.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.ViewUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.qssk.view.content.comment.CommentVideoView;
import com.youku.pgc.utils.ImageDisplayHelper;

public class ViewMsgVideo extends ViewMsgBase{

	private CommentVideoView mViewVideo;
	private ImageView mImgVwFrame;
	public ViewMsgVideo(Context context) {
		super(context);
	}

	@Override
	public void inflater(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_chat_msg_video, this);
		mViewVideo = (CommentVideoView)findViewById(R.id.videoVw);
		mImgVwFrame = (ImageView)findViewById(R.id.imgVideoPng);
		
		if(context instanceof ChatActivity){
			mHasBackground = ((ChatActivity)context).hasBackground();
		}
	}

	private boolean mHasBackground = false;
	
	@Override
	public void updateData(Object data) {
		if(!(data instanceof ConversationResps.Message)){
			return;
		}
		
		mMessage = (ConversationResps.Message)data;
		String thumbUrl = (mMessage.isUploaded?"":"file://") + JSONUtils.getArrayString(mMessage.jsonContent, 0, "");
		String videoUrl = JSONUtils.getArrayString(mMessage.jsonContent, 1, "");

		// When isVideo reports false for this URL, the current video is closed and the view is
		// reset with autoplay off, the 200x150 thumbnail type, and the new thumbnail and path.
		// Otherwise the player is left untouched.
		if(!mViewVideo.isVideo(videoUrl)){
			mViewVideo.closeVideo();
			mViewVideo.setAutoPlay(false);
			mViewVideo.setThumbImageDisplyType(ImageDisplayHelper.EImageType.TYPE_VIDEO_200_150);
			mViewVideo.setThumbUrl(thumbUrl);
			mViewVideo.setVideoPath(videoUrl);
		}
		
		mViewVideo.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				showMyDialog();
				return true;
			}
		});
		

		// With a chat background, the frame image is hidden and the video view takes the bubble
		// drawable. Without one, the frame image carries a left or right media frame and the video
		// background is cleared with 0.
		if(mHasBackground){
			ViewUtils.setVisibility(mImgVwFrame, View.GONE);
			
			mViewVideo.setBackgroundResource(mMessage.isSelf()?R.drawable.talkblue:R.drawable.talk);

		}else{
			ViewUtils.setVisibility(mImgVwFrame, View.VISIBLE);
			
			mViewVideo.setBackgroundResource(0);
			mImgVwFrame.setBackgroundResource(mMessage.isSelf()?R.drawable.bg_chat_media_right:R.drawable.bg_chat_media_left);
		}
		
	}

}
