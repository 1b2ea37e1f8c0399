/*
 * Variant of ViewUserAvatar that loads the avatar with the TYPE_AVATAR_27 image type; the badge
 * handling and click behavior are the same.
 */
package com.youku.pgc.qssk.tpl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.utils.ImageDisplayHelper;

public class ViewUserCircleAvatar extends ViewUserAvatar implements View.OnClickListener {
	public ViewUserCircleAvatar(Context context) {
		super(context);
	}
	
	public ViewUserCircleAvatar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ViewUserCircleAvatar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
    
	/**
	 * Must keep storing userBaseInfo, because the inherited onClick reads it to open the home
	 * screen or the large image.
	 */
	@Override
	protected void updateUIData(Object objdata) {
		if(objdata instanceof CommunityDefine.UserBaseInfo){
			userBaseInfo = (CommunityDefine.UserBaseInfo) objdata;
			ImageDisplayHelper.displayImage(userBaseInfo.avatar, imgVwAvatar, ImageDisplayHelper.EImageType.TYPE_AVATAR_27);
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
	
}
