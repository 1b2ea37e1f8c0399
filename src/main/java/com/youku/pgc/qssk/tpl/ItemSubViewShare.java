/*
 * Abstract list row that adds an embedded shared-message block to the user row. A tap on that
 * block opens the detail screen for shareMsg, and nickname taps still go to the parent's handler
 * through super.onClick.
 */
package com.youku.pgc.qssk.tpl;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.CommunityResps;
import com.youku.pgc.utils.ContentTextUtils;

public abstract class ItemSubViewShare extends ItemSubViewUser implements View.OnClickListener {

	ViewGroup mShare;
	CommunityResps.Message shareMsg;

	public ItemSubViewShare(Context context) {
		super(context);
	}

	public ItemSubViewShare(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ItemSubViewShare(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void findView() {
		super.findView();
		mShare = (ViewGroup) findViewById(R.id.incShare);
		if (mShare != null) {
			mShare.setOnClickListener(this);
		}
		if (mTtVwNickName != null) {
			mTtVwNickName.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Handles the nickname tap first, then the share block.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.incShare:
			// Needs mmContext to be an Activity, and passes shareMsg as it stands, which may be
			// null.
			ContentTextUtils.jumpDetail((Activity) mmContext, shareMsg);
			break;
		}
	}

}
