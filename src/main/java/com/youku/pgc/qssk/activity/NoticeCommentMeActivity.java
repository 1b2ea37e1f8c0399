/*
 * Lists comment notices. onCreate zeroes the comment notice count and finds the list view. It then
 * attaches a NOTICE_COMMENT history request with an empty-state message. It calls initMenu only
 * after these steps, because initMenu needs mVmListVw set.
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

@TargetApi(11)
public class NoticeCommentMeActivity extends NoticeBaseActivity implements
		View.OnClickListener {

	private static final String TAG = "NoticeCommentMeActivity";

	NoticeReps.NoticeHistory noticeHistory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_favorite);

		NoticeMgr.setNoticeNum(ENoticeType.ENOTICE_ME_MSG_COMMENT, null, 0);

		initView();
		initLisener();

		initAdapter();
		initMenu();
	}

	private void initView() {
		mVmListVw = (CloudContentListView) findViewById(R.id.listViewTpl);

		tvTitle = (TextView) findViewById(R.id.tvTitleTitle);
		if (null != tvTitle)
			tvTitle.setText("评论我的");
	}

	private void initLisener() {
	}

	/**
	 * Only calls super, so each resume still refreshes the list through
	 * NoticeBaseActivity.refreshData.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initAdapter() {

		noticeHistory = new NoticeReps.NoticeHistory();
		noticeHistory.type = CommunityDefine.ENoticeType.NOTICE_COMMENT;

		adapter = new NoticeListVwAdapter(this, null);
		// The returned data source is stored in the inherited dataset field, which the base class
		// reads when deleting a row.
		dataset = mVmListVw.addDataSource(noticeHistory, new EmptyRespObj(
				Integer.valueOf(R.string.order_empty_notice_comment)), adapter, false);
		dataset.refresh();
	}

	@Override
	public void onClick(View v) {
	}
}
