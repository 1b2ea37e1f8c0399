/*
 * Header item for the signed-in user's own page. findView fills the avatar, nickname, signature,
 * follower, following and friend counts, and background from locally stored user data, and taps on
 * the count rows or the edit icon open the matching screens. updateUIData ignores its argument, so
 * content comes only from local state at lookup time. While the view is attached it is registered
 * with the default EventBus, so a user-info change event reloads the background image, and it is
 * unregistered on detach.
 */
package com.youku.pgc.qssk.tpl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.events.UserInfoChangeEvent;
import com.youku.pgc.qssk.LocalData;
import com.youku.pgc.qssk.activity.FriendsMenuActivity;
import com.youku.pgc.qssk.activity.UserInfoActivity;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.utils.ImageDisplayHelper;

import de.greenrobot.event.EventBus;

public class ItemViewMe extends ItemBaseView implements View.OnClickListener{
	private ImageView mLayoutBackground;
	ViewUserAvatar mImgAvatar;
	TextView mTtVwNick;
	TextView mTtVwSign;
	TextView mTtVwFans;
	TextView ttVwFollow;
	TextView mTtVwFriends;
	
	View mVwFriends;
	View mVwFans;
	View mVwFollow;
	private View mImgVwEdit;
	
	/**
	 * Built here from local user data rather than received through binding, then handed to the
	 * avatar view.
	 */
	CommunityDefine.UserBaseInfo userBaseInfo = new CommunityDefine.UserBaseInfo();
	
	public ItemViewMe(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ItemViewMe(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ItemViewMe(Context context) {
		super(context);
	}
	
    @Override
    protected void findView(){
        mLayoutBackground = (ImageView)findViewById(R.id.layoutBackground);
        mImgAvatar = (ViewUserAvatar)findViewById(R.id.vwGrpVwUserAvatar);
        mTtVwNick = (TextView)findViewById(R.id.ttVwNick);
        mTtVwSign = (TextView)findViewById(R.id.ttVwSign);
        mTtVwFans = (TextView)findViewById(R.id.ttVwFans);
        ttVwFollow = (TextView)findViewById(R.id.ttVwFollows);
        mTtVwFriends = (TextView)findViewById(R.id.ttVwFriends);
        
        mVwFans = findViewById(R.id.llFans);
        mVwFollow = findViewById(R.id.llFollows);
        mVwFriends = findViewById(R.id.llFriends);
        mImgVwEdit = findViewById(R.id.imgVwEdit);
        
        if(mVwFans != null){
        	mVwFans.setOnClickListener(this);
        }
    if(mVwFollow != null){
    	mVwFollow.setOnClickListener(this);
    }
    if(mVwFriends != null){
    	mVwFriends.setOnClickListener(this);
    }
    if(mImgVwEdit != null){
    	mImgVwEdit.setOnClickListener(this);
    }
        
        userBaseInfo.verified = LocalData.userInfo.verified;
        userBaseInfo.avatar = User.getUserAvatarUrl();
        userBaseInfo.avatar_big = User.getUserBigAvatarUrl();
        userBaseInfo.nick = User.getUserName();
        // Any exception while filling the views is printed, and the remaining steps, including the
        // counts and the background, are skipped.
        try {
	        if(mImgAvatar != null){
	        	mImgAvatar.setClickJumpHome(false);
	        	mImgAvatar.updateData(userBaseInfo);
	        }
	        
	        if(mTtVwNick != null){
	            mTtVwNick.setText(userBaseInfo.nick);
	        }
	        if(mTtVwSign != null){
	            // A null or empty signature shows the empty_sign placeholder string.
	            if(TextUtils.isEmpty(User.getUserSignature())){
	                mTtVwSign.setText(R.string.empty_sign);
	            }else{
	                mTtVwSign.setText(User.getUserSignature());
	            }
	        }
	    	// Counts are shown through toString, so these stat fields must be non-null objects; a
	    	// null one throws and lands in the catch below.
	    	mTtVwFans.setText(LocalData.userInfo.stat.follower.toString());
	    	if(ttVwFollow != null){
	    	    ttVwFollow.setText(LocalData.userInfo.stat.subscribe.toString());
	    	}
	    	if(mTtVwFriends != null){
	    		mTtVwFriends.setText(LocalData.userInfo.stat.friend.toString());
	    	}
	    	setBackgroundImage(User.getUserHomeBackgroundUrl());
        } catch (Exception e) {
			e.printStackTrace();
		}
    }

	@Override
	protected void updateUIData(Object data) {
	}

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.imgVwEdit: {
        	mmContext.startActivity(new Intent(mmContext, UserInfoActivity.class));
        }
            break;
        case R.id.llFans: {
        	// The selected_tab extra picks the tab in FriendsMenuActivity: 2 for fans, 1 for
        	// follows, 0 for friends.
        	mmContext.startActivity(new Intent(mmContext, FriendsMenuActivity.class).putExtra("selected_tab", 2));
        }
            break;
        case R.id.llFollows: {
        	mmContext.startActivity(new Intent(mmContext, FriendsMenuActivity.class).putExtra("selected_tab", 1));
        }
            break;
        case R.id.llFriends: {
        	mmContext.startActivity(new Intent(mmContext, FriendsMenuActivity.class).putExtra("selected_tab", 0));
        }
            break;
        }
    }
    
    /**
	 * 用户信息更新
	 */
	public void onEventMainThread(UserInfoChangeEvent event){
		// Once the view is registered, EventBus calls this on the main thread by name convention.
		// Only the background is refreshed, and the other header fields keep their values.
		setBackgroundImage(User.getUserHomeBackgroundUrl());
	}
	
	private void setBackgroundImage(String url){
		// A non-empty URL is loaded into the background, while a null or empty one falls back to
		// the default drawable. Without a background view nothing happens.
		if(mLayoutBackground != null && !TextUtils.isEmpty(url)){
			ImageDisplayHelper.displayImage(url, mLayoutBackground, ImageDisplayHelper.EImageType.TYPE_HOME_BACKGROUND);
		}else if(mLayoutBackground != null){
			mLayoutBackground.setImageResource(R.drawable.bg_user_default);
		}
	}
    
    @Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		try {
			// Pairs with the register call in onAttachedToWindow, so events stop reaching a
			// detached view. Errors are printed, not rethrown.
			EventBus.getDefault().unregister(this);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
    
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		try {
			// Registration happens on each attach. Any exception is printed and ignored.
			EventBus.getDefault().register(this);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
