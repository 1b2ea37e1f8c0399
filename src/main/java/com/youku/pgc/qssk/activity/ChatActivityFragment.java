/*
 * Shows the user's conversation list in a pull-to-refresh list, or the subject conversation list
 * when the tab index is 3, backed by a ConversationDataSource that fetches pages and reports back
 * through mDataSourceListener. Setup runs in order: onCreate registers on EventBus, onCreateView
 * inflates the layout once, and onActivityCreated binds views, listeners and the adapter and
 * starts the first fetch. EventBus handlers for conversation, relation and broadcast-intent events
 * insert, merge or remove rows in the dataset and then redraw the adapter. Tapping a row opens a
 * chat or subject home, and a long press outside subject mode offers deletion through the cloud
 * API. The "+" button toggles a popup of shortcuts.
 */
package com.youku.pgc.qssk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.youku.framework.ui.widget.view.DropDownListView;
import com.youku.framework.utils.ToastUtils;
import com.youku.pgc.R;
import com.youku.pgc.cache.ConversationMgr;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.BaseRespObj;
import com.youku.pgc.cloudapi.base.CloudApiDataset;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.community.conversation.ConversationDefine;
import com.youku.pgc.cloudapi.community.conversation.ConversationReqs;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.constant.Broadcast;
import com.youku.pgc.events.ConversationEvent;
import com.youku.pgc.events.RelationEvent;
import com.youku.pgc.notice.ENoticeType;
import com.youku.pgc.notice.NoticeMgr;
import com.youku.pgc.qssk.adapter.ChatListAdapter;
import com.youku.pgc.qssk.barcode.ZBarCodeActivity;
import com.youku.pgc.qssk.chat.ChatActivity;
import com.youku.pgc.qssk.chat.ChatFriendsActivity;
import com.youku.pgc.qssk.chat.SubjectCreateStep1Activity;
import com.youku.pgc.qssk.chat.SubjectHomeActivity;
import com.youku.pgc.qssk.datasource.ConversationDataSource;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 聊天列表
 */
