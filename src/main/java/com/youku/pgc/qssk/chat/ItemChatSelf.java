/*
 * Chat row for the current user's own messages: avatar, a type-specific content view, an optional
 * timeline, and a send-state indicator driven by msg.state. Each updateData resets the indicators
 * and then turns on only what the state needs, so a reused row keeps nothing from its previous
 * message. A tap on the failed icon hands the message to the hosting ChatActivity for resending.
 */
package com.youku.pgc.qssk.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.framework.base.BaseView;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.conversation.ConversationDefine;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.qssk.tpl.ViewUserAvatar;

public class ItemChatSelf extends ItemBaseChat {

	private View mViewTime;
	private TextView mTvTime;
	private ViewUserAvatar mViewUserAvatar;
	private RelativeLayout mLayoutContent;
	private ProgressBar mProgBarSending;
	private ImageView mImgVwStateFailed;
	private ProgressBar mProgBarUploading;

	public ItemChatSelf(Context context) {
		super(context);
	}

	@Override
	public void inflater(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_chat_item_self, this);
		mViewTime = findViewById(R.id.vwTimeline);
		mTvTime = (TextView) findViewById(R.id.tv_time);
		mViewUserAvatar = (ViewUserAvatar) findViewById(R.id.vwGrpVwUserAvatar);
		mLayoutContent = (RelativeLayout) findViewById(R.id.layoutChatContent);
		mProgBarSending = (ProgressBar) findViewById(R.id.progBarSending);
		mImgVwStateFailed = (ImageView) findViewById(R.id.imgVwStateFailed);
		mProgBarUploading = (ProgressBar) findViewById(R.id.progBarUploading);
	}

	@Override
	public void updateData(Object obj) {
		if (obj instanceof ConversationResps.Message) {
			final ConversationResps.Message msg = (ConversationResps.Message) obj;

			mViewUserAvatar.updateData(msg.user_info);
			BaseView subView = getSubView(msg.type);
			if (subView != null) {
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

			// send State
			mImgVwStateFailed.setVisibility(View.GONE);
			// The spinner is hidden and the failed icon disabled on every bind, so a state from
			// the previously shown message doesn't linger.
			mProgBarSending.setVisibility(View.GONE);
			mImgVwStateFailed.setEnabled(false);
			// msg.state goes through toEnum, so a null or out-of-range state counts as SUCCESS and
			// shows no indicator.
			switch (ChatUtils.ELocalState.toEnum(msg.state)) {
			case SENDING:
			case DRAFT:
				// Image and video messages show the upload bar inside the content container; other
				// types drop it and show the sending spinner instead.
				if (ConversationDefine.EMessageType.VIDEO.equals(msg.type) || ConversationDefine.EMessageType.IMAGE.equals(msg.type)) {
					mLayoutContent.addView(mProgBarUploading);
				} else {
					mLayoutContent.removeView(mProgBarUploading);
					mProgBarSending.setVisibility(View.VISIBLE);
				}
				break;
			case FAILER:
				mImgVwStateFailed.setVisibility(View.VISIBLE);
				mImgVwStateFailed.setEnabled(true);
				break;
			case SUCCESS:
			case DROP:
			case SIZE:
			default:
				break;
			}

			// The listener is set on every bind but reacts only while the icon is enabled, which
			// only the FAILER state does. The click disables the icon at once so repeated taps
			// don't resend again, and the cast needs mmContext to be a ChatActivity.
			mImgVwStateFailed.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mImgVwStateFailed.setEnabled(false);
					((ChatActivity) ItemChatSelf.this.mmContext).resendMessage(msg);
				}
			});
		}

	}
}
