/*
 * Shows a fixed message menu. initAdapter builds twelve MessageListItem rows: letters, comments,
 * replies, follows, likes and system notices, separated by divider rows. onItemClick maps the
 * tapped row's type to the activity that lists those messages. Divider rows fall to the default
 * case, so tapping one does nothing.
 */
package com.youku.pgc.qssk.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.framework.base.activity.BaseActivity;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.cms.CmsResps;
import com.youku.pgc.qssk.adapter.MessageListVwAdapter;

import java.util.ArrayList;

@TargetApi(11)
public class MyMessageActivity3 extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView mListView;
	/**
	 * onItemClick indexes this list directly with the list position, with no offset, so its order
	 * is the row order the adapter shows.
	 */
	ArrayList<CmsResps.MessageListItem> mList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);

		initView();
		initLisener();

		initAdapter();
	}

	private void initView() {
		TextView tvTitleTitle = (TextView) findViewById(R.id.tvTitleTitle);
		if (null != tvTitleTitle)
			tvTitleTitle.setText("我的消息");

		mListView = (ListView) findViewById(R.id.listVwMe);
	}

	private void initLisener() {
		mListView.setOnItemClickListener(this);
	}

	/**
	 * The order of the add calls is the display order: MSG_DIVIDER_AREA opens the list and comes
	 * before MSG_SYSTEM, and MSG_DIVIDER_LINE separates the other entries.
	 */
	private void initAdapter() {

		mList = new ArrayList<CmsResps.MessageListItem>();
		mList.add(new CmsResps.MessageListItem(CommunityDefine.EMessageType.MSG_DIVIDER_AREA));
		mList.add(new CmsResps.MessageListItem(CommunityDefine.EMessageType.MSG_LETTER));
		mList.add(new CmsResps.MessageListItem(CommunityDefine.EMessageType.MSG_DIVIDER_LINE));
		mList.add(new CmsResps.MessageListItem(CommunityDefine.EMessageType.MSG_COMMENT));
		mList.add(new CmsResps.MessageListItem(CommunityDefine.EMessageType.MSG_DIVIDER_LINE));
		mList.add(new CmsResps.MessageListItem(CommunityDefine.EMessageType.MSG_REPLAY));
		mList.add(new CmsResps.MessageListItem(CommunityDefine.EMessageType.MSG_DIVIDER_LINE));
		mList.add(new CmsResps.MessageListItem(CommunityDefine.EMessageType.MSG_FOLLOW));
		mList.add(new CmsResps.MessageListItem(CommunityDefine.EMessageType.MSG_DIVIDER_LINE));
		mList.add(new CmsResps.MessageListItem(CommunityDefine.EMessageType.MSG_LIKE));
		mList.add(new CmsResps.MessageListItem(CommunityDefine.EMessageType.MSG_DIVIDER_AREA));
		mList.add(new CmsResps.MessageListItem(CommunityDefine.EMessageType.MSG_SYSTEM));

		MessageListVwAdapter adapter = new MessageListVwAdapter(this, mList,
				null);
		mListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	/**
	 * For example, position 3 holds MSG_COMMENT and opens NoticeCommentMeActivity, while position
	 * 0, an area divider, reaches default.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CmsResps.MessageListItem data = mList.get(position);
		switch (data.type) {
		case MSG_LETTER:
			startActivity(new Intent(this, MyLetterActivity.class));
			break;

		case MSG_COMMENT:
			startActivity(new Intent(this, NoticeCommentMeActivity.class));
			break;
		case MSG_REPLAY:
			startActivity(new Intent(this, NoticeReplyMeActivity.class));
			break;
		case MSG_FOLLOW:
			startActivity(new Intent(this, NoticeFollowMeActivity.class));
			break;
		case MSG_LIKE:
			startActivity(new Intent(this, NoticeLikeMeActivity.class));
			break;
		case MSG_SYSTEM:
			startActivity(new Intent(this, NoticeSystemNoticeActivity.class));
			break;
		default:
			break;
		}
	}
}
