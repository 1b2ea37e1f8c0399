/*
 * Lists the app's system notifications, fetched from the upgrade history service for this package.
 * initUI builds a QuickAdapter over mNoList. The request callback in initData appends to that same
 * list and refreshes the adapter, so initUI has to run first. Tapping a row opens its detail
 * screen.
 */
package com.youku.pgc.qssk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.framework.base.activity.BaseActivity;
import com.youku.framework.base.adapter.BaseAdapterHelper;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.BaseRespArray;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.upgrade.UpgradeReqs;
import com.youku.pgc.cloudapi.upgrade.UpgradeResps;
import com.youku.framework.base.adapter.QuickAdapter;
import com.youku.pgc.qssk.domain.NotificationInfo;

import java.util.ArrayList;
import java.util.List;

public class SysNotificationActivity extends BaseActivity {
	private ListView mListViewNotification;
	/**
	 * Shared with the adapter: new items are added in place, so the adapter sees them without
	 * being rebuilt.
	 */
	private List<NotificationInfo> mNoList = new ArrayList<NotificationInfo>();
	private QuickAdapter<NotificationInfo> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sysnotification);
		initUI();
		initData();
	}

	private void initData() {
		UpgradeReqs.History reqHistory = new UpgradeReqs.History();
		// The history is requested for this app's own package name.
		reqHistory.package_name = getPackageName();
		CloudApi.sendReq(reqHistory, new BaseListener() {

			@Override
			public void onSuccess() {
				super.onSuccess();
			}

			@Override
			public void onFailed(ErrorCode retCode) {
				super.onFailed(retCode);
			}

			@Override
			public ErrorCode OnRespData(final JsonResponse jsonResponse) {
				// A failed call or a non-array body leaves the list empty.
				if (!ErrorCode.isSuccess(jsonResponse.mErrorCode)) {
					return jsonResponse.mErrorCode;
				}

				if (!(jsonResponse.mResq instanceof BaseRespArray)) {
					return jsonResponse.mErrorCode;
				}

				BaseRespArray resp = (BaseRespArray) jsonResponse.mResq;
				// Keeps only UpgradeResps.Latest entries. For example, an array of 3 with one
				// entry of another type yields 2 rows, in server order.
				for (int i = 0; i < resp.values().size(); i++) {
					if (!(resp.values().get(i) instanceof UpgradeResps.Latest)) {
						continue;
					}
					UpgradeResps.Latest upLatest = (UpgradeResps.Latest) resp
							.values().get(i);
					mNoList.add(new NotificationInfo(upLatest));
				}
				// Refreshes once after the whole batch is added, not per row.
				mAdapter.notifyDataSetChanged();
				return jsonResponse.mErrorCode;
			}

		});
	}

	private void initUI() {
		((TextView) findViewById(R.id.tvTitle)).setText("系统通知");
		mListViewNotification = (ListView) findViewById(R.id.listview_notification);
		mAdapter = new QuickAdapter<NotificationInfo>(this,
				R.layout.notification_item, mNoList) {

			@Override
			protected void setListener(BaseAdapterHelper helper) {
			}

			@Override
			protected void convert(final BaseAdapterHelper helper,
					final NotificationInfo item) {
				helper.setText(R.id.tvNotificationName, item.noTitle);
				helper.setText(R.id.tvNotificationTime, item.noTime);
				helper.setOnClickListener(R.id.relativeSysNotification,new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Rows without a raw object ignore taps, since the detail screen is opened
						// from that object.
						if(item.rawObj != null)
							SysNotificationDetailActivity.openActivity(SysNotificationActivity.this, item.rawObj);
					}
				});
			}
		};
		mListViewNotification.setAdapter(mAdapter);
	}
	
	
}
