/*
 * Shows the user's favorites and lets a long-press menu cancel one. onCreate marks the favorite
 * notice as read, binds the list view and registers a favorite-list data source with
 * FavoriteListVwAdapter. The list reloads on each resume. Cancelling sends a request and drops the
 * row locally only after the server confirms. The content-delete receiver registered in
 * initAdapter is unregistered in onDestroy.
 */
package com.youku.pgc.qssk.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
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
import com.youku.pgc.cloudapi.EmptyRespObj;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.community.favorite.FavoriteReqs;
import com.youku.pgc.cloudapi.community.favorite.FavoriteResps;
import com.youku.pgc.notice.ENoticeType;
import com.youku.pgc.notice.NoticeMgr;
import com.youku.pgc.qssk.adapter.FavoriteListVwAdapter;
import com.youku.pgc.qssk.datasource.CloudApiDataSource;
import com.youku.pgc.qssk.tpl.CloudContentListView;

/**
 * 我的收藏
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FavoriteActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "FavoriteActivity";

	private CloudContentListView mVmListVw;
	CloudApiDataSource dataset = null;
	BaseAdapter adapter = null;
	FavoriteReqs.FavoriteList favoriteList;
	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_favorite);
		// 收藏设为已读
		NoticeMgr.setNoticeNum(ENoticeType.ENOTICE_ME_FAVORITE, null, 0);

		initView();

		initLisener();

		initAdapter();

	}

	private void initView() {

		mVmListVw = (CloudContentListView) findViewById(R.id.listViewTpl);

		tvTitle = (TextView) findViewById(R.id.tvTitleTitle);
		if (tvTitle != null) {
			tvTitle.setText("我的收藏");
		}

	}

	private void initLisener() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the foreground, so favorites changed on other screens show up
		// here.
		refreshData();

	}

	public void refreshData() {
		if (mVmListVw != null) {
			mVmListVw.onRefresh();
		}
	}

	private void initAdapter() {
		favoriteList = new FavoriteReqs.FavoriteList();
		adapter = new FavoriteListVwAdapter(this, null);
		// The empty-response object carries the string resource id of the text shown when there
		// are no favorites.
		dataset = mVmListVw.addDataSource(favoriteList, new EmptyRespObj(
				Integer.valueOf(R.string.order_empty_notice_favorite)), adapter,false);

		// A long-press on a list row builds its menu through this activity's onCreateContextMenu,
		// which adds the delete entry.
		mVmListVw.setOnCreateContextMenuListener(this);
		// Paired with unregisterContentDeleteReceiver in onDestroy.
		mVmListVw.registerContentDeleteReceiver(this);
		dataset.refresh();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		getMenuInflater().inflate(R.menu.menu_long_click_del, menu);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// The menu comes from the list view, so its info is an AdapterContextMenuInfo holding the
		// pressed row's position.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		case R.id.menu_del:

			doFavoriteCanle(info);
			break;
		default:
			break;
		}
		// Returns true for every item, so the selection never passes on to other handlers.
		return true;
	}

	protected void doFavoriteCanle(final AdapterView.AdapterContextMenuInfo info) {
		FavoriteReqs.FavoriteCancle favoriteCancle = new FavoriteReqs.FavoriteCancle();
		// The list position is one ahead of the data index: row position 1 maps to data element 0.
		final FavoriteResps.FavoriteResp favoriteResp = (FavoriteResps.FavoriteResp) dataset
				.getData().get(info.position - 1);
		// The favorite's type and content id identify what the cancel request removes on the
		// server.
		favoriteCancle.type = favoriteResp.type;
		favoriteCancle.oid = favoriteResp.content_id;
		CloudApi.sendReq(favoriteCancle, new BaseListener() {

			@Override
			public void onSuccess() {
				ToastUtils.show(FavoriteActivity.this, "取消收藏成功");
				// The row is removed locally only after the server confirms, using the item
				// captured when the menu opened. On failure the list stays as it was.
				dataset.getData().remove(favoriteResp);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed(ErrorCode retCode) {
				ToastUtils.show(FavoriteActivity.this, "取消收藏失败");
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that initAdapter registered, after the superclass teardown.
		mVmListVw.unregisterContentDeleteReceiver(this);
	}

}
