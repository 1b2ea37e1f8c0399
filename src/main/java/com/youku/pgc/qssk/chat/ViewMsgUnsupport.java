/*
 * Placeholder bubble for messages with no dedicated view; its text comes from the layout, and
 * updateData only picks the bubble background by sender.
 */
package com.youku.pgc.qssk.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.qssk.ui.CopyTextView;

public class ViewMsgUnsupport extends ViewMsgBase{


	private View mLayoutFrame;
	CopyTextView mCtvContent;
	
	public ViewMsgUnsupport(Context context) {
		super(context);
	}

	@Override
	public void inflater(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_chat_msg_unsuport, this);
		mCtvContent = (CopyTextView) findViewById(R.id.ctvContent);
		mLayoutFrame = findViewById(R.id.layoutFrame);
		mCtvContent.setReplaceUrlEnable(false);
	}

	@Override
	public void updateData(Object data) {
		if(!(data instanceof ConversationResps.Message)){
			return;
		}
		
		mMessage = (ConversationResps.Message)data;
		// Set on every bind, so a recycled view takes the current message's sender style.
		if(mMessage.isSelf()){
			mLayoutFrame.setBackgroundResource(R.drawable.talkblue);
		}else{
			mLayoutFrame.setBackgroundResource(R.drawable.talk);
		}
	}
}
