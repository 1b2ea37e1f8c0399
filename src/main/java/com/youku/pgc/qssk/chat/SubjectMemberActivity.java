/*
 * Shows the members of one conversation in a grid and lets the current user open a member's
 * profile, open ChatFriendsActivity, or remove members. onCreate decodes the conversation from the
 * intent JSON, builds the paged member data source and adapter, fills the header, and registers
 * for ConversationEvent on the default EventBus until onDestroy. Member pages load asynchronously,
 * and each successful load rescans the list for the current user to set mMyself and mIsCreator.
 * The adapter uses those two values to choose the extra action tiles and the per-member delete
 * badges. mIsAdd switches the grid between browse/add mode and delete mode, and a successful
 * removal updates the caches and posts an UPDATE event.
 */
package com.youku.pgc.qssk.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.framework.base.activity.BaseActivity;
import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.Log;
import com.youku.framework.utils.StringUtils;
import com.youku.framework.utils.ToastUtils;
import com.youku.pgc.R;
import com.youku.pgc.base.BaseAdapter;
import com.youku.pgc.cache.ConvMemberMgr;
import com.youku.pgc.cache.ConversationMgr;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.CloudApiDataset;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.conversation.ConversationDefine;
import com.youku.pgc.cloudapi.community.conversation.ConversationReqs;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.events.ConversationEvent;
import com.youku.pgc.qssk.activity.MainMenuActivity;
import com.youku.pgc.qssk.activity.UserHomeActivity;
import com.youku.pgc.qssk.datasource.CloudApiDataSource;
import com.youku.pgc.qssk.tpl.ViewUserAvatar;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.utils.ContentTextUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class SubjectMemberActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	static final String TAG = SubjectMemberActivity.class.getSimpleName();

	/**
	 * Key under which startMe stores the conversation serialized as a JSON string; parseExtra
	 * parses it back.
	 */
	public static String EXTRA_IN_CONVERSATION = "conversation";
	public static String EXTRA_IN_MEMBERS = "members";
	/**
	 * Boolean extra copied into mIsApiData; when it is absent the value is false.
	 */
	public static String EXTRA_API_DATA = "api_data";

	ConversationResps.Conversation mConversation;
	/**
	 * The current user's entry in this conversation: the loaded member whose uid matches
	 * User.getUserId(), or a placeholder with MEMBER role built in initData until such a member is
	 * found.
	 */
	ConversationResps.Member mMyself;
	private CloudApiDataSource mDataSet;
	MemberAdapter mPic9Adapter;

	private GridView mGridView;

	private TextView mTvTitle, mTvGroupName, mTvMyGroupNick;
	private View mLayoutNormal, mLayoutError;

	private Handler handler = new Handler();
	/**
	 * Set once the data source reports NODATA; from then on, scrolling no longer asks for more
	 * pages.
	 */
	private boolean isNoData = false;

	/**
	 * True in browse/add mode and false in delete mode, where tapping a non-creator member removes
	 * them; the action tiles after the member cells toggle it.
	 */
	boolean mIsAdd = true;
	boolean mIsCreator = false;
	boolean mIsGroup = false;
	/**
	 * Marks that a member was removed, so doSetResult saves the conversation and posts an UPDATE
	 * event.
	 */
	boolean mIsChange = false;
	boolean mIsLetter = false;
	boolean mIsSubject = false;
	boolean mIsApiData = false;

	String mTitle = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// parseExtra must run first because every init step reads mConversation and the type flags
		// it sets.
		parseExtra(getIntent());

		initView();
		initAdapter();
		initListener();
		initData();
		registerReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unRegisterReceiver();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		parseExtra(intent);
	}

	/**
	 * Resets all per-conversation state, then decodes the conversation extra. A missing or
	 * unparsable extra shows a toast and leaves via back() instead of setting mConversation. The
	 * type flags exclude each other because each one compares the same type field.
	 */
	private void parseExtra(Intent intent) {

		clearData();

		mIsApiData = intent.getBooleanExtra(EXTRA_API_DATA, false);

		if (intent.hasExtra(EXTRA_IN_CONVERSATION)) {
			JSONObject obj = JSONUtils.stringToJSONObject(intent.getStringExtra(EXTRA_IN_CONVERSATION), null);
			if(obj == null)
			{
				preventInit();
			}
			else
			{
				mConversation = new ConversationResps.Conversation().parseJSON(obj);
				mIsGroup = mConversation.type == ConversationDefine.EType.GROUP;
				mIsSubject = mConversation.type == ConversationDefine.EType.SUBJECT;
				mIsLetter = mConversation.type == ConversationDefine.EType.LETTER;
			}
		} else {
			preventInit();
		}
	}

	private void preventInit()
	{
		ToastUtils.show("无法查看会话详情");
		back();
	}

	private void clearData() {
		mConversation = null;
		mMyself = null;
		mIsAdd = true;
		mIsCreator = false;
		mIsGroup = false;
		mIsSubject = false;
		mIsChange = false;
		mIsLetter = false;
	}

	private void initView() {
		setContentView(R.layout.subject_members_activity);
		mGridView = (GridView) findViewById(R.id.gridview);
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvGroupName = (TextView) findViewById(R.id.tvGroupName);
		mTvMyGroupNick = (TextView) findViewById(R.id.tvMyGroupNick);
		mLayoutNormal = findViewById(R.id.layoutNormal);
		mLayoutError = findViewById(R.id.layoutError);

		// Because + binds tighter than ?:, a subject conversation shows its own title, while other
		// types show the private-letter or chat label followed by the settings suffix.
		mTitle = mIsSubject ? mConversation.getTitle() : (mIsLetter ? "私信" : "聊天") + "设置";// Title
		mTvTitle.setText(mTitle);
	}

	/**
	 * Toggles layoutNormal, which serves as the loading indicator while a page is being fetched.
	 */
	void showLoading(boolean isShow) {
		if (mLayoutNormal != null) {
			mLayoutNormal.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}

	void showError(boolean isShow) {
		if (mLayoutError != null) {
			mLayoutError.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}

	private void initListener() {
		mGridView.setOnItemClickListener(this);
	}

	/**
	 * Requests members 48 per page for this conversation and starts the first fetch with
	 * refresh(); the loading view stays visible until the listener reports success or failure.
	 */
	private void initAdapter() {
		ConversationReqs.ListMember listMember = new ConversationReqs.ListMember();
		listMember.conv_id = mConversation.id;
		listMember.page_length = 48;
		mDataSet = new CloudApiDataSource(new CloudApiDataset.DataSourceListener() {
			@Override
			public void onLoadDataSuccess(EApi baseUrl) {
				// Scans every loaded row, not just the new page. After each page, mMyself and
				// mIsCreator reflect the last entry matching the signed-in user, and mIsCreator is
				// true for any manager role.
				for (int i = 0; i < mDataSet.getCount(); i++) {
					ConversationResps.Member member = (ConversationResps.Member) mDataSet.getItem(i);
					if (member.uid.equals(User.getUserId())) {
						mMyself = member;
						mIsCreator = member.role.isManager();
					}
				}
				mPic9Adapter.notifyDataSetChanged();
				showLoading(false);
				showError(false);
			}

			@Override
			public void onLoadDataFailed(EApi baseUrl, CloudApiDataset.DataSourceError error) {
				// NODATA is treated as the end of the list rather than an error: the loading view
				// hides, the error view stays hidden, and further paging stops.
				if (CloudApiDataset.DataSourceError.NODATA.equals(error) || CloudApiDataset.DataSourceError.NODATA.equals(error)) {
					isNoData = true;
					showLoading(false);
					showError(false);
				} else {
					// 错误
					showLoading(false);
					showError(true);
				}
			}
		}, listMember, true);
		mPic9Adapter = new MemberAdapter(this);
		mGridView.setAdapter(mPic9Adapter);
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				Log.d(TAG, String.format("%d,%d,%d", firstVisibleItem, visibleItemCount, totalItemCount));
				// Loads the next page when paging hasn't ended, the grid is scrolled off its top,
				// and fewer than two cells lie below the visible ones. For example, 48 cells with
				// first visible 40 and 7 visible leaves 1, which triggers loadMoreData(). The
				// loading view shows only if that call starts a request.
				if (!isNoData && firstVisibleItem != 0 && totalItemCount - (firstVisibleItem + visibleItemCount) < 2) {
					Log.e(TAG, "load more");
					if (mDataSet.loadMoreData()) {
						showLoading(true);
						showError(false);
					}
				}
			}
		});

		showLoading(true);
		showError(false);
		mDataSet.refresh();

	}

	private void initData() {

		// If no loaded member has matched the user yet, builds a placeholder from the signed-in
		// user's profile with plain MEMBER role, so refreshUI and the permission checks have a
		// non-null mMyself.
		if (mMyself == null) {
			mMyself = new ConversationResps.Member();
			mMyself.uid = User.getUserId();
			mMyself.nick = User.getUserName();
			mMyself.avatar = User.getUserAvatarUrl();
			mMyself.role = ConversationDefine.EMemberRole.MEMBER;
		}

		if (mConversation == null) {
			mPic9Adapter.notifyDataSetChanged();
		} else {
			refreshUI(true);
		}

	}

	/**
	 * Prefers the cached copy from ConversationMgr over the one from the intent. For groups it
	 * fills the group name, the user's group nickname, and a title with the member count appended,
	 * such as "(12)".
	 */
	private void refreshUI(boolean force) {
		if (mConversation != null) {
			ConversationResps.Conversation conv = ConversationMgr.get(mConversation.id);
			if (conv != null) {
				mConversation = conv;
			}
			if (mIsGroup) {
				setTextVwText(mTvGroupName, mConversation.title);
				setTextVwText(mTvMyGroupNick, mMyself.getNick());

				mTvTitle.setText(mTitle + "(" + mConversation.member_count + ")");// Title
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Positions below the data-source count are members; the next one or two positions are the
		// action tiles added by MemberAdapter.getCount().
		if (position < mDataSet.getCount()) {

			CommunityDefine.UserBaseInfo item = (CommunityDefine.UserBaseInfo) mDataSet.getItem(position);
			// Outside delete mode, and always for the conversation creator, a tap opens the
			// member's profile; otherwise it removes that member.
			if (mIsAdd || item.uid.equals(mConversation.creator)) {
				UserHomeActivity.startMe(SubjectMemberActivity.this, item);
			} else {
				delMembers(item.uid, position, view);

			}

		} else if (position == mDataSet.getCount()) {

			// For a subject, the single action tile exists only for the creator and toggles delete
			// mode. For other types it is the add tile, which leaves delete mode and opens
			// ChatFriendsActivity for this conversation.
			if (mIsSubject && mIsCreator) {
				mIsAdd = !mIsAdd;
				mPic9Adapter.notifyDataSetChanged();
			} else {
				mIsAdd = true;
				mPic9Adapter.notifyDataSetChanged();

				if (mConversation != null) {

					ChatFriendsActivity.startMe(SubjectMemberActivity.this, mConversation.id);
				}
			}

		}

		else if (position == mDataSet.getCount() + 1) {

			// The second action tile, present only for a group creator, toggles delete mode.
			mIsAdd = !mIsAdd;
			mPic9Adapter.notifyDataSetChanged();

		}

	}

	/**
	 * Opens MainMenuActivity on tab 2 and closes this screen; does nothing once the activity is
	 * destroyed.
	 */
	private void backToChatList() {
		if (!isDestroyed()) {
			startActivity(new Intent(this, MainMenuActivity.class).putExtra("selected_tab", 2));
			finish();
		}
	}

	protected void delMembers(final String id, final int positon, View view) {

		// positon is the grid index at tap time, captured for the callback, which removes that
		// index from the data source on success.
		final ConversationReqs.DelMembers delMembers = new ConversationReqs.DelMembers();
		delMembers.conv_id = mConversation.id;
		delMembers.memberid = id;

		CloudApi.sendReq(delMembers, new BaseListener() {

			@Override
			public void onFailed(ErrorCode retCode) {

				ToastUtils.show(SubjectMemberActivity.this, "删除失败");
			}

			@Override
			public ErrorCode OnRespData(JsonResponse jsonResponse) {
				// This code is mapped to DEFAULT_OK, so onSuccess still removes the cell and the
				// cached member.
				if (jsonResponse.mErrorCode.code == -144) {// 群成员里没有
					return ErrorCode.DEFAULT_OK;
				}
				// When the server returns the updated conversation, it replaces the cached one,
				// and mConversation is re-read from the cache so the later steps use the server's
				// data.
				if (jsonResponse.mResq instanceof ConversationResps.Conversation) {
					ConversationMgr.add((ConversationResps.Conversation) jsonResponse.mResq);
					mConversation = ConversationMgr.get(mConversation.id);
				}
				return jsonResponse.mErrorCode;
			}

			@Override
			public void onSuccess() {
				// removemember

				mDataSet.remove(positon);
				// After the removal the grid redraws, the member cache drops the entry, the
				// top-member list is rebuilt, the header is refreshed, and doSetResult saves and
				// broadcasts the change.
				mPic9Adapter.notifyDataSetChanged();
				mIsChange = true;// 有变化

				ConvMemberMgr.delete(delMembers.conv_id, delMembers.memberid);
				mConversation.refreshTopMember();
				refreshUI(true);
				doSetResult();
			}
		});

	}

	/**
	 * Acts once per change: it clears the flag, stores the conversation and posts an UPDATE event,
	 * which onEventMainThread here also receives. If the conversation is now marked deleted, the
	 * screen closes. Without a pending change, the result code is set to 0.
	 */
	private void doSetResult() {
		if (mIsChange) {
			mIsChange = false;

			ConversationMgr.add(mConversation);
			ConversationEvent event = new ConversationEvent(mConversation.id);
			event.action = ConversationEvent.EAction.UPDATE;
			EventBus.getDefault().post(event);
			if(mConversation.isDeleted())
			{
				back();
			}
		}

		else {

			setResult(0);
		}
	}

	/**
	 * Hides the view for empty text; otherwise it shows the view and sets the text through
	 * ContentTextUtils.
	 */
	public void setTextVwText(TextView textVwText, String text) {
		if (!StringUtils.isEmpty(text)) {
			textVwText.setVisibility(View.VISIBLE);
			ContentTextUtils.setTxtVwText(text, textVwText);
		} else {

			textVwText.setVisibility(View.GONE);
		}
	}

	/**
	 * Grid adapter over mDataSet: cells up to its count are members, followed by the action tiles
	 * counted in getCount().
	 */
	class MemberAdapter extends BaseAdapter {

		public MemberAdapter(Context context) {
			super(context, mDataSet);
		}

		@Override
		public int getItemViewType(int position) {
			// every cell, the owner's tile after the members too, is a chat_grid_item
			return 0;
		}

		@Override
		public int getCount() {
			// Counts the extra action tiles. A subject gets 1 for the creator and 0 otherwise, a
			// group gets 2 for the creator and 1 otherwise, a private letter gets 0, and any other
			// type gets 1. For example, a group with 5 members seen by its creator has 7 cells.
			int addCount = 1;
			if (mIsSubject) {
				// subject只有群主有权限增加删除
				addCount = mIsCreator ? 1 : 0;
			} else {
				if (mIsGroup) {// 群
					addCount = mIsCreator ? 2 : 1;
				} else if (mIsLetter) {
					addCount = 0;
				}
			}
			return super.getCount() + addCount;
		}

		public class ViewHolder {
			ViewUserAvatar imgGridItem;
			TextView ttVwGridItem;
			ImageView imgGridDel;

			int positon;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {

				holder = new ViewHolder();
				convertView = LayoutInflater.from(SubjectMemberActivity.this).inflate(R.layout.chat_grid_item, parent, false);
				holder.imgGridItem = (ViewUserAvatar) convertView.findViewById(R.id.vwGrpVwUserAvatar);
				holder.ttVwGridItem = (TextView) convertView.findViewById(R.id.ttVwGridItem);
				holder.imgGridDel = (ImageView) convertView.findViewById(R.id.imgGridDel);

				holder.imgGridDel.setVisibility(View.GONE);
			}
			holder.positon = position;
			// A recycled view may still show a delete badge from an earlier binding, so each bind
			// hides it and shows it again only when needed.
			holder.imgGridDel.setVisibility(View.GONE);
			convertView.setTag(holder);

			// The first action tile shows a delete icon for a subject creator and an add icon
			// otherwise, matching the branches in onItemClick.
			if (position == mDataSet.getCount()) {

				if (mIsSubject && mIsCreator) {// subject：群主展示删除，其他情况展示添加
					holder.imgGridItem.setBackgroundResource(R.drawable.group_gridview_delete);
				} else {
					holder.imgGridItem.setBackgroundResource(R.drawable.group_gridview_add);
				}

				holder.ttVwGridItem.setText("");
			}

		    else if (position == mDataSet.getCount() + 1) {
				holder.imgGridItem.setBackgroundResource(R.drawable.group_gridview_delete);
				holder.ttVwGridItem.setText("");
			}

			else {

				boolean canDelMember = false;
				// Replaces the row's nick with the cached group nickname, which changes the
				// data-source item itself. Deletion is allowed only when mMyself outranks the
				// cached member, so without a cached entry the badge never shows.
				CommunityDefine.UserBaseInfo user = (CommunityDefine.UserBaseInfo) getItem(position);
				if (mConversation != null) {
					ConversationResps.Member member = ConvMemberMgr.get(mConversation.id, user.uid);
					if (member != null) {// 用缓存的群成员昵称替换
						user.nick = member.getNick();

						canDelMember = mMyself.higherPermission(member);
					}
				}

				holder.ttVwGridItem.setText(user.nick);

				holder.imgGridItem.updateData(user);

				// The delete badge appears only in delete mode and only for members the user may
				// remove.
				if (!mIsAdd && canDelMember) {// 展示
					holder.imgGridDel.setVisibility(View.VISIBLE);
					holder.imgGridItem.setAvatarOnclick(null);
				}

			}
			return convertView;
		}
	}

	/**
	 * EventBus calls this on the main thread for each posted ConversationEvent, ignoring invalid
	 * events and those for other conversations. An inner change redraws only the grid, while other
	 * updates refresh the header. A kick-out returns via back(), and a deleted conversation goes
	 * to the chat list, both after clearing its notice.
	 */
	public void onEventMainThread(ConversationEvent event) {

		if (!ConversationEvent.isValid(event) || mConversation == null || !mConversation.id.equals(event.cid)) {
			return;
		}

		switch (event.action) {
		case UPDATE:
			if (event.innerChange()) {
				mPic9Adapter.notifyDataSetChanged();
			} else {
				refreshUI(true);
			}
			break;

		case KICKOUT:
			// 被踢
			mConversation.clearNotice();
			back();
			break;
		case DELETE:
			mConversation.clearNotice();
			backToChatList();
			break;

		case ADD:
		if (event.args instanceof Long) {
		Long args = (Long) event.args;
		}
		break;

		default:

		break;
		}
	};

	/**
	 * Paired with unRegisterReceiver in onDestroy, so events stop reaching this screen once it is
	 * destroyed.
	 */
	private void registerReceiver() {
		EventBus.getDefault().register(this);
	}

	private void unRegisterReceiver() {
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Serializes the conversation to a JSON string under EXTRA_IN_CONVERSATION, which parseExtra
	 * parses back.
	 */
	public static void startMe(Activity context, ConversationResps.Conversation conv, boolean apiData) {
		Intent intent = new Intent(context, SubjectMemberActivity.class);
		intent.putExtra(EXTRA_IN_CONVERSATION, conv.toJSON().toString());
		intent.putExtra(EXTRA_API_DATA, apiData);
		context.startActivity(intent);
	}
}
