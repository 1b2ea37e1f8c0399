/*
 * Renders a two-counter stat row for either a user profile or a community message. updateData
 * picks the overload by runtime type, and any other type only reaches the superclass. A user shows
 * follower and message counts with the name hidden, while a message shows view and comment counts
 * plus the poster's nickname. Every count is formatted through PlayerUtils.convertCount with this
 * view's context. Both overloads set both icons and the name's visibility, so the row is fully
 * redrawn whichever data type it showed before.
 */
package com.youku.pgc.qssk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.framework.base.BaseView;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.CommunityResps;
import com.youku.pgc.qssk.media.playurl.PlayerUtils;

public class ItemMessageStatView extends BaseView {
	private TextView	mTxtVwUserName;
	private TextView	mTvFindTabCmt;
	private TextView	mTvFindTabPlay;
	public ItemMessageStatView(Context context) {
		super(context);
	}

	public ItemMessageStatView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ItemMessageStatView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void inflater(Context context) {
		LayoutInflater.from(context).inflate(R.layout.item_message_stat, this);
	}

	/**
	 * Looked up by id in initView, which needs the item_message_stat layout already inflated into
	 * this view.
	 */
	private ImageView	mImgVwComment;
	private ImageView	mImgVwRead;

	@Override
	protected void initView() {
		super.initView();
		mImgVwComment = (ImageView) this.findViewById(R.id.imgVwComment);
		mImgVwRead = (ImageView) this.findViewById(R.id.imgVwRead);
		mTvFindTabPlay = (TextView) this.findViewById(R.id.tvFindTabPlay);
		mTvFindTabCmt = (TextView) this.findViewById(R.id.tvFindTabCmt);
		mTxtVwUserName = (TextView) this.findViewById(R.id.txtVwUserName);
	}

	@Override
	public void updateData(Object data) {
		super.updateData(data);
		if (data instanceof CommunityDefine.UserInfo)
			updateUIByData((CommunityDefine.UserInfo) data);
		else if (data instanceof CommunityResps.Message)
			updateUIByData((CommunityResps.Message) data);
	}

	private void updateUIByData(CommunityDefine.UserInfo userInfo) {
		mImgVwRead.setImageResource(R.drawable.user_fans);
		mImgVwComment.setImageResource(R.drawable.user_msgs);
		mTxtVwUserName.setVisibility(View.GONE);
		// The follower count goes in the left slot and the message count in the right. intValue()
		// throws NullPointerException if stat or either count is null.
		mTvFindTabPlay.setText(PlayerUtils.convertCount(userInfo.stat.follower.intValue(), this.getContext()));
		mTvFindTabCmt.setText(PlayerUtils.convertCount(userInfo.stat.message.intValue(), this.getContext()));
	}
	
	private void updateUIByData(CommunityResps.Message msg) {
		String leftTxt = null;
		String rightTxt = null;
		// Both branches compute the same view and comment counts; only the left icon changes,
		// video_play for videos and msg_read otherwise.
		if (CommunityDefine.EContentType.TYPE_VIDEO.equals(msg.type)) {
			mImgVwRead.setImageResource(R.drawable.video_play);
			mImgVwComment.setImageResource(R.drawable.video_comment);
			leftTxt = PlayerUtils.convertCount(msg.stat.view.intValue(), this.getContext());
			rightTxt = PlayerUtils.convertCount(msg.stat.comment.intValue(), this.getContext());
		} else {
			mImgVwRead.setImageResource(R.drawable.msg_read);
			mImgVwComment.setImageResource(R.drawable.video_comment);
			leftTxt = PlayerUtils.convertCount(msg.stat.view.intValue(), this.getContext());
			rightTxt = PlayerUtils.convertCount(msg.stat.comment.intValue(), this.getContext());
		}
		// Made visible again because the user overload sets this label to GONE when the view
		// showed a profile before.
		mTxtVwUserName.setVisibility(View.VISIBLE);
		mTxtVwUserName.setText(msg.user.nick);
		mTvFindTabPlay.setText(leftTxt);
		mTvFindTabCmt.setText(rightTxt);
	}

}
