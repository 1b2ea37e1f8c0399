/*
 * Shows and edits the user's settings: four toggles (play without Wi-Fi, auto-play video,
 * new-message notice, accept messages from strangers), an About entry and a login/logout button.
 * The local toggles are read from and written straight to User. The stranger toggle is also
 * refreshed from the server on every resume. On click it is pushed to the server and reverted if
 * that push fails. initUI runs in onCreate, before the first resume request, so the RadioButton
 * fields exist when any server callback touches them. Both receivers registered in onCreate are
 * unregistered in onDestroy.
 */
package com.youku.pgc.qssk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.framework.base.activity.BaseActivity;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.BaseRespArray;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.user.UserReqs;
import com.youku.pgc.constant.Broadcast;
import com.youku.pgc.notice.ENoticeType;
import com.youku.pgc.notice.NoticeMgr;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.qssk.user.UserDefine;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private UserLoginReceiver mUserLoginReceiver;
	private Button mBtnLogin;
	private TextView mTvTitle;
	private RadioButton mImgNoWifiPlay;
	private RadioButton mImgNewMsgNotice;
	private RadioButton mImgAcceptStrangerMsg;
	private RadioButton mImgAutoPlayVideo;
	private RelativeLayout mLayoutAboutApp;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		// Clears the settings-page notice count to 0 whenever this screen is opened.
		NoticeMgr.setNoticeNum(ENoticeType.ENOTICE_ME_SETTING, null, 0);
		mUserLoginReceiver = new UserLoginReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Broadcast.USER_LOGOUT);
		// Registered for USER_LOGOUT only, so a login broadcast does not reach UserLoginReceiver.
		registerReceiver(mUserLoginReceiver, intentFilter);
		registerFinishReceiver();
		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-fetches the server copy of the stranger-message setting on every resume, so a change
		// made elsewhere shows up when the user returns here.
		requestUserSetting();
	}

	private void requestUserSetting() {
		UserReqs.UserGet mUserInfoReq = new UserReqs.UserGet();
		mUserInfoReq.uid_array.add(User.getUserId());
		mUserInfoReq.level = CommunityDefine.EUserInfoType.USERINFO_NONE;
		CloudApi.sendReq(mUserInfoReq,new BaseListener() {

			@Override
			public ErrorCode OnRespData(JsonResponse jsonResponse) {
				// Each guard below returns early without touching the toggle: a failed call, a
				// non-array body, an empty array, a wrong element type or missing settings. In all
				// those cases the value cached in User and shown by initUI stays in place.
				if(!jsonResponse.isSuccess()) {
					return jsonResponse.mErrorCode;
				}

				if(!(jsonResponse.mResq instanceof BaseRespArray)) {
					return jsonResponse.mErrorCode;
				}

				BaseRespArray baseData = (BaseRespArray)jsonResponse.mResq;
				if(baseData.values().size()<1 || !(baseData.values().get(0) instanceof CommunityDefine.UserInfo)) {
					return jsonResponse.mErrorCode;
				}

				CommunityDefine.UserInfo info = (CommunityDefine.UserInfo)baseData.values().get(0);
				if(info.settings == null) {
					return jsonResponse.mErrorCode;
				}

				// Only 0 means strangers are allowed; any nonzero forbid value unchecks the
				// toggle. The result is stored back into User so the next initUI starts from it.
				boolean acceptStranger = (info.settings.forbid_stranger_letter.intValue() == 0);
				mImgAcceptStrangerMsg.setChecked(acceptStranger);
				User.setAcceptStrangerMsgEnable(acceptStranger);
				return jsonResponse.mErrorCode;
			}
		});
	}

	private void initUI() {
		mBtnLogin = (Button) findViewById(R.id.btnMySelfLogin);
		// The label depends on the login state when the screen is built. UserLoginReceiver later
		// switches it back to the login text after a logout.
		mBtnLogin.setText((User.isUserLogin() ? R.string.
				mySelfTab_btnRetunLoginOut
				: R.string.mySelfTab_btnRetunLoginIn));
		mBtnLogin.setOnClickListener(this);
		mTvTitle = (TextView) findViewById(R.id.tvTitleTitle);
		mTvTitle.setText("设置");
		mImgNoWifiPlay = (RadioButton) findViewById(R.id.imgNoWifiPlay);
		mImgNewMsgNotice = (RadioButton) findViewById(R.id.imgNewMsgNotice);
		mImgAcceptStrangerMsg = (RadioButton) findViewById(R.id.imgAcceptStrangerMsg);
		mImgAutoPlayVideo = (RadioButton) findViewById(R.id.imgAutoPlayVideo);
		mLayoutAboutApp = (RelativeLayout) findViewById(R.id.layoutAboutApp);
		// The button is checked when the stored flag equals the DISABLE ordinal, so checked and
		// DISABLE go together here and in onClick.
		mImgNoWifiPlay.setChecked(User.getNoWifiPlayFlag() == UserDefine.ENoWifiPlayFlag.DISABLE.ordinal());
		mImgNoWifiPlay.setOnClickListener(this);
		mImgAutoPlayVideo.setChecked(User.getAutoPlayVideoEnable());
		mImgAutoPlayVideo.setOnClickListener(this);
		mImgNewMsgNotice.setChecked(User.getNewMsgNoticeEnable());
		mImgNewMsgNotice.setOnClickListener(this);
		mImgAcceptStrangerMsg.setChecked(User.getAcceptStrangerMsgEnable());
		mImgAcceptStrangerMsg.setOnClickListener(this);
		mLayoutAboutApp.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgNoWifiPlay:
			// Example: the flag is DISABLE, so noWifiPlay is true. The flag becomes ENABLE and the
			// button is unchecked, matching the rule initUI uses.
			boolean noWifiPlay = (User.getNoWifiPlayFlag() == UserDefine.ENoWifiPlayFlag.DISABLE.ordinal());
			User.setNoWifiPlayFlag(noWifiPlay?UserDefine.ENoWifiPlayFlag.ENABLE.ordinal():UserDefine.ENoWifiPlayFlag.DISABLE.ordinal());
			mImgNoWifiPlay.setChecked(!noWifiPlay);
			break;
		case R.id.imgAutoPlayVideo:
			boolean autoPlayVideo = User.getAutoPlayVideoEnable();
			User.setAutoPlayVideoEnable(!autoPlayVideo);
			mImgAutoPlayVideo.setChecked(!autoPlayVideo);
			break;
		case R.id.imgNewMsgNotice:
			boolean newMsgNotice = User.getNewMsgNoticeEnable();
			User.setNewMsgNoticeEnable(!newMsgNotice);
			mImgNewMsgNotice.setChecked(!newMsgNotice);
			break;
		case R.id.imgAcceptStrangerMsg:
			// Holds the value from before the click. It is final so the failure callback can
			// restore it.
			final boolean acceptStranger = User.getAcceptStrangerMsgEnable();
			User.setAcceptStrangerMsgEnable(!acceptStranger);
			mImgAcceptStrangerMsg.setChecked(!acceptStranger);
			// The toggle and User are updated before the request is sent. onFailed undoes both, so
			// the screen and cache only stay changed if the server accepts.
			UserReqs.UserUpdate req = new UserReqs.UserUpdate();
			req.content = new UserReqs.UserUpdateContent();
			// 1 forbids messages from strangers, 0 accepts them
			req.content.fbsl = acceptStranger?1:0;
			CloudApi.sendReq(req, new BaseListener(){
				
				@Override
				public void onSuccess() {
					super.onSuccess();
				}

				@Override
				public void onFailed(ErrorCode retCode) {
					super.onFailed(retCode);
					// Restores both the cached flag and the button to the pre-click value.
					User.setAcceptStrangerMsgEnable(acceptStranger);
					mImgAcceptStrangerMsg.setChecked(acceptStranger);
				}
				
			});
			break;
		case R.id.layoutAboutApp:
			Intent intent =new Intent();
			intent.setClass(SettingActivity.this, AboutAppActivity.class);
			startActivity(intent);
			break;
		case R.id.btnMySelfLogin:
			if (User.isUserLogin()) {
				User.doUserLogout(SettingActivity.this);
			} else {
				User.doUserLogin();
				// Leaves the settings screen after starting login. In the logged-in case the
				// screen stays open and is closed by UserLoginReceiver when a USER_LOGOUT
				// broadcast arrives.
				back();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Guards against the field being unset; mUserLoginReceiver is always registered in
		// onCreate, so it is unregistered unconditionally.
		if(mFinishReceiver!=null)
			unregisterReceiver(mFinishReceiver);
		unregisterReceiver(mUserLoginReceiver);
	}

	BroadcastReceiver mFinishReceiver;

	/**
	 * One receiver object is registered with two filters, one for logout and one for login; its
	 * onReceive does nothing with either.
	 */
	private void registerFinishReceiver() {
		mFinishReceiver = new BroadcastReceiver() {			
			
			@Override
			public void onReceive(Context context, Intent intent) {
			}
		};
		registerReceiver(mFinishReceiver, new IntentFilter(Broadcast.USER_LOGOUT));
		registerReceiver(mFinishReceiver, new IntentFilter(Broadcast.USER_LOGIN));
	}

	/**
	 * Reacts to the USER_LOGOUT broadcast: it resets the button to the login label and then leaves
	 * the screen.
	 */
	class UserLoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			mBtnLogin.setText(R.string.mySelfTab_btnRetunLoginIn);
			back();
		}
	}

}