public class ChatActivityFragment extends ListFragment implements
		View.OnClickListener, View.OnLongClickListener,
		AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,
		DropDownListView.IXListViewListener, AbsListView.OnScrollListener, View.OnTouchListener {
	private static final String TAG = ChatActivityFragment.class.getSimpleName();


	/**
	 * Request code used when the popup starts SubjectCreateStep1Activity for a result.
	 */
	private static final int REQCODE_GET_MEMBER = 2;
	public DropDownListView mListVwContent;

	protected ConversationDataSource mDataset;

	/**
	 * Becomes true on the first user-driven scroll; onScroll only loads more pages once it is set.
	 */
	private boolean mIsUserScroll;
	private ChatListAdapter mAdapter;

	/**
	 * Tab index that switches the fragment into subject mode, which changes the request type,
	 * notice handling, long-press behaviour and the popup's chat-room action.
	 */
	static final int subjectTabIndex = 3;
	private View mChatFragment;

	private List<ConversationResps.Conversation> mNormalList = new ArrayList<>();
	private List<ConversationResps.Conversation> mTopList = new ArrayList<>();
	/**
	 * Shared by the click, long-press, dialog and delete paths; its position field holds the list
	 * position, which is one more than the dataset index.
	 */
	private ConversationResps.Conversation mClickedItem; // 当前选中项目
	private View llChatHeadTab;
	private View mLayoutAdd;
	private View tvTitleLeft;
	private View tvTitleRight;

	/**
	 * Read by initAdapter and later handlers, so it must be set through setTabInfo before
	 * onActivityCreated runs.
	 */
	private int tabIndex;
	protected Activity mActivity;


	/**
	 * Returns this so the tab index can be set in a chain right after construction.
	 */
	public ChatActivityFragment setTabInfo(int index) {
		tabIndex = index;
		return this;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNormalList = new ArrayList<>();
		mTopList = new ArrayList<>();
		mActivity = getActivity();
		// Registering here and unregistering in onDestroy keeps events arriving while the fragment
		// is paused.
		registerReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The inflated layout is kept and returned again on later calls, so a recreated view
		// hierarchy reuses the same views.
		if (mChatFragment == null) {
			mChatFragment = inflater.inflate(R.layout.chat_tab_fragment,
					container, false);
		}
		return mChatFragment;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: views must be found before listeners are attached, and the adapter comes
		// last because the first refresh's callbacks touch mListVwContent and mAdapter.
		initView();
		initLisener();
		initAdapter();
	}


	private void initView() {
		mLayoutAdd = mChatFragment.findViewById(R.id.layoutAddGroup);
		
		tvTitleLeft =  mChatFragment.findViewById(R.id.tvTitleLeft);
		tvTitleRight =  mChatFragment.findViewById(R.id.tvTitleRight);
		llChatHeadTab = (View) mChatFragment.findViewById(R.id.llChatHeadTab);
		mListVwContent = (DropDownListView) getListView();

		mListVwContent.setPullRefreshEnable(true);

	}

	private void initLisener() {
		mLayoutAdd.setOnClickListener(this);
		tvTitleLeft.setOnClickListener(this);
		tvTitleRight.setOnClickListener(this);
		mListVwContent.setXListViewListener(this);
		mListVwContent.setOnScrollListener(this);
		mListVwContent.setOnItemClickListener(this);
		mListVwContent.setOnItemLongClickListener(this);
	}

	protected boolean isSubjectChat() {
		return tabIndex == ChatActivityFragment.subjectTabIndex;
	}

	private void initAdapter() {
		// Subject mode hides notice counts and lists with a ListSubject request; every other tab
		// uses a List request.
		boolean needNotice = true;
		if (isSubjectChat()) {
			needNotice = false;
			ConversationReqs.ListSubject subject = new ConversationReqs.ListSubject();
			mDataset = new ConversationDataSource(mDataSourceListener,
					subject, true);
		} else {
			ConversationReqs.List req = new ConversationReqs.List();
			mDataset = new ConversationDataSource(mDataSourceListener, req,
					true);
		}
		mAdapter = new ChatListAdapter(mActivity, mDataset)
				.setIsNeedNotice(needNotice)
				.setIsSubject(isSubjectChat());

		setListAdapter(mAdapter);

		// Starts the first fetch; results arrive in mDataSourceListener.
		mDataset.refresh();
	}

	private void registerReceiver() {
		EventBus.getDefault().register(this);
	}

	private void unRegisterReceiver() {
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterReceiver();
	}

	@Override
	public void onRefresh() {
		if (mDataset != null) {
			mDataset.refresh(true);
		}
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvTitleLeft:
		case R.id.tvTitleRight:
			// Title taps are forwarded to the host only when it is a MainMenuActivity.
			if (getActivity() instanceof MainMenuActivity) {
				((MainMenuActivity) getActivity()).onClick(v);
			}
			break;
		case R.id.layoutAddGroup:
			// A new popup is built on every tap; showPopupWindow shows it below the "+" layout.
			AddPopWindow addPopWindow = new AddPopWindow((Activity) mActivity);

			addPopWindow.showPopupWindow(mLayoutAdd);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions run one ahead of dataset indexes, so tapping position 1 reads item 0.
		Object obj = mDataset.getItem(position - 1);
		if (obj != null) {
			// A non-conversation item, such as the placeholder added by checkEmpty, opens the
			// friend picker instead of a chat.
			if (!(obj instanceof ConversationResps.Conversation)) {
				mClickedItem = null;
				ChatFriendsActivity.startMe(mActivity);
			} else {
				mClickedItem = (ConversationResps.Conversation) obj;
				mClickedItem.position = position;
				if (isSubjectChat()) {
					SubjectHomeActivity.startMe(getActivity(), mClickedItem.id, true);
				} else {
					ChatActivity.startMe(mActivity, mClickedItem.id);
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (isSubjectChat()) {

		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void updateItem(Long cid) {
		ConversationResps.Conversation newConv = ConversationMgr.get(cid);
		updateItem(newConv);
	}

	/**
	 * Merges a changed conversation into the list. LETTER conversations are never inserted; an
	 * existing row is removed first. Every other conversation ends up at the top and is re-sorted
	 * where needed.
	 */
	private void updateItem(ConversationResps.Conversation newConv) {
		if (newConv != null) {
			boolean isLetter = (newConv.type
					.equals(ConversationDefine.EType.LETTER));
			ConversationResps.Conversation conv = mDataset.findItem(newConv.id);
			if (conv == null) {
				if (!isLetter) {
					// A new row goes to index 0 and is compared with the row now at index 1. If
					// that row's all_active_time is 200 and the new one's is 100, 200 > 100 and
					// the list is re-sorted. If index 1 is not a conversation, it is the empty
					// placeholder and is dropped.
					mDataset.addItem(0, newConv);
					Object obj = mDataset.getItem(1);
					if (obj != null) {
						if (obj instanceof ConversationResps.Conversation) {
							// 需要排序
							ConversationResps.Conversation convInList = (ConversationResps.Conversation) obj;
							if (convInList.all_active_time > newConv.all_active_time) {
								mDataset.sortItem();
							}
						} else {
							mDataset.remove(1);
						}
					}
					mAdapter.notifyDataSetChanged();
				}
			} else {
				// 先删除后添加
				mDataset.remove(conv.position);
				if (isLetter) {
					mAdapter.notifyDataSetChanged();
				} else {
					// In both cases it is inserted at the top and then re-sorted, since another row
					// may still be newer, or the update is older.
					mDataset.addItem(0, newConv);
					mDataset.sortItem();
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	private void deleteItem(Long cid) {
		// Also removes the conversation from the ConversationMgr cache before updating the list.
		ConversationMgr.delete(cid, false);
		ConversationResps.Conversation conv = mDataset.findItem(cid);
		if (conv != null) {
			mDataset.remove(conv.position);
			// Adds a placeholder when the last row goes, so the list still shows an empty-state
			// row.
			checkEmpty();
			mAdapter.notifyDataSetChanged();
		}
	}

	private void showMyDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(mActivity).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();

		Window window = dlg.getWindow();
		// The content view is set after show(), replacing the default alert layout with
		// dlg_alert_opt5.
		window.setContentView(R.layout.dlg_alert_opt5);

		View titleLayout = window.findViewById(R.id.ll_title);
		titleLayout.setVisibility(View.VISIBLE);

		TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
		tv_title.setText(mClickedItem.title);
		TextView tvDel = (TextView) window.findViewById(R.id.tv_content1);
		tvDel.setText("删除会话");
		tvDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteConversation();
				dlg.dismiss();
			}
		});
		
	}

	protected void clearNotice(Long cid) {
		// A null id does nothing; subject mode also leaves notice counts alone.
		if (cid == null) {
			return;
		}
		// 不是我的讨论组，才需要处理
		if (!isSubjectChat()) {
			NoticeMgr.setNoticeNum(ENoticeType.ENOTICE_CHAT_LIST,
					cid.toString(), 0);
		}
	}

	private void deleteConversation() {
		// A conversation already marked deleted is removed locally without a server request.
		if (mClickedItem.isDeleted()) {
			delConvLocal();
		} else {
			ConversationReqs.Delete delReqs = new ConversationReqs.Delete();
			delReqs.conv_id = mClickedItem.id;
			// The message id is sent only when it is positive.
			if (mClickedItem.my_msgid > 0) {
				delReqs.message_id = mClickedItem.my_msgid;
			}
			// The callbacks act on this captured item, so a later tap that changes mClickedItem
			// before the reply does not redirect the delete.
			final ConversationResps.Conversation item = mClickedItem;
			CloudApi.sendReq(delReqs, new BaseListener() {
				@Override
				public void onSuccess() {
					super.onSuccess();
					deleteItem(item.id);
					clearNotice(item.id);
				}

				@Override
				public void onFailed(ErrorCode retCode) {
					super.onFailed(retCode);
					// Error codes -142 and -144 are handled like success, with the row removed and
					// its notice cleared; any other failure only shows a toast.
					if (retCode.code == -142 || retCode.code == -144) {
						deleteItem(item.id);
						clearNotice(item.id);
					} else {
						ToastUtils.show("删除会话失败");
					}
				}
			});
		}
	}

	private void delConvLocal() {
		deleteItem(mClickedItem.id);
		clearNotice(mClickedItem.id);
	}

	private void checkEmpty() {
		// An anonymous BaseRespObj with null JSON is appended straight to the data list, so the
		// count becomes 1 and the adapter renders a placeholder row.
		if (mDataset.getCount() < 1) {
			BaseRespObj resp = new BaseRespObj() {

				@Override
				public JSONObject toJSON() {
					return null;
				}

				@Override
				public BaseRespObj parseJSON(JSONObject json) {
					return null;
				}
			};
			mDataset.getData().add(resp);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		Object obj = mDataset.getItem(position - 1);
		// Long press only acts outside subject mode, but it always returns true, so the press is
		// consumed and no click follows.
		if (!isSubjectChat()) {
			if (obj != null && obj instanceof ConversationResps.Conversation) {
				mClickedItem = (ConversationResps.Conversation) obj;
				mClickedItem.position = position;
				showMyDialog();
			}
		}
		return true;
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only a touch-driven scroll sets the flag; flings and programmatic scrolls alone do not.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			mIsUserScroll = true;
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == mListVwContent && event.getAction() == MotionEvent.ACTION_SCROLL) {
			mIsUserScroll = true;
		}
		// Returning true consumes every touch event passed to this listener.
		return true;
	}

	

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Loads the next page once the last visible row reaches the end: with total 20, first 15
		// and visible 5, 20 < 21 triggers loading. It runs only after the user has started a
		// touch scroll on the list, or onTouch has seen an ACTION_SCROLL on it.
		if (mIsUserScroll
				&& totalItemCount < (firstVisibleItem + visibleItemCount + 1)) {
			if (mDataset != null) {
				mDataset.loadMoreData();
			}
		}
	}

	/**
	 * The failure callback stops the refresh and load-more indicators in all cases. For NODATA or
	 * NOMORE_DATA_ERROR it marks the list exhausted and adds the empty placeholder; any other
	 * error calls stopLoadMore(false).
	 */
	CloudApiDataset.DataSourceListener mDataSourceListener = new CloudApiDataset.DataSourceListener() {
		@Override
		public void onLoadDataFailed(EApi baseUrl, CloudApiDataset.DataSourceError error) {
			mListVwContent.stopRefresh();
			mListVwContent.setRefreshTime("刚刚");
			if (error == CloudApiDataset.DataSourceError.NODATA
					|| error == CloudApiDataset.DataSourceError.NOMORE_DATA_ERROR) {
				mListVwContent.stopLoadMore();
				mListVwContent.setNoMoreData(true);
				checkEmpty();
				mAdapter.notifyDataSetChanged();

			} else {
				mListVwContent.stopLoadMore(false);
			}
		}

		@Override
		public void onLoadDataSuccess(EApi baseUrl) {
			mListVwContent.stopRefresh();
			mListVwContent.stopLoadMore();
			mListVwContent.setRefreshTime("刚刚");
			
			// Loaded items are re-sorted before the adapter redraws.
			mDataset.sortItem();
			
			mAdapter.notifyDataSetChanged();
			
		}

		@Override
		public void onLoadMore(EApi baseUrl) {
			// Shows the load-more footer while the next page is fetched.
			mListVwContent.startLoadMore();
		}
	};

	public void onEventMainThread(ConversationResps.Conversation conversation) {
	}

	/**
	 * 处理广播
	 */
	public void onEventMainThread(Intent intent) {

		// Intents with an empty action are ignored. CONV_MSG_LIST_FINISH reloads the list and
		// USER_LOGOUT clears it.
		String action = intent.getAction();
		if (TextUtils.isEmpty(action))
			return;

		if (action.equals(Broadcast.CONV_MSG_LIST_FINISH)) {
			if (mDataset != null) {
				mDataset.refresh(true);
				mAdapter.notifyDataSetChanged();
			}

		}  else if (action.equals(Broadcast.USER_LOGOUT)) {
			// 退出登录
			if (mDataset != null) {
				mDataset.clearListItems();
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	public void onEventMainThread(ConversationEvent event) {
		// ADD expects event.args to be the new conversation id as a Long. DELETE clears the notice
		// before removing the row. UPDATE is skipped when event.innerChange() reports true.
		if (ConversationEvent.isValid(event)) {
			switch (event.action) {
			case ADD:
				if (event.args instanceof Long) {
					Long newCid = (Long) event.args;
					updateItem(newCid);
				}
				break;
			case DELETE:
				clearNotice(event.cid);
				deleteItem(event.cid);
				break;
			case UPDATE:
				if (!event.innerChange()) {
					updateItem(event.cid);
				}
				break;
			default:
				break;
			}
		}
	}

	public void onEventMainThread(RelationEvent event) {
		if (RelationEvent.isValid(event)) {
			switch (event.action) {
			case UPDATE:
				// A relation update looks up the conversation for that user id and merges it like
				// any other change.
				ConversationResps.Conversation conv = ConversationMgr
						.getByUid(event.uid);
				if (conv != null) {
					updateItem(conv);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * “+”按钮弹出框
	 */
	class AddPopWindow extends PopupWindow {

		/**
		 * Inflated popup layout whose four rows get click handlers in the constructor.
		 */
		private View conentView;

		@SuppressLint("InflateParams")
		public AddPopWindow(final Activity context) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			conentView = inflater.inflate(R.layout.popupwindow_add, null);
			// 设置弹出窗体的View
			setContentView(conentView);

			// 设置弹出窗体的宽
			this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

			// 设置弹出窗体的高
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

			// 设置弹出窗体可点击
			this.setFocusable(true);
			// With focusable and outside-touchable set, touches outside the popup close it; a
			// transparent background drawable is also set to support this.
			this.setOutsideTouchable(true);
			this.update();

			ColorDrawable dw = new ColorDrawable(0x00000000);
			// 设置弹出窗体的背景
			this.setBackgroundDrawable(dw);
			this.setAnimationStyle(R.style.AnimationPreview);

			LinearLayout relativeLayoutAddressList = (LinearLayout) conentView
					.findViewById(R.id.layoutAddressList);
			LinearLayout relativelayoutSearch = (LinearLayout) conentView
					.findViewById(R.id.relativelayoutSearch);

			LinearLayout relativeLayoutChatRoom = (LinearLayout) conentView
					.findViewById(R.id.relativeLayoutChatRoom);

			LinearLayout layoutBarcode = (LinearLayout) conentView
					.findViewById(R.id.layoutBarCode);

			relativeLayoutAddressList.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(context,
							FriendsMenuActivity.class));
					dismiss();
				}
			});

			relativelayoutSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(context,
							SearchMainActivity.class));
					dismiss();
				}
			});

			relativeLayoutChatRoom.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// In subject mode the chat-room row starts subject creation for a result
					// through the fragment, so the reply reaches onActivityResult. Otherwise it
					// opens the friend picker.
					if (tabIndex == ChatActivityFragment.subjectTabIndex) {
						Intent intent = new Intent(context,
								SubjectCreateStep1Activity.class);
						startActivityForResult(intent, REQCODE_GET_MEMBER);
					} else {
						ChatFriendsActivity.startMe(context);
					}
					dismiss();
				}
			});

			layoutBarcode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ZBarCodeActivity.openActivity(getActivity(), 1);
					dismiss();
				}
			});
		}

		/**
		 * 显示popupWindow
		 * 
		 * @param parent
		 */
		public void showPopupWindow(View parent) {
			// Toggles the popup: it shows it below the anchor with no offset, or dismisses it when
			// it is already showing.
			if (!this.isShowing()) {
				// 以下拉方式显示popupwindow
				this.showAsDropDown(parent, 0, 0);
			} else {
				this.dismiss();
			}
		}
	}
}
