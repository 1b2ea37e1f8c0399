/*
 * Lists the user's point history under a header row that shows the cached total from
 * LocalData.userInfo.growth. onCreate runs initView, which inflates the header and adds it to the
 * list view. It then runs initAdapter, which attaches a ListPointDetail data source and starts
 * loading. initView must come first because it sets the list view field that initAdapter uses.
 */
package com.youku.pgc.qssk.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.youku.framework.base.activity.BaseActivity;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.EmptyRespObj;
import com.youku.pgc.cloudapi.community.checkin.CheckInReqs;
import com.youku.pgc.qssk.LocalData;
import com.youku.pgc.qssk.adapter.PointDetailAdapter;
import com.youku.pgc.qssk.tpl.CloudContentListView;

public class CheckInScoreActivity extends BaseActivity {

	private TextView mTxtVwSumPoint;

	private CloudContentListView mListViewPointDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_in_list_activity);
		initView();
		initAdapter();
	}

	private void initAdapter() {
		CheckInReqs.ListPointDetail searchSearch = new CheckInReqs.ListPointDetail();

		// The ListPointDetail request is paired with an empty-state text and a PointDetailAdapter,
		// and refresh() starts the first load at once.
		mListViewPointDetail
				.addDataSource(
						searchSearch,
						new EmptyRespObj(R.string.order_empty_search),
						new PointDetailAdapter(this,null), false).refresh();
	}

	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("积分记录");

		View listHead = LayoutInflater.from(this).inflate(
				R.layout.item_point_head, null);

		mTxtVwSumPoint = (TextView) listHead.findViewById(R.id.txtVwSumPoint);

		mListViewPointDetail = (CloudContentListView) findViewById(R.id.listViewPointDetail);
		mListViewPointDetail.addHeaderView(listHead);

		// The total is shown only when positive, e.g. points 120 gives "120"; otherwise the header
		// keeps its layout text.
		if (LocalData.userInfo.growth != null && LocalData.userInfo.growth.points > 0) {
			mTxtVwSumPoint.setText(String.format("%d",
					LocalData.userInfo.growth.points));
		}
	}

}
