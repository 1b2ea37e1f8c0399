/*
 * Shows a text message in a CopyTextView bubble. A long press opens the base class dialog, but
 * only when the message has content.
 */
package com.youku.pgc.qssk.chat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.qssk.ui.CopyTextView;

public class ViewMsgText extends ViewMsgBase {

	CopyTextView mCtvContent; 

	public ViewMsgText(Context context) {
		super(context);
	}

	@Override
	public void inflater(Context context) {
		LayoutInflater.from(context).inflate(
				R.layout.view_chat_msg_text, this);
		mCtvContent = (CopyTextView) findViewById(R.id.ctvContent);
		mCtvContent.setReplaceUrlEnable(false);
	}

	@Override
	public void updateData(Object data) {

		if (data instanceof ConversationResps.Message) {
			mMessage = (ConversationResps.Message) data;
			// With empty content, the text and listener from an earlier bind are cleared.
			if (!TextUtils.isEmpty(mMessage.content)) {
				mCtvContent.setText(mMessage.content);
				mCtvContent.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View arg0) {
						showMyDialog();
						return true;
					}
				});
			} else {
				mCtvContent.setText("");
				mCtvContent.setOnLongClickListener(null);
			}

			// Grey 666666 is the default text color and is replaced by white on the blue bubble
			// for own messages. Both color and background are set on every bind, so a recycled
			// view drops the previous sender's style.
			Resources resource = this.mmContext.getResources();
			ColorStateList csl = resource.getColorStateList(R.color.color_666666);

			if (mMessage.isSelf()) {
				mCtvContent.setBackgroundResource(R.drawable.talkblue);
				csl = resource.getColorStateList(R.color.white);
			}else{
				mCtvContent.setBackgroundResource(R.drawable.talk);
			}
			mCtvContent.setTextColor(csl);
		}
	}
}
