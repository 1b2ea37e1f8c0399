/*
 * Header for another user's home page: on top of the inherited profile display it adds follow and
 * chat buttons and fan and follow entries that open friend lists. Relation state lives in
 * isFollowed and mRelationType, which doRelationShow replies fill and RelationMgr's cache seeds,
 * and updateRelationUI turns that state into the two buttons. Every full redraw through
 * updateHeadUI starts a new relation query. Follow and unfollow change the state before sending,
 * then confirm or roll it back in their callbacks and notify the DataRefreshListener on success.
 */
package com.youku.pgc.qssk.tpl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.youku.framework.utils.Log;
import com.youku.framework.utils.ToastUtils;
import com.youku.pgc.R;
import com.youku.pgc.cache.RelationMgr;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.BaseRespArray;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.relation.RelationReqs;
import com.youku.pgc.cloudapi.community.relation.RelationResqs;
import com.youku.pgc.qssk.activity.HisFriendsMenuActivity;
import com.youku.pgc.qssk.chat.ChatActivity;
import com.youku.pgc.qssk.user.User;

public class ItemListHeadOtherHome extends ItemListHeadHome implements View.OnClickListener {
	String TAG = "ItemListHeadOtherHome";
	protected LinearLayout mttVwFans;
	protected LinearLayout mttVwFollows;
	protected RadioButton mBtnFollow;
	protected TextView mBtnChat;
	/**
	 * Whether the viewer follows this user; set ahead of follow and unfollow requests and
	 * corrected by their callbacks and by doRelationShow.
	 */
	protected boolean isFollowed = false;
	/**
	 * Raw type from the last doRelationShow reply; stays RELATION_NONE until one arrives.
	 */
	protected CommunityDefine.ERelationType mRelationType = CommunityDefine.ERelationType.RELATION_NONE;
	public ItemListHeadOtherHome(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ItemListHeadOtherHome(Context context) {
		this(context, null);
	}

	public ItemListHeadOtherHome(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	@Override
	public void inflater(Context context) {
		LayoutInflater.from(context).inflate(R.layout.item_user_home, this);
	}

	@Override
	protected void initView() {
		super.initView();
		mBtnFollow = (RadioButton) findViewById(R.id.btnFollow);
		mBtnChat = (TextView) findViewById(R.id.btnChat);
		mttVwFans = (LinearLayout) findViewById(R.id.llFans);
		mttVwFollows = (LinearLayout) findViewById(R.id.llFollows);
		// These views are used without null checks, unlike the avatar, so the layout must contain
		// all four.
		mBtnFollow.setOnClickListener(this);
		mBtnChat.setOnClickListener(this);
		mttVwFans.setOnClickListener(this);
		mttVwFollows.setOnClickListener(this);
		// Starts disabled; updateRelationUI decides once the relation or the user settings are
		// known.
		mBtnChat.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnFollow:
			// Requires login. A selected button is ignored, and every follow callback clears the
			// selection again.
			if (User.checkAndLoginIn() && !v.isSelected()) {
				changeRelation(v);
			}
			break;
		case R.id.llFans:
			// The fans list opens on tab 1 and the follows list below on tab 0; both get the uid
			// under "user_info".
			Intent intent = new Intent(mmContext, HisFriendsMenuActivity.class);
			intent.putExtra("selected_tab", 1);
			intent.putExtra("user_info", userBaseInfo.uid);
			mmContext.startActivity(intent);
			break;
		case R.id.llFollows:
			Intent intent1 = new Intent(mmContext, HisFriendsMenuActivity.class);
			intent1.putExtra("selected_tab", 0);
			intent1.putExtra("user_info", userBaseInfo.uid);
			mmContext.startActivity(intent1);
			break;
		case R.id.btnChat:
			if (User.checkAndLoginIn()) {
				Intent chatIntent = new Intent(mmContext, ChatActivity.class);
				// The chat screen receives the user's toString form, not the object.
				chatIntent.putExtra(ChatActivity.EXTRA_IN_USERINFO, userBaseInfo.toString());
				mmContext.startActivity(chatIntent);
			}
			break;
		}

	}

	void changeRelation(View v) {
		// Reads isFollowed at click time, so one button both follows and unfollows.
		if (isFollowed) {
			doRelationDestroy(userBaseInfo.uid, v);
		} else {
			doRelationCreate(userBaseInfo.uid, v);
		}
	}

	protected void updateHeadUI() {
		Log.e(TAG, "updateHeadUI");
		super.updateHeadUI();
		// Every full redraw, including each doUserGet reply, also queries the relation again.
		doRelationShow(userBaseInfo.uid);
	}
	public void refresh(){
		Log.e(TAG, "refresh");
		// Trace with nothing pending: super.refresh sends a user request and raises isLoading to
		// 1, so the check below fails; the relation query then comes from updateHeadUI when the
		// user reply arrives.
		super.refresh();
		if (isLoading <= 0) {
			doRelationShow(userBaseInfo.uid);
		}
	}
	protected void updateSampleHeadUI() {
		Log.e(TAG, "updateSampleHeadUI");
		super.updateSampleHeadUI();
		if (userBaseInfo != null) {
			// The cached follow state gives the button a value before the server answers.
			isFollowed = RelationMgr.isFollow(userBaseInfo.uid);
		}
		updateRelationUI();
		doRelationShow(userBaseInfo.uid);
		// Together with the user request that updateData sends after this method, isLoading can
		// rise by three here.
		doUserGet(userBaseInfo.uid);
	}

	protected void updateRelationUI() {
		if (isFollowed) {
			mBtnFollow.setChecked(true);
			mBtnFollow.setText(R.string.home_other_followed);
		} else {
			mBtnFollow.setChecked(false);
			mBtnFollow.setText(R.string.home_other_follow);
		}
		// Chat mode needs isFollowed plus type BOTH or FOLLOWED. For example, a BOTH reply sets
		// isFollowed and enables chat, while a FOLLOWED reply clears isFollowed in doRelationShow
		// and lands in the letter branch.
		if (isFollowed && (mRelationType == CommunityDefine.ERelationType.RELATION_BOTH || mRelationType == CommunityDefine.ERelationType.RELATION_FOLLOWED)) {
			mBtnChat.setEnabled(true);
			mBtnChat.setText(R.string.home_other_chat);
		} else {
			mBtnChat.setText(R.string.home_other_letter);
			// In the letter branch, the button is enabled only when the full user info carries
			// settings with forbid_stranger_letter equal to 0; a bare base info leaves it
			// disabled.
			if (userInfo != null && userInfo.settings != null && userInfo.settings.forbid_stranger_letter.intValue() == 0) {// 允许私信
				mBtnChat.setEnabled(true);
			} else {
				mBtnChat.setEnabled(false);
			}
		}
	}

	protected void doRelationCreate(String uid, final View v) {
		// The button shows followed before the server replies.
		isFollowed = true;
		updateRelationUI();
		RelationMgr.follow(uid, new BaseListener() {
			@Override
			public ErrorCode OnRespData(JsonResponse response) {
				if (!response.isSuccess()) {
					return response.mErrorCode;
				}
				if (response.mResq instanceof BaseRespArray) {
					RelationResqs.RelationCreateResp resp = (RelationResqs.RelationCreateResp) ((BaseRespArray) response.mResq).values().get(0);
					// A false success flag in the reply reverts the state and logs the
					// description; that case and any non-array reply return DEFAULT_FAILED.
					if (resp.success) {
						return ErrorCode.DEFAULT_OK;
					} else {
						isFollowed = false;
						updateRelationUI();
						Log.e(TAG, "failed => " + resp.description);
					}
				}
				return ErrorCode.DEFAULT_FAILED;
			}

			@Override
			public void onSuccess() {
				isFollowed = true;
				updateRelationUI();
				ToastUtils.show(mmContext, "关注成功");
				v.setSelected(false);
				if(dataRefreshListener != null){
					dataRefreshListener.onDataFresh();
				}
			}

			@Override
			public void onFailed(ErrorCode retCode) {
				// Error code -1205 is handled like success: the state is set to followed and the
				// success toast is shown.
				if (retCode.code == -1205) {
					onSuccess();
				} else {
					isFollowed = false;
					updateRelationUI();
					ToastUtils.show(mmContext, "关注失败");
					v.setSelected(false);
				}
			}
		});
	}

	protected void doRelationDestroy(String uid, final View v) {
		// Same pattern as doRelationCreate, but the reply body is not inspected.
		isFollowed = false;
		updateRelationUI();
		RelationMgr.unFollow(uid, new BaseListener() {

			@Override
			public void onSuccess() {
				isFollowed = false;
				updateRelationUI();
				ToastUtils.show(mmContext, "取消关注成功");
				v.setSelected(false);
				if(dataRefreshListener != null){
					dataRefreshListener.onDataFresh();
				}
			}

			@Override
			public void onFailed(ErrorCode retCode) {
				// A failure restores the followed state.
				isFollowed = true;
				updateRelationUI();
				ToastUtils.show(mmContext, "取消关注失败");
				v.setSelected(false);
			}
		});
	}

	protected void doRelationShow(String uid) {
		// An empty uid sends nothing and leaves isLoading untouched.
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		isLoading++;
		RelationReqs.RelationShow relationGet = new RelationReqs.RelationShow();
		relationGet.friend_uid_array.add(uid);
		CloudApi.sendReq(relationGet, new BaseListener() {
			@Override
			public ErrorCode OnRespData(JsonResponse response) {
				if (!response.isSuccess()) {
					return response.mErrorCode;
				}
				if (response.mResq instanceof BaseRespArray) {
					RelationResqs.RelationShowResp resp = (RelationResqs.RelationShowResp) ((BaseRespArray) response.mResq).values().get(0);
					// FOLLOW and BOTH count as followed; any other type, including FOLLOWED,
					// clears isFollowed. The type is kept either way for updateRelationUI.
					if (resp.type == CommunityDefine.ERelationType.RELATION_FOLLOW || resp.type == CommunityDefine.ERelationType.RELATION_BOTH) {
						isFollowed = true;
						mRelationType = resp.type;
					} else {
						isFollowed = false;
						mRelationType = resp.type;
					}
					isLoading--;
					updateRelationUI();
					return ErrorCode.DEFAULT_OK;
				}
				return ErrorCode.DEFAULT_FAILED;
			}

			@Override
			public void onFailed(ErrorCode retCode) {
				super.onFailed(retCode);
				isLoading--;
			}
		});
	}
	/**
	 * Fired after a follow or unfollow succeeds, so the host can reload its data.
	 */
	public interface DataRefreshListener{
		public void onDataFresh();
	}
	/**
	 * May be null; each call site checks it before use.
	 */
	DataRefreshListener dataRefreshListener;
	public void setDataRefreshListener(DataRefreshListener dataRefreshListener){
		this.dataRefreshListener = dataRefreshListener;
	}
}
