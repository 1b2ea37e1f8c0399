/*
 * Shows the list of reply notices. onCreate zeroes the reply count in NoticeMgr, then binds the
 * list view and title, then registers a NoticeHistory request of type NOTICE_REPLAY as the list's
 * data source and loads it. Unlike the follow and like screens, it registers no context-menu
 * listener and no delete receiver on the list. initView must run before initAdapter, because the
 * data source is attached to the list view that initView looks up.
 */
package com.youku.pgc.qssk.activity;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.youku.pgc.R;
import com.youku.pgc.cloudapi.EmptyRespObj;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.notice.NoticeReps;
import com.youku.pgc.notice.ENoticeType;
import com.youku.pgc.notice.NoticeMgr;
import com.youku.pgc.qssk.adapter.NoticeListVwAdapter;
import com.youku.pgc.qssk.tpl.CloudContentListView;

@TargetApi(value = 11)
public class NoticeReplyMeActivity extends NoticeBaseActivity implements
		View.OnClickListener {
    private static final String TAG = NoticeReplyMeActivity.class.getSimpleName();
	NoticeReps.NoticeHistory noticeHistory;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_favorite);
		// The reply count is set to 0 as soon as the screen is created, before any notice is
		// loaded.
		NoticeMgr.setNoticeNum(ENoticeType.ENOTICE_ME_MSG_REPLY, null, 0);
		initView();
		initLisener();
		initAdapter();
		initMenu();
	}

	private void initView() {
		mVmListVw = (CloudContentListView) findViewById(R.id.listViewTpl);

		tvTitle = (TextView) findViewById(R.id.tvTitleTitle);
		if (tvTitle != null) {
			tvTitle.setText("回复我的");
		}
	}

	private void initLisener() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so on first display the list is loaded by
		// dataset.refresh() and then refreshed again here.
		refreshData();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void refreshData() {
		if(mVmListVw != null) {
		    mVmListVw.onRefresh();
		}
	}

	private void initAdapter() {
		noticeHistory = new NoticeReps.NoticeHistory();
		noticeHistory.type = CommunityDefine.ENoticeType.NOTICE_REPLAY;
		adapter = new NoticeListVwAdapter(this, null);
		// Binds the typed request, the reply empty-state string and the adapter to the list; the
		// result is kept in dataset for later refreshes.
		dataset = mVmListVw.addDataSource(noticeHistory, new EmptyRespObj(R.string.order_empty_notice_replay), adapter, false);
		dataset.refresh();
	}

}
