/*
 * Shows one user's published posts: either the signed-in user's own list, or another user's page
 * with a profile header and an overflow menu. The profile arrives as a JSON string in the
 * BASE_USER extra, which startMe and makeIntent build. With no extra, or with a uid equal to the
 * current user, isMe is set and the page shows the own list. onCreate settles isMe before initView
 * and initAdapter, because both branch on it. For other users, the follow state read from
 * RelationMgr picks the menu entries and decides what each position does in onItemClick. Remark
 * edits and header refreshes post RELATION_CHANGE on EventBus.
 */
package com.youku.pgc.qssk.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.youku.framework.base.activity.BaseActivity;
import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.Log;
import com.youku.framework.utils.ToastUtils;
import com.youku.pgc.R;
import com.youku.pgc.cache.RelationMgr;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.EmptyRespObj;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.CommunityResps;
import com.youku.pgc.cloudapi.community.conversation.ConversationDefine;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.cloudapi.community.message.MessageReqs;
import com.youku.pgc.cloudapi.community.relation.RelationReqs;
import com.youku.pgc.cloudapi.passport.PassportDefine;
import com.youku.pgc.constant.Broadcast;
import com.youku.pgc.notice.ENoticeType;
import com.youku.pgc.notice.NoticeMgr;
import com.youku.pgc.qssk.adapter.PublishedListVwAdapter;
import com.youku.pgc.qssk.datasource.PublishedDataSource;
import com.youku.pgc.qssk.tpl.CloudContentListView;
import com.youku.pgc.qssk.tpl.ItemListHeadOtherHome;
import com.youku.pgc.qssk.tpl.ViewMenu;
import com.youku.pgc.qssk.ui.AlertDialogObj;
import com.youku.pgc.qssk.user.User;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 用户主页
 *
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class UserHomeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	public static final String BASE_USER = "base_user";
	private static final String TAG = "UserHomeActivity";
	private CloudContentListView mVmListVw;
	private TextView mTtVwTitle;
	private ViewMenu mVmMenu;

	CommunityDefine.UserBaseInfo userBaseInfo = new CommunityDefine.UserBaseInfo();
	boolean isMe = false;
	/**
	 * Captured when the instance is built, so the onCreate log reports the time from construction
	 * to the end of setup.
	 */
	long start = System.currentTimeMillis();
	/**
	 * Set by updateTitle from the cached relation; it selects both the menu arrays and the meaning
	 * of each menu position.
	 */
	public boolean isFollow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_home);

		Intent intent = getIntent();

		// Without the extra this is the own page: the profile is filled from the signed-in User
		// and the count for ENOTICE_ME_PUBLISH is reset to 0.
		if (intent == null || !intent.hasExtra(BASE_USER)) {
			Log.i(TAG, "no uid");
			isMe = true;
			userBaseInfo.uid = User.getUserId();
			userBaseInfo.nick = User.getUserName();
			userBaseInfo.avatar = User.getUserAvatarUrl();
			NoticeMgr.setNoticeNum(ENoticeType.ENOTICE_ME_PUBLISH, null, 0);
		} else {
			// A missing or unparsable string falls back to an empty JSONObject. If that leaves no
			// uid, the activity finishes before any view is set up, which is why later code
			// null-checks mVmListVw.
			userBaseInfo.parseJSON(JSONUtils.parseJSONObjct(intent.getStringExtra(BASE_USER), new JSONObject()));
			if (TextUtils.isEmpty(userBaseInfo.uid)) {
				finish();
				return;
			}

			// Opening one's own profile through the extra also lands in own mode.
			if (userBaseInfo.uid.equals(User.getUserId())) {
				isMe = true;
			}
		}

		initView();
		initListener();
		initAdapter();
		Log.d(TAG, "onCreate use time " + (System.currentTimeMillis() - start) + " ms");
	}

	private void initView() {
		mTtVwTitle = (TextView) findViewById(R.id.tvTitleTitle);
		mVmListVw = (CloudContentListView) findViewById(R.id.listViewTpl);
		mVmMenu = (ViewMenu) findViewById(R.id.vWMenu);
		if (isMe) {
			mTtVwTitle.setText("我的发布");
			mVmMenu.setVisibility(View.INVISIBLE);
		}

		// status is compared only when present, since it is unboxed against the BLOCKED ordinal; a
		// blocked user gets the tips layout instead of the list.
		if (userBaseInfo.status != null && userBaseInfo.status == PassportDefine.EUserStatus.BLOCKED.ordinal()) {
			mVmListVw.setVisibility(View.GONE);
			findViewById(R.id.layoutTips).setVisibility(View.VISIBLE);
		}

		updateTitle();
	}

	/**
	 * Also re-run by the header's refresh callback, so the title and menu follow a follow-state
	 * change made after creation.
	 */
	private void updateTitle() {
		if (!isMe) {
			userBaseInfo.getShowNick();
			mTtVwTitle.setText(userBaseInfo.getShowNick() + "的主页");
			// The menu listener is attached only for other users; in own mode the menu stays
			// invisible and onItemClick is not reached through it.
			mVmMenu.setListener(this);
		}
		// No relation entry counts as not followed. Followed users get the first arrays (position
		// 0 remark, 1 report, 2 share); others get the second (0 report, 1 share), matching
		// onItemClick.
		CommunityResps.RelationUser mRelationUser = RelationMgr.getByUid(userBaseInfo.uid);
		if (mRelationUser != null && mRelationUser.isFollow()) {
			isFollow = true;
			mVmMenu.setMenuIconList(R.array.user_home_menu_icon);
			mVmMenu.setMenuTextList(R.array.user_home_menu_str);
		} else {
			isFollow = false;
			mVmMenu.setMenuIconList(R.array.user_home_menu_icon2);
			mVmMenu.setMenuTextList(R.array.user_home_menu_str2);
		}
	}

	private void initListener() {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void refreshData() {
		if (mVmListVw != null) {
			mVmListVw.onRefresh();

		}
	}

	/**
	 * Created only for other users, in the same branch where the menu listener is set, so
	 * onItemClick can use it.
	 */
	ItemListHeadOtherHome head;

	MessageReqs.MessageList messageList;

	private void initAdapter() {

		messageList = new MessageReqs.MessageList();
		PublishedDataSource mDataset;
		if (isMe) {
			mDataset = new PublishedDataSource(null, messageList,
					new EmptyRespObj(R.string.order_empty_notice_publish), true);
			mVmListVw.addDataSource(mDataset, (new PublishedListVwAdapter(this, null)));
			mDataset.refresh();
		} else {

			// Own mode leaves query_uid unset; here it narrows the list to this user's posts.
			messageList.query_uid = userBaseInfo.uid;

			head = new ItemListHeadOtherHome(this);
			// Added before the data source is attached so the header sits above the list.
			mVmListVw.addHeaderView(head);

			head.updateData(userBaseInfo);

			// When the header reloads, the title and menu are rebuilt and other screens are told
			// relations may have changed.
			head.setDataRefreshListener(new ItemListHeadOtherHome.DataRefreshListener() {
				@Override
				public void onDataFresh() {
					updateTitle();
					notifyChange();
				}
			});

			mDataset = new PublishedDataSource(null, messageList,
					new EmptyRespObj(R.string.order_empty_notice_ta_publish), false);

			mVmListVw.addDataSource(mDataset, (new PublishedListVwAdapter(this, null)));
			mDataset.refresh();
		}

		// Paired with the unregister in onDestroy.
		mVmListVw.registerContentDeleteReceiver(this);
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	public static void startMe(Activity activity, CommunityDefine.UserBaseInfo user) {
		// Returns without starting anything when the activity, the user or its JSON is null.
		if (activity == null || user == null || user.toJSON() == null) {
			return;
		}
		Intent intent = new Intent(activity, UserHomeActivity.class);

		intent.putExtra(BASE_USER, user.toJSON().toString());
		activity.startActivity(intent);
	}

	/**
	 * Returns null in the same cases startMe ignores, so callers must check the result.
	 */
	public static Intent makeIntent(Activity activity, CommunityDefine.UserBaseInfo user) {
		Intent intent = null;
		if (activity == null || user == null || user.toJSON() == null) {
			return intent;
		}
		intent = new Intent(activity, UserHomeActivity.class);
		intent.putExtra(BASE_USER, user.toJSON().toString());
		return intent;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mVmListVw != null) {
			mVmListVw.unregisterContentDeleteReceiver(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		// Position 0 reports the user when not followed and opens the remark dialog when followed.
		case 0:
			if (!isFollow) {
				ReportActivity.openActivity(this, userBaseInfo.uid, CommunityDefine.EReportType.REPORT_USER,
						CommunityDefine.EReportSubType.REPORT_USER_NICK);
			} else {
				updateRemarkDialog();
			}
			break;
		// Position 1 shares when not followed and reports when followed.
		case 1:
			if (!isFollow) {
				shareToRoom(head.getDetailUserInfo());
			} else {
				ReportActivity.openActivity(this, userBaseInfo.uid, CommunityDefine.EReportType.REPORT_USER,
						CommunityDefine.EReportSubType.REPORT_USER_NICK);
			}
			break;
		// Position 2 exists only in the followed menu.
		case 2:
			shareToRoom(head.getDetailUserInfo());
			break;
		}
	}

	/**
	 * Packs the profile as a USER share item: uid as content, avatar as cover, nick as title,
	 * signature as description.
	 */
	private void shareToRoom(CommunityDefine.UserInfo userinfo) {
		ConversationResps.ShareItem shareItem = new ConversationResps.ShareItem();
		shareItem.type = ConversationDefine.EShareType.USER;
		shareItem.content = userinfo.uid;
		shareItem.cover = userinfo.avatar;
		shareItem.title = userinfo.nick;
		shareItem.desc = userinfo.signature;
		ShareChatActivity.openActivity(this, shareItem.toJSON());
	}

	private void updateRemarkDialog() {
		// Follow state is read again at click time; if the user is no longer followed, no dialog
		// appears.
		final CommunityResps.RelationUser mRelationUser = RelationMgr.getByUid(userBaseInfo.uid);
		if (mRelationUser != null && mRelationUser.isFollow()) {
			final AlertDialogObj alertObj = new AlertDialogObj();
			alertObj.Init(this);
			alertObj.mContent.setVisibility(View.GONE);
			alertObj.mEditlayout.setVisibility(View.VISIBLE);
			alertObj.mTitle.setText("提示");
			alertObj.mContent.setText("修改备注");
			alertObj.mEdit.setText(mRelationUser.getNick());
			alertObj.mEdit.requestFocus();
			// Places the cursor after the prefilled name.
			alertObj.mEdit.setSelection(mRelationUser.getNick().length());
			alertObj.mOkBt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alertObj.mAlertDialog.dismiss();
					// Input is trimmed, so surrounding spaces never become part of the remark.
					String text = alertObj.mEdit.getText().toString().trim();
					updateRemark(text);
				}
			});
			alertObj.mCancleBt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alertObj.mAlertDialog.dismiss();
				}
			});
		}
	}

	private void updateRemark(final String newRemark) {
		// Expects the relation entry checked by updateRemarkDialog to still exist; an unchanged
		// remark sends no request.
		final CommunityResps.RelationUser mRelationUser = RelationMgr.getByUid(userBaseInfo.uid);
		if (!newRemark.equals(mRelationUser.remark_name)) {
			RelationReqs.Update req = new RelationReqs.Update();
			req.friend_uid = mRelationUser.uid;
			req.remark_name = newRemark;
			CloudApi.sendReq(req, new BaseListener() {
				@Override
				public void onSuccess() {
					super.onSuccess();
					// The cached object is updated only after the server accepts the change. It is
					// then re-added to RelationMgr before the title and header are redrawn.
					mRelationUser.remark_name = newRemark;
					mTtVwTitle.setText(mRelationUser.getNick() + "的主页");
					RelationMgr.add(mRelationUser);
					notifyChange();
					if (head != null && userBaseInfo != null) {
						head.updateData(userBaseInfo);
					}
				}

				@Override
				public void onFailed(ErrorCode retCode) {
					super.onFailed(retCode);
					ToastUtils.show("修改失败");
				}
			});
		}
	}

	private void notifyChange() {
		// Posted on the default EventBus as an Intent object, not through the system broadcast
		// mechanism.
		EventBus.getDefault().post(new Intent(Broadcast.RELATION_CHANGE));
	}
}
