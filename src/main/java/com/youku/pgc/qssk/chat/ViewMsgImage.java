/*
 * Shows an image chat message as a bubble-shaped thumbnail and opens a full-screen viewer when it
 * is tapped. inflater finds the child views and reads the background flag from a hosting
 * ChatActivity. updateData takes a ConversationResps.Message and builds the thumbnail and
 * full-image URLs from its JSON content. It picks GIF or still display depending on Wi-Fi, and
 * sets the bubble arrow by sender. The tap handler collects the conversation's image messages
 * through ConvMsgMgr and opens the viewer at the tapped image, or shows that image alone.
 */
package com.youku.pgc.qssk.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.youku.framework.ui.widget.shader.BubbleShader;
import com.youku.framework.utils.ImageUtils;
import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.NetWorkUtils;
import com.youku.pgc.R;
import com.youku.pgc.cache.ConvMsgMgr;
import com.youku.pgc.cloudapi.community.conversation.ConversationDefine;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.qssk.view.ChatGifImageView;
import com.youku.pgc.qssk.window.ImageShowWindow;
import com.youku.pgc.utils.ImageDisplayHelper;

import java.util.ArrayList;
import java.util.List;

public class ViewMsgImage extends ViewMsgBase {
	
	private ViewGroup mVwGrpImgae;
	private ChatGifImageView mImgVwImage;
	private ImageView mImgVwFrame;
	private View mGifTag;
	
	/**
	 * Upper bound passed to ConvMsgMgr.list when collecting the conversation's image messages for
	 * the viewer.
	 */
	private final int DEFAULT_IMAGE_COUNT = 100;
	
	public ViewMsgImage(Context context) {
		super(context);
	}

	@Override
	public void inflater(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_chat_msg_image, this);
		mVwGrpImgae = (ViewGroup)findViewById(R.id.rlImage);
		mImgVwImage = (ChatGifImageView)findViewById(R.id.imgVwImage);
		mImgVwFrame = (ImageView)findViewById(R.id.imgPhotoPng);
		mGifTag = (View) findViewById(R.id.gifTag);
		mVwGrpImgae.setVisibility(VISIBLE);
		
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

		String thumbUrl = (mMessage.isUploaded?"" :  "file://") + JSONUtils.getArrayString(mMessage.jsonContent, 0, "");
		String imageUrl = (mMessage.isUploaded?"" :  "file://") + JSONUtils.getArrayString(mMessage.jsonContent, 1, "");
		final String imageFile = imageUrl;
		
		// On Wi-Fi a GIF loads its full URL at photo size with the GIF tag hidden. Otherwise only
		// the thumbnail URL is fetched as a GIF thumb, with the tag shown.
		if (ImageUtils.isGifUrl(imageUrl)) {
			mImgVwImage.enableCut(false); // GIF不剪切
			thumbUrl = NetWorkUtils.isWIFI?imageUrl:thumbUrl;
			ImageDisplayHelper.displayImage(thumbUrl, mImgVwImage, NetWorkUtils.isWIFI?ImageDisplayHelper.EImageType.TYPE_PHOTO_160:ImageDisplayHelper.EImageType.TYPE_GIF_THUMB);
			mGifTag.setVisibility(NetWorkUtils.isWIFI?View.GONE:View.VISIBLE);
		}else{
			mImgVwImage.enableCut(true);
			ImageDisplayHelper.displayImage(thumbUrl, mImgVwImage, ImageDisplayHelper.EImageType.TYPE_PHOTO_160);
			mGifTag.setVisibility(View.GONE);
		}
		mImgVwImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				List<String> listImgs = new ArrayList<String>();
				List<ConversationResps.Message> msgList = null;
				// A message without a positive conversation id, or whose conversation lists no
				// image messages, opens the viewer with only this image.
				if(mMessage.cid != null && mMessage.cid > 0){
					msgList = ConvMsgMgr.list(mMessage.cid, ConversationDefine.EMessageType.IMAGE, 0L, Long.MAX_VALUE, DEFAULT_IMAGE_COUNT);
					if (msgList==null||msgList.size()==0) {
						new ImageShowWindow(mmContext).showImages(imageFile, null, 0);
						return;
					}
				}else{
					new ImageShowWindow(mmContext).showImages(imageFile, null, 0);
					return;
				}
				if (msgList!=null) {
			    	for(ConversationResps.Message msg : msgList){
			    		String url = (msg.isUploaded?"" :  "file://") + JSONUtils.getArrayString(msg.jsonContent, 1, "");
						// Inserting each URL at index 0 reverses the order from ConvMsgMgr, e.g.
						// [A, B, C] becomes [C, B, A]. URLs are built the same way as imageFile so
						// the string match below can find the tapped image.
						listImgs.add(0, url);//倒序
			    	}
			    	
					if (listImgs==null||listImgs.size()==0) {
						new ImageShowWindow(mmContext).showImages(imageFile, null, 0);
						return;
					}
				} else {
					new ImageShowWindow(mmContext).showImages(imageFile, null, 0);
					return;
				}

				// Exact string match; the first match in the reversed list sets the start index.
				// If nothing matches, for example when this message is not among the 100 listed,
				// the viewer falls back to the single image.
				for(int i = 0; i < listImgs.size(); i++){
					if(imageFile.equals(listImgs.get(i))){
						new ImageShowWindow(mmContext, false)
						.showImages(listImgs, null, i);
						return;
					}
				}
				new ImageShowWindow(mmContext).showImages(imageFile, null, 0);
			
				
			}
		});
		mImgVwImage.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				showMyDialog();
				return true;
			}
		});

		// Own messages put the bubble arrow on the right, others on the left. A bubble drawable is
		// set only for a full GIF shown on Wi-Fi; otherwise resource 0 clears any background left
		// from an earlier bind.
		if(mMessage.isSelf()){	
			if (NetWorkUtils.isWIFI && ImageUtils.isGifUrl(imageUrl)) {
				mImgVwImage.setBackgroundResource(R.drawable.talkblue);
			}else{
				mImgVwImage.setBackgroundResource(0);
			}
			mImgVwImage.setArrowPosition(BubbleShader.ArrowPosition.RIGHT);
		}else{
			if (NetWorkUtils.isWIFI && ImageUtils.isGifUrl(imageUrl)) {
				mImgVwImage.setBackgroundResource(R.drawable.talk);
			}else{
				mImgVwImage.setBackgroundResource(0);
			}
			mImgVwImage.setArrowPosition(BubbleShader.ArrowPosition.LEFT);
		}
	}

}
