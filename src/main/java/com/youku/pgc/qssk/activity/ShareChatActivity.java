/*
 * Lets the user pick a chat conversation to share a JSON payload into, or start a new chat
 * instead. openActivity passes the payload as a string extra, and parseExtras keeps it in mExtra.
 * initAdapter fills the list of conversations from ConversationMgr. Tapping a row tags that row's
 * view with mExtra, clicks it programmatically and closes this screen.
 */
package com.youku.pgc.qssk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.youku.framework.base.BaseView;
import com.youku.framework.base.activity.BaseActivity;
import com.youku.framework.utils.KeyboardUtils;
import com.youku.pgc.R;
import com.youku.pgc.cache.ConversationMgr;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.qssk.LocalData;
import com.youku.pgc.qssk.chat.ChatFriendsActivity;
import com.youku.pgc.qssk.view.chat.ShareChatConversation;
import com.youku.pgc.qssk.view.chat.ShareChatCreateView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShareChatActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	static final String TAG = ShareChatActivity.class.getSimpleName();
	static final String EXTRA = "extra";
	ListView mListVwContent;
	ShareChatListAdapter mAdapter;
	List<ConversationResps.Conversation> mListData;
	public String mExtra;

	public static void openActivity(Context context, JSONObject jsonObj) {
		if (context == null) {
			return;
		}
		Intent i = new Intent(context, ShareChatActivity.class);
		// The payload is only attached when its string form is under 1024*50 = 51200 characters. A
		// null or longer payload opens the screen with no extra and without the NEW_TASK flag, so
		// mExtra is then null.
		if(jsonObj != null && jsonObj.toString().length()<1024*50) {
			i.putExtra(EXTRA, jsonObj.toString());
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_chat_activity);
		parseExtras();
		initView();
		initAdapter();
	}

	private void parseExtras() {
		mExtra = getIntent().getStringExtra(EXTRA);
	}

	private void initView() {
		mListVwContent = (ListView)findViewById(R.id.listVwContent);
		// Two header rows sit above the conversations: the new-chat entry and a title. List
		// positions therefore run two ahead of adapter positions, and onItemClick works on the
		// clicked view rather than the position.
		View shareCreateView = new ShareChatCreateView(this);
		View headerView = LayoutInflater.from(this).inflate(R.layout.share_chat_head_title, null);
		mListVwContent.addHeaderView(shareCreateView);
		mListVwContent.addHeaderView(headerView);
		mListVwContent.setOnItemClickListener(this);
		findViewById(R.id.tvCancel).setOnClickListener(this);
		shareCreateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ShareChatActivity.this, ChatFriendsActivity.class);
				startActivity(i);
				// Opens the friend chooser and closes this screen, so going back skips the picker.
				back();
			}
		});
	}

	private void initAdapter() {
		// The callbacks are empty; the call only starts loading user info.
		LocalData.requestUserInfo(new LocalData.LoadDataListener() {
			public void onCacheDataLoaded() {
			};

			public void onApiDataLoaded() {
			};
		});
		mListData = new ArrayList<ConversationResps.Conversation>();
		mAdapter = new ShareChatListAdapter();
		mListVwContent.setAdapter(mAdapter);
		ConversationMgr.listAll(null, new ConversationMgr.OnLoadListener() {
			@Override
			public void onLoadData(int reqPage, List<ConversationResps.Conversation> listData) {
				// A first-page result replaces the list, and later pages are appended. A null page
				// after a first-page clear leaves the list empty.
				if (1 == reqPage) {
					mListData.clear();
					mAdapter.notifyDataSetChanged();
				}
				if (listData != null) {
					mListData.addAll(listData);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onClick(View vw) {
		switch (vw.getId()) {
		case R.id.tvCancel:
			KeyboardUtils.hideSoftKeyBoard(this);
			back();
			break;
		}
	}

	public class ShareChatListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reports an empty list while mListData is still unset.
			return mListData == null ? 0 : mListData.size();
		}

		@Override
		public Object getItem(int position) {
			return mListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the id passed to onItemClick carries no information.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object obj = getItem(position);
			// Both branches build the same row type. A recycled row is kept and only refreshed
			// through updateData with the current conversation.
			if (convertView == null) {
				if (obj instanceof ConversationResps.Conversation) {
					convertView = new ShareChatConversation(ShareChatActivity.this);
				} else {
					convertView = new ShareChatConversation(ShareChatActivity.this);
				}
			}
			if (convertView instanceof BaseView) {
				((BaseView) convertView).updateData(obj);
			}
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The payload goes onto the row under the extra_argv1 key before the row's own click
		// handling runs, and the picker then closes.
		view.setTag(R.string.extra_argv1, mExtra);
		view.performClick();
		back();
	}
}
