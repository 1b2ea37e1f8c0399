/*
 * Shared base for notice list screens. Subclasses assign mVmListVw, dataset and adapter in
 * onCreate and then call initMenu. Every resume reloads the list through the CloudContentListView.
 * Long-pressing a row shows a menu whose delete item sends a NoticeDel request for that row and
 * drops it from the data on success.
 */
package com.youku.pgc.qssk.activity;

import android.annotation.TargetApi;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.youku.framework.base.activity.BaseActivity;
import com.youku.framework.utils.ToastUtils;
import com.youku.pgc.R;
import com.youku.pgc.base.BaseAdapter;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.community.notice.NoticeReps;
import com.youku.pgc.cloudapi.community.notice.NoticeResps;
import com.youku.pgc.qssk.datasource.CloudApiDataSource;
import com.youku.pgc.qssk.tpl.CloudContentListView;

@TargetApi(11)
public abstract class NoticeBaseActivity extends BaseActivity {

	private static final String TAG = "NoticeBaseActivity";

	protected TextView tvTitle;

	protected CloudApiDataSource dataset = null;
	protected BaseAdapter adapter = null;
	protected CloudContentListView mVmListVw;

	@Override
	protected void onResume() {
		super.onResume();
		refreshData();
	}

	public void refreshData() {
		if (null != mVmListVw) {
			mVmListVw.onRefresh();
		}
	}

	/**
	 * Does nothing while mVmListVw is null, so it must run after the subclass has found the list
	 * view; the receiver registered here is released in onDestroy.
	 */
	protected void initMenu() {
		if (null != mVmListVw) {
			mVmListVw.setOnCreateContextMenuListener(this);
			mVmListVw.registerContentDeleteReceiver(this);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		getMenuInflater().inflate(R.menu.menu_long_click_del, menu);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case R.id.menu_del:
			doNoticeDel(info);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * info.position is one ahead of the data index, so position 1 deletes item 0; the cast
	 * requires that row to be a NoticeHistoryResp.
	 */
	protected void doNoticeDel(final AdapterView.AdapterContextMenuInfo info) {
		NoticeReps.NoticeDel noticeDel = new NoticeReps.NoticeDel();
		final NoticeResps.NoticeHistoryResp noticeHistoryResp = (NoticeResps.NoticeHistoryResp) dataset
				.getData().get(info.position - 1);
		noticeDel.nid_array.put(noticeHistoryResp.id);
		CloudApi.sendReq(noticeDel, new BaseListener() {
			@Override
			public void onFailed(ErrorCode retCode) {
				ToastUtils.show(NoticeBaseActivity.this, "删除失败");
			}

			@Override
			public void onSuccess() {
				ToastUtils.show(NoticeBaseActivity.this, "删除成功");
				// The row is removed only after the server confirms, using the item captured
				// when the menu opened.
				dataset.getData().remove(noticeHistoryResp);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != mVmListVw) {
			mVmListVw.unregisterContentDeleteReceiver(this);
		}
	}
}
