/*
 * Shows one recommended user card on the discover page, with avatar, name, signature, post and
 * follower counts, and a follow button. updateData unwraps a JSONObject or a FeItem, taking the
 * FeItem's isIndexPage flag. updateUIByData then builds mItemDto and mUserInfo and reads the
 * cached follow state from RelationMgr. The follow button flips mIsFollowed and redraws before the
 * RelationMgr request returns, and the listener callbacks then confirm or undo that state.
 * updateRelationUI turns mIsFollowed and mIsIndexPage into the button's visibility, text, color
 * and background.
 */
package com.youku.pgc.qssk.view.discover;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.youku.framework.base.BaseView;
import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.ToastUtils;
import com.youku.pgc.R;
import com.youku.pgc.cache.RelationMgr;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.BaseRespArray;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.cloudcommunity.CommunityItemDto;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.cms.CmsResps;
import com.youku.pgc.cloudapi.community.relation.RelationResqs;
import com.youku.pgc.qssk.media.playurl.PlayerUtils;
import com.youku.pgc.qssk.tpl.ViewUserAvatar;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.qssk.view.ItemIconArrayView;
import com.youku.pgc.utils.ContentTextUtils;
import com.youku.pgc.utils.ElementHelper;

import org.json.JSONObject;

public class DiscoverUserItemView extends BaseView {
	private CommunityItemDto mItemDto;
	private CommunityDefine.UserInfo mUserInfo;

	private ViewUserAvatar mImgVwUserAvatar;
	private TextView mTxtVwUserName;
	private TextView mTxtVwDesc;
	private TextView mTxtVwMessageCount;
	private TextView mTxtVwFollowerCount;
	private Button mBtnFollow;
	private ItemIconArrayView mIconArray;
	private View mLayoutFollow;
	/**
	 * Local follow state: set from RelationMgr.isFollow on each data update and changed
	 * optimistically by the follow button.
	 */
	private boolean mIsFollowed = false;

	/**
	 * Set only from a FeItem; an update with a plain JSONObject keeps the previous value.
	 */
	private boolean mIsIndexPage;

	int FOLLOW_COLOR = Color.parseColor("#cc3333");
	int FOLLOWED_COLOR = Color.parseColor("#fcfcfc");

	public DiscoverUserItemView(final Context context) {
		super(context);
	}

