/*
 * Abstract base for list rows that show a user's avatar and nickname. findView wires the nickname,
 * when present, to onClick, which opens that user's home page.
 */
package com.youku.pgc.qssk.tpl;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.qssk.activity.UserHomeActivity;

public abstract class ItemSubViewUser extends ItemBaseView implements View.OnClickListener {

	ViewUserAvatar mImgVwUserAvatar;
	TextView mTtVwNickName;
	/**
	 * Not assigned in this class; it stays null until set elsewhere, and taps do nothing until
	 * then.
	 */
	CommunityDefine.UserBaseInfo userBaseInfo;

	public ItemSubViewUser(Context context) {
		super(context);
	}

	public ItemSubViewUser(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ItemSubViewUser(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void findView() {
		mImgVwUserAvatar = (ViewUserAvatar) findViewById(R.id.vwGrpVwUserAvatar);
		mTtVwNickName = (TextView) findViewById(R.id.ttVwNickName);
		if (mTtVwNickName != null) {
			mTtVwNickName.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ttVwNickName:
			// A null or invalid user makes the tap do nothing; the cast requires mmContext to be
			// an Activity.
			if (userBaseInfo != null && userBaseInfo.isValid()) {
				UserHomeActivity.startMe((Activity)mmContext, userBaseInfo);
			}
			break;
		}
	}

}
