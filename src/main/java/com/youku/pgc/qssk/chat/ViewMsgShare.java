/*
 * Shows a shared-content card message with a cover, title and description, and opens the shared
 * item when tapped. inflater only inflates the layout; initView looks up the children and puts one
 * click listener on the whole view. updateData parses the message's content string as JSON into a
 * ConversationResps.ShareItem and fills the card. The click handler parses mMessage.content again
 * at tap time, so it acts on whichever message was bound last.
 */
package com.youku.pgc.qssk.chat;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.qssk.activity.ContentDetailActivity;
import com.youku.pgc.qssk.activity.UserHomeActivity;
import com.youku.pgc.utils.ImageDisplayHelper;

import org.json.JSONObject;

public class ViewMsgShare extends ViewMsgBase {

	private TextView mTxtVwTitle;
	private TextView mTxtVwDesc;
	private ImageView mImgVwCover;
	private ImageView mImgVwFrame;
	private View mLayoutShare;
	
	public ViewMsgShare(Context context) {
		super(context);
	}

	@Override
	public void inflater(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_chat_item_share, this);
    }

	@Override
	protected void initView() {
		super.initView();
		
		mTxtVwTitle = (TextView)findViewById(R.id.txtVwTitle);
		mTxtVwDesc = (TextView)findViewById(R.id.txtVwDesc);
		mImgVwCover = (ImageView)findViewById(R.id.imgVwCover);
		mImgVwFrame = (ImageView)findViewById(R.id.imgPhotoPng);
		mLayoutShare = findViewById(R.id.layoutShare);
		
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A tap before any message has been bound does nothing.
				if (mMessage != null) {
					// Content that JSONUtils cannot parse is replaced by the empty JSONObject
					// default, so the ShareItem keeps its default fields and its type falls
					// through to the default branch.
					final ConversationResps.ShareItem shareItem = new ConversationResps.ShareItem().parseJSON(JSONUtils.parseJSONObjct(mMessage.content, new JSONObject()));
					switch (shareItem.type) {
					case MESSAGE:
						ContentDetailActivity.openActivity(getContext(), shareItem.content);
						break;
					// A USER share carries the user id in content and the nickname in title, which
					// fill a minimal UserBaseInfo. The cast requires the view's context to be an
					// Activity.
					case USER:
						CommunityDefine.UserBaseInfo userBaseInfo = new CommunityDefine.UserBaseInfo();
						userBaseInfo.uid = shareItem.content;
						userBaseInfo.nick = shareItem.title;
						UserHomeActivity.startMe((Activity)getContext(),userBaseInfo);
						break;
					default:
						break;
					}
				}
			}
		});
	}

	@Override
	public void updateData(Object data) {
		if(!(data instanceof ConversationResps.Message)){
			return;
		}

		mMessage = (ConversationResps.Message)data;
		ConversationResps.ShareItem shareItem = new ConversationResps.ShareItem().parseJSON(JSONUtils.parseJSONObjct(mMessage.content, new JSONObject()));
		// A cover URL loads as a 78 square image. A null or empty cover shows the link placeholder
		// drawable instead.
		if (shareItem.cover != null && !TextUtils.isEmpty(shareItem.cover)) {
				ImageDisplayHelper.displayImage(shareItem.cover,
						mImgVwCover, ImageDisplayHelper.EImageType.TYPE_SQUARE_78);
		} else if (mImgVwCover != null){
			mImgVwCover.setImageResource(R.drawable.thumbsharelink);
		}
		mTxtVwTitle.setText(shareItem.title);
		mTxtVwDesc.setText(shareItem.desc);
		
		// The bubble drawable is reset on every bind by sender, so a recycled view does not keep
		// the previous message's style.
		if(mMessage.isSelf()){
			mLayoutShare.setBackgroundResource(R.drawable.talkblue);
		}else{
			mLayoutShare.setBackgroundResource(R.drawable.talk);
		}
	}
}
