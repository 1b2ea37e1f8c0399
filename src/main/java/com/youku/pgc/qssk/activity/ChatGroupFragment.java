/*
 * Shows the user's favorited conversations in a pull-to-refresh list and lets the user open one or
 * remove it from favorites. onActivityCreated sets up the list view, its listeners and a
 * ConversationDataSource built on a GetFavorite request. Finished loads come back through
 * mDataSourceListener, which stops the refresh and load-more indicators, sorts the items and
 * redraws. A tap opens ChatActivity with the conversation as JSON and finishes the host activity.
 * A long press opens a dialog whose action sends RemoveFavorite and drops the matching row once
 * the server confirms.
 */
package com.youku.pgc.qssk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.youku.framework.ui.widget.view.DropDownListView;
import com.youku.framework.utils.ToastUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.CloudApiDataset;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.community.conversation.ConversationReqs;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.qssk.adapter.ChatListAdapter;
import com.youku.pgc.qssk.chat.ChatActivity;
import com.youku.pgc.qssk.datasource.ConversationDataSource;

/***
 * 收藏的聊天列表
 */
public class ChatGroupFragment extends ListFragment implements View.OnClickListener,
		View.OnLongClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		DropDownListView.IXListViewListener, AbsListView.OnScrollListener {
	private final static String TAG = ChatGroupFragment.class.getSimpleName();
	protected Activity mActivity;
	public DropDownListView mListVwContent;

	protected ConversationDataSource mDataset;
	private ChatListAdapter mAdapter;

	/**
	 * Last conversation tapped or long-pressed; a tap on a non-conversation item sets it back to
	 * null.
	 */
	private ConversationResps.Conversation mClickedConv;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.friends_tab_fragment, container,
				false);
		return v;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		// initView must run first, because initLisener calls methods on mListVwContent, which
		// stays null until initView sets it.
		initView();
		initLisener();
		initAdapter();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume follows onActivityCreated, so mDataset and mAdapter are already set here; on
		// first display the list is thus requested both here and in initAdapter.
		mDataset.refresh(true);
		mAdapter.notifyDataSetChanged();
	}

	private void initView() {
		mListVwContent = (DropDownListView) getListView();
		mListVwContent.setPullLoadEnable(true);
	}

	private void initLisener() {
		mListVwContent.setXListViewListener(this);
		mListVwContent.setOnScrollListener(this);
		mListVwContent.setOnItemClickListener(this);
		mListVwContent.setOnItemLongClickListener(this);
	}

	private void initAdapter() {
		// Building the data source on GetFavorite is what limits the list to favorites; load
		// results arrive in mDataSourceListener.
		mDataset = new ConversationDataSource(mDataSourceListener,
				new ConversationReqs.GetFavorite(), true);
		mAdapter = new ChatListAdapter(mActivity, mDataset);
		setListAdapter(mAdapter);

		mDataset.refresh();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onRefresh() {
		mDataset.refresh();
		// The list is sorted and redrawn again in mDataSourceListener when a load reports success.
		mDataset.sortItem();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLoadMore() {
		// 加载更多，暂不实现
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions are one ahead of data-set indices, so tapping list position 3 reads item
		// 2.
		Object obj = mDataset.getItem(position - 1);
		if (obj == null) {
			return;
		} else if (obj instanceof ConversationResps.Conversation == false) {
			mClickedConv = null;
			return;
		}

		mClickedConv = (ConversationResps.Conversation) obj;
		// This stores the list position, not the data-set index, on the conversation.
		mClickedConv.position = position;

		Intent intent = new Intent(mActivity, ChatActivity.class);
		// The conversation is passed as a JSON string under EXTRA_IN_CONVERSATION.
		intent.putExtra(ChatActivity.EXTRA_IN_CONVERSATION, mClickedConv
				.toJSON().toString());
		startActivity(intent);
		// Finishing the host activity takes it off the back stack, so leaving the chat does not
		// return to this list.
		mActivity.finish();
	}

	private void showMyDialog(final ConversationResps.Conversation conv) {
		final AlertDialog dlg = new AlertDialog.Builder(mActivity).create();
		dlg.setCanceledOnTouchOutside(true);
		// show() must come before window.setContentView, because showing creates the dialog and
		// installs AlertDialog's own layout, which would otherwise replace the custom one.
		dlg.show();

		Window window = dlg.getWindow();
		// 设置窗口的内容页面
		window.setContentView(R.layout.dlg_alert_opt5);

		window.findViewById(R.id.ll_title).setVisibility(View.VISIBLE);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
		tv_title.setText(conv.title);

		TextView tvDel = (TextView) window.findViewById(R.id.tv_content1);
		tvDel.setText("从通讯录移除");
		tvDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeFavorite(conv);
				dlg.dismiss();
			}
		});
	}

	private void removeFavorite(final ConversationResps.Conversation conv) {
		ConversationReqs.RemoveFavorite delReqs = new ConversationReqs.RemoveFavorite();
		// Only the conversation id is sent to the server.
		delReqs.conv_id = conv.id;		
		CloudApi.sendReq(delReqs, new BaseListener() {
			@Override
			public void onSuccess() {
				super.onSuccess();
				ToastUtils.show(String.format("从通讯录移除成功") );
				// The row is looked up by conversation id, because the list may have changed since the long press.
				for (int i = 0; i < mAdapter.getCount(); i++) {
					Object item = mDataset.getItem(i);
					// Ids are compared as strings through String.valueOf, so this works whatever
					// type id has. Only the first match is removed.
					if (item instanceof ConversationResps.Conversation
							&& String.valueOf(((ConversationResps.Conversation) item).id).equals(String.valueOf(conv.id))) {
						mDataset.remove(i);
						break;
					}
				}
				// The list is redrawn even when no matching row was found.
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed(ErrorCode retCode) {
				super.onFailed(retCode);
				ToastUtils.show("从通讯录移除失败");
			}
		});
	}

	/***
	 * 长按事件，弹出从通讯录移除的对话框
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// This uses the same one-row offset as onItemClick.
		Object obj = mDataset.getItem(position - 1);
		if (obj instanceof ConversationResps.Conversation) {
			mClickedConv = (ConversationResps.Conversation) obj;
			mClickedConv.position = position;
			showMyDialog(mClickedConv);
		}

		// Returning true consumes the long press, so no item click follows it, even when the item
		// is not a conversation.
		return true;
	}

	/***
	 * OnLong事件侦听
	 */
	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	/***
	 * 列表数据加载回调
	 */
	CloudApiDataset.DataSourceListener mDataSourceListener = new CloudApiDataset.DataSourceListener() {
		@Override
		public void onLoadDataSuccess(EApi api) {
			// The same listener serves refresh and load-more, so both indicators are stopped
			// whichever one started the load.
			mListVwContent.stopRefresh();
			mListVwContent.stopLoadMore();
			mListVwContent.setRefreshTime("刚刚");

			// Sorting comes before the notify so the adapter draws the items in sorted order.
			mDataset.sortItem();
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onLoadDataFailed(EApi api, CloudApiDataset.DataSourceError error) {
			// A failed load only stops the indicators; the current items stay and no message is
			// shown.
			mListVwContent.stopRefresh();
			mListVwContent.stopLoadMore();
			mListVwContent.setRefreshTime("刚刚");
		}
	};
}