	public DiscoverUserItemView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

	}

	public DiscoverUserItemView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

	}

	@Override
	public void inflater(final Context context) {
		LayoutInflater.from(context).inflate(R.layout.discover_user_item, this);
	}

	@Override
	protected void initView() {

		mImgVwUserAvatar = (ViewUserAvatar)findViewById(R.id.vwGrpVwUserAvatar);
		mTxtVwUserName = (TextView)findViewById(R.id.txtVwUserName);
		mTxtVwDesc = (TextView)findViewById(R.id.txtVwDesc);
		mTxtVwMessageCount = (TextView)findViewById(R.id.txtVwMessageCount);
		mTxtVwFollowerCount = (TextView)findViewById(R.id.txtVwFollowerCount);
		mBtnFollow = (Button)findViewById(R.id.btnFollow);
		mLayoutFollow = findViewById(R.id.layoutFollow);
		mIconArray = (ItemIconArrayView)findViewById(R.id.iconArray);

		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing can be opened before the first data update has built mItemDto.
				if (mItemDto == null) {
					return;
				}
				// Recolors the name as viewed (the true argument) before opening the detail page;
				// updateUIByData calls the same helper with false.
				ContentTextUtils.setViewedTitleVwColor(mItemDto.muId, true, mTxtVwUserName);
				// Opening the detail page needs an Activity; with any other context the click only
				// changes the name color.
				if (mmContext instanceof Activity && mItemDto != null) {
					ContentTextUtils.jumpDetail((Activity) mmContext, mItemDto.toJsonObject());
				}
			}
		});

		mBtnFollow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mUserInfo == null) {
					return;
				}

				// A follow request is sent only when checkAndLoginIn returns true; otherwise the
				// state is left unchanged.
				if (User.checkAndLoginIn()) {
					if (mIsFollowed) {
						doRelationDestroy(mUserInfo.uid, v);
					} else {
						doRelationCreate(mUserInfo.uid, v);
					}
				}
			}
		});
	}

	protected void updateRelationUI() {
		// The follow controls are hidden on the index page and on the logged-in user's own card.
		// In every other case they are shown and styled from mIsFollowed.
		if (mIsIndexPage || (User.isUserLogin() && mUserInfo.uid.equals(User.getUserId()))) {
			mLayoutFollow.setVisibility(View.GONE);
		} else {
			mLayoutFollow.setVisibility(View.VISIBLE);

			if (!mIsFollowed) {
				mLayoutFollow.setBackgroundResource(R.drawable.order_folllow_bg_focus);
				mBtnFollow.setText(R.string.home_other_unfollow);
				mBtnFollow.setTextColor(FOLLOW_COLOR);
			} else {
				mLayoutFollow.setBackgroundResource(R.drawable.discover_followed_bg);
				mBtnFollow.setText(R.string.home_other_followed);
				mBtnFollow.setTextColor(FOLLOWED_COLOR);
			}
		}
	}

	/**
	 * Optimistic follow: the button shows "followed" immediately, and the callbacks below either
	 * keep that state or undo it.
	 */
	protected void doRelationCreate(String uid, View v) {
		mIsFollowed = true;
		updateRelationUI();
		RelationMgr.follow(uid, new BaseListener() {

			@Override
			public ErrorCode OnRespData(JsonResponse jsonResponse) {
				if (!jsonResponse.isSuccess()) {
					return jsonResponse.mErrorCode;
				}
				if (jsonResponse.mResq instanceof BaseRespArray) {
					// Only the first value of the array response is read.
					RelationResqs.RelationCreateResp ret = (RelationResqs.RelationCreateResp) ((BaseRespArray) jsonResponse.mResq).values().get(0);
					if (ret.success) {
						return ErrorCode.DEFAULT_OK;
					}
					// A false success flag redraws the button from the still-optimistic
					// mIsFollowed and returns a failure code.
					updateRelationUI();
				}
				return ErrorCode.DEFAULT_FAILED;
			}

			@Override
			public void onFailed(ErrorCode retCode) {
				// Error code -1205 is handled the same as success and keeps the followed state;
				// any other failure reverts to unfollowed and shows a toast.
				if (retCode.code == -1205) {
					onSuccess();
				} else {
					mIsFollowed = false;
					updateRelationUI();
					ToastUtils.show(mmContext, "关注失败");
				}
			}

			@Override
			public void onSuccess() {
				mIsFollowed = true;
				updateRelationUI();
				ToastUtils.show(mmContext, "关注成功");
			}
		});
	}

	/**
	 * Mirrors doRelationCreate: shows "unfollowed" at once and restores "followed" if the request
	 * fails.
	 */
	protected void doRelationDestroy(String uid, final View v) {
		mIsFollowed = false;
		updateRelationUI();
		RelationMgr.unFollow(uid, new BaseListener() {

			@Override
			public void onFailed(ErrorCode retCode) {
				mIsFollowed = true;
				updateRelationUI();
				ToastUtils.show(mmContext, "取消关注失败");
			}

			@Override
			public void onSuccess() {
				mIsFollowed = false;
				updateRelationUI();
				ToastUtils.show(mmContext, "取消关注成功");
			}
		});
	}

	@Override
	public void updateData(Object data) {
		super.updateData(data);
		if (data instanceof JSONObject) {
			updateUIByData((JSONObject) data);
		}else if(data instanceof CmsResps.FeItem){
			CmsResps.FeItem feItem = (CmsResps.FeItem) data;
			mIsIndexPage = ((CmsResps.FeItem)data).isIndexPage;
			updateUIByData(feItem.data);
		}
	}

	private void updateUIByData(final JSONObject data) {
		// mItemDto is built first because its title and muId feed the name and the viewed color
		// below.
		mItemDto = CommunityItemDto.getInstance(data);
		String userImage = ElementHelper.getFirstCover(data);
		JSONObject jo = JSONUtils.getJSONObject(data, "mu_data", new JSONObject());
		mUserInfo = new CommunityDefine.UserInfo().parseJSON(jo);
		// The element's first cover and its title take precedence over the avatar and nick from
		// mu_data; empty values keep the mu_data ones.
		if (!TextUtils.isEmpty(userImage)) {
			mUserInfo.avatar = userImage;
		}
		if (!TextUtils.isEmpty(mItemDto.title)) {
			mUserInfo.nick = mItemDto.title;
		}
		mImgVwUserAvatar.updateData(mUserInfo);

		// Counts are formatted by PlayerUtils.convertCount, using this view's context.
		mTxtVwFollowerCount.setText("粉丝" + PlayerUtils.convertCount(mUserInfo.stat.follower.intValue(), getContext()));
		mTxtVwMessageCount.setText("帖子" + PlayerUtils.convertCount(mUserInfo.stat.message.intValue(), getContext()));
		mTxtVwUserName.setText(mUserInfo.nick);
		mTxtVwDesc.setText(mUserInfo.signature);

		ContentTextUtils.setViewedTitleVwColor(mItemDto.muId, false, mTxtVwUserName);

		if (mUserInfo != null) {
			// The follow state comes from RelationMgr's local record, not from the card data.
			mIsFollowed = RelationMgr.isFollow(mUserInfo.uid);
		}
		updateRelationUI();
	}

}
