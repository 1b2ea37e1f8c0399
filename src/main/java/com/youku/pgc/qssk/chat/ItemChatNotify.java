/*
 * Chat row for notification messages. updateData fills the text from the message's parsed content,
 * and shows the timeline with a formatted create time only when dispTime is set. Objects other
 * than a conversation message are ignored.
 */
package com.youku.pgc.qssk.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.youku.framework.base.BaseView;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;

public class ItemChatNotify extends BaseView {

	private View mViewTime;
	private TextView mTvTime;
	private TextView mTvNotify;
	
	public ItemChatNotify(Context context) {
		super(context);
	}

	@Override
	public void inflater(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_chat_item_notify, this);
		mViewTime = findViewById(R.id.vwTimeline);
		mTvTime = (TextView) findViewById(R.id.tv_time);
		mTvNotify = (TextView) findViewById(R.id.tv_text);
	}

	@Override
	public void updateData(Object obj) {
		if (obj instanceof ConversationResps.Message) {
			ConversationResps.Message msg = (ConversationResps.Message) obj;
			mTvNotify.setText(msg.parseMsgContent());
			// The timeline is hidden with GONE, not INVISIBLE, so rows without a time take no
			// space for it.
			if (msg.dispTime) {
				mViewTime.setVisibility(View.VISIBLE);
				// create_time is in seconds
				mTvTime.setText(ChatUtils.formatTime(msg.create_time * 1000L));
			} else {
				mViewTime.setVisibility(View.GONE);
			}
		}
	}

}
