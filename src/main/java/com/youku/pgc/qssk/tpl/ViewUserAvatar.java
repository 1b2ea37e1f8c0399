/*
 * Avatar view. findView locates the avatar image and an optional verified badge, and routes avatar
 * clicks to this view. updateUIData loads the avatar URL through ImageDisplayHelper and stores the
 * user info for later clicks. The badge shows only for a positive verified value. A click opens
 * the user's home screen or shows the large avatar in an image window, depending on clickJumpHome.
 */
package com.youku.pgc.qssk.tpl;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.qssk.activity.UserHomeActivity;
import com.youku.pgc.qssk.window.ImageShowWindow;
import com.youku.pgc.utils.ImageDisplayHelper;

import java.util.ArrayList;
import java.util.List;

public class ViewUserAvatar extends ItemBaseView implements View.OnClickListener{
	ImageView imgVwAvatar;
	ImageView imgUserVerified;
	protected CommunityDefine.UserBaseInfo userBaseInfo;
	/**
	 * True by default; false switches clicks to showing avatar_big full size.
	 */
	boolean clickJumpHome = true;
	public ViewUserAvatar(Context context) {
		super(context);
	}

	public ViewUserAvatar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewUserAvatar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void findView() {
		imgVwAvatar = (ImageView) findViewById(R.id.imgVwAvatar);
		imgUserVerified = (ImageView)findViewById(R.id.imgUserVerified);
		if(imgVwAvatar != null)
			imgVwAvatar.setOnClickListener(this);
	}
	
	protected void setClickJumpHome(boolean clickJumpHome){
		this.clickJumpHome = clickJumpHome;
	}
	
	@Override
	protected void updateUIData(Object objdata) {
		if(objdata instanceof CommunityDefine.UserBaseInfo){
			userBaseInfo = (CommunityDefine.UserBaseInfo) objdata;
			ImageDisplayHelper.displayImage(userBaseInfo.avatar, imgVwAvatar, ImageDisplayHelper.EImageType.TYPE_AVATAR);
			// A null, zero or negative verified value hides the badge; 1 shows it.
			if(userBaseInfo.verified != null && userBaseInfo.verified>0){
				if(imgUserVerified != null){
					imgUserVerified.setVisibility(View.VISIBLE);
				}
			} else {
				if(imgUserVerified != null){
					imgUserVerified.setVisibility(View.GONE);
				}
			}
		} 
	}
	 
	/**
	 * A null listener only marks the avatar as not clickable and leaves this view's own listener
	 * attached. A later setOnClickListener on the image would make it clickable again.
	 */
	public void setAvatarOnclick(View.OnClickListener listener){
		if(imgVwAvatar != null){
			if(listener == null){
				imgVwAvatar.setClickable(false);
			} else {
				imgVwAvatar.setOnClickListener(listener);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgVwAvatar: {
			// Clicks before valid data is bound do nothing. Jumping home casts mmContext to
			// Activity.
			if(userBaseInfo != null && userBaseInfo.isValid()){
				if(clickJumpHome){
					UserHomeActivity.startMe((Activity)mmContext, userBaseInfo);
				}else {
					List<String> list = new ArrayList<String>();
					list.add(userBaseInfo.avatar_big);
					new ImageShowWindow(getContext()).showImages(list, 0);
				}
			}
			
		}
		break;

		default:
			break;
		}
	}

}
