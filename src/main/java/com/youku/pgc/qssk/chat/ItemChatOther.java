/*
 * Chat row for messages from other users, showing nick, avatar, a type-specific content view and
 * an optional timeline. inflater must run before updateData, which uses the views it binds. Each
 * updateData swaps the cached sub-view for the message type into the content container and passes
 * it the same message.
 */
package com.youku.pgc.qssk.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.framework.base.BaseView;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.qssk.tpl.ViewUserAvatar;

public class ItemChatOther extends ItemBaseChat {

	private View mViewTime;
	private TextView mTvTime;
	private ViewUserAvatar mViewUserAvatar;
	private TextView mTvUserNick;
	private RelativeLayout mLayoutContent;

	public ItemChatOther(Context context) {
		super(context);
	}

	@Override
	public void inflater(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_chat_item_other, this);
		mViewTime = findViewById(R.id.vwTimeline);
		mTvTime = (TextView) findViewById(R.id.tv_time);
		mTvUserNick = (TextView) findViewById(R.id.tvUserNick);
		mViewUserAvatar = (ViewUserAvatar) findViewById(R.id.vwGrpVwUserAvatar);
		mLayoutContent = (RelativeLayout) findViewById(R.id.layoutChatContent);
	}

	@Override
	public void updateData(Object obj) {
		if (obj instanceof ConversationResps.Message) {
			ConversationResps.Message msg = (ConversationResps.Message) obj;

			mTvUserNick.setText(msg.getNick());
			mViewUserAvatar.updateData(msg.user_info);
			BaseView subView = getSubView(msg.type);
			if (subView != null) {
				// The container is emptied first so only the current type's view shows. This also
				// lets a cached sub-view left there by an earlier bind be added again without
				// already having a parent.
				mLayoutContent.removeAllViews();
				mLayoutContent.addView(subView);
				subView.updateData(obj);
			}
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
