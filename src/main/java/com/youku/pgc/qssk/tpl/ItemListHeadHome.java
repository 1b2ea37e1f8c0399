/*
 * Header view for a user's home page that shows nickname, avatar, signature, counts and background
 * image. updateData accepts either a full UserInfo or a bare UserBaseInfo. It draws what it has,
 * then asks the server for the full user through doUserGet, whose reply replaces userInfo and
 * redraws through updateHeadUI. isLoading counts requests in flight so that refresh can hold back
 * while one is pending, and the subclass adds its own requests to that same counter.
 */
package com.youku.pgc.qssk.tpl;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.framework.base.BaseView;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.BaseRespArray;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.user.UserReqs;
import com.youku.pgc.utils.ImageDisplayHelper;

public abstract class ItemListHeadHome extends BaseView implements View.OnClickListener {

	TextView mTtVwFans;
	TextView ttVwFollow;
	private ImageView mLayoutBackground;
	ViewUserAvatar mImgAvatar;
	TextView mTtVwNick;
	TextView mTtVwNickNick;
	TextView mTtVwSign;
	TextView mTtVwStat;

	/**
	 * userInfo is set only from a full UserInfo, either the one passed to updateData or the one in
	 * a doUserGet reply, so it stays null after a bare UserBaseInfo until that reply lands;
	 * userBaseInfo supplies the uid for every request.
	 */
	protected CommunityDefine.UserInfo userInfo;
	protected CommunityDefine.UserBaseInfo userBaseInfo;
	// number of user requests still pending
	protected int isLoading = 0;

	public ItemListHeadHome(Context context) {
		this(context, null);
	}

	public ItemListHeadHome(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ItemListHeadHome(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Returns null until a full UserInfo has been received.
	 */
	public CommunityDefine.UserInfo getDetailUserInfo() {
		return userInfo;
	}

	@Override
	protected void initView() {
		mLayoutBackground = (ImageView) findViewById(R.id.layoutBackground);
		mImgAvatar = (ViewUserAvatar) findViewById(R.id.vwGrpVwUserAvatar);
		mTtVwNick = (TextView) findViewById(R.id.ttVwNick);
		mTtVwNickNick = (TextView) findViewById(R.id.ttVwNickNick);
		mTtVwSign = (TextView) findViewById(R.id.ttVwSign);
		mTtVwFans = (TextView) findViewById(R.id.ttVwFans);
		ttVwFollow = (TextView) findViewById(R.id.ttVwFollows);
		mTtVwStat = (TextView) findViewById(R.id.ttVwStat);
		// The avatar view is optional in the layout; passing null gives it no click handler from
		// here.
		if (mImgAvatar != null) {
			mImgAvatar.setAvatarOnclick(null);
		}
	}

	@Override
	public void updateData(Object obj) {
		super.updateData(obj);
		// Any other object type changes nothing beyond what super.updateData does.
		if (obj instanceof CommunityDefine.UserInfo) {
			userInfo = (CommunityDefine.UserInfo) obj;
			// A UserInfo is assignable to UserBaseInfo, so both fields hold the same object and
			// later uid reads work either way.
			userBaseInfo = userInfo;
			doUserGet(userInfo.uid);
			updateHeadUI();
		} else if (obj instanceof CommunityDefine.UserBaseInfo) {
			userBaseInfo = (CommunityDefine.UserBaseInfo) obj;
			updateSampleHeadUI();
			doUserGet(userBaseInfo.uid);
		}
	}
	public void refresh(){
		// Needs updateData to have run first, since userBaseInfo is read; while isLoading is above
		// zero nothing is sent.
		if (isLoading <= 0) {
			doUserGet(userBaseInfo.uid);
		}
	}
	protected void updateHeadUI() {
		mTtVwNick.setText(userInfo.getShowNick());
		// When hasRemark is true, the second line shows the raw nick after a label.
		if (userInfo.hasRemark()) {
			mTtVwNickNick.setVisibility(View.VISIBLE);
			mTtVwNickNick.setText("昵称：" + userInfo.nick);
		} else {
			mTtVwNickNick.setVisibility(View.GONE);
		}
		if (mImgAvatar != null) {
			mImgAvatar.setClickJumpHome(false);
			mImgAvatar.updateData(userInfo);
		}
		// Without stat, the three counts keep whatever text they held before.
		if (userInfo.stat != null) {
			ttVwFollow.setText(userInfo.stat.subscribe.toString());
			mTtVwFans.setText(userInfo.stat.follower.toString());
			mTtVwStat.setText(userInfo.stat.message.toString());
		}
		// A null or empty signature shows the empty_sign placeholder.
		if (TextUtils.isEmpty(userInfo.signature)) {
			mTtVwSign.setText(R.string.empty_sign);
		} else {
			mTtVwSign.setText(userInfo.signature);
		}
		setBackgroundImage(userInfo.background);
	}
	
	private void  setBackgroundImage(String background) {
		// A missing view or an empty URL leaves the current background as it is.
		if (mLayoutBackground != null &&  !TextUtils.isEmpty(background)) {
			ImageDisplayHelper.displayImage(background, mLayoutBackground, ImageDisplayHelper.EImageType.TYPE_HOME_BACKGROUND);
		}
	}
	protected void updateSampleHeadUI() {
		mTtVwNick.setText(userBaseInfo.getShowNick());
		if (mImgAvatar != null) {
			mImgAvatar.updateData(userBaseInfo);
			mImgAvatar.setAvatarOnclick(null);
		}
		// Only nick and avatar come from the base info; the signature line gets the placeholder.
		mTtVwSign.setText(R.string.empty_sign);
	}

	/**
	 * Each call adds one to isLoading. The counter goes back down when the reply arrives.
	 */
	protected void doUserGet(String uid) {
		// Raised before sending, so a refresh during the round trip sees the request as pending.
		isLoading++;
		UserReqs.UserGet userGet = new UserReqs.UserGet();
		// One uid per request, which is why the reply's first element is taken as this user.
		userGet.uid_array.add(uid);
		CloudApi.sendReq(userGet, new BaseListener() {

			@Override
			public ErrorCode OnRespData(JsonResponse response) {
				if (!response.isSuccess()) {
					return response.mErrorCode;
				}

				if (!(response.mResq instanceof BaseRespArray)) {
					return ErrorCode.DEFAULT_FAILED;
				}

				userInfo = (CommunityDefine.UserInfo) (((BaseRespArray) response.mResq).values().get(0));
				updateHeadUI();
				// Decremented after the redraw. In the subclass, updateHeadUI has already started
				// a relation query, so the count goes 1, then 2, then 1 here.
				isLoading--;
				return ErrorCode.DEFAULT_OK;
			}

			// Failed replies never reach OnRespData (BaseListener.onPostGet sends them straight
			// to onFinish), and a non-array reply ends here too.
			@Override
			public void onFailed(ErrorCode retCode) {
				super.onFailed(retCode);
				isLoading--;
			}
		});
	}

}
