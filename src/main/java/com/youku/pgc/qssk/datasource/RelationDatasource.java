/*
 * Friend-list data source that picks, on every refresh or load-more, between the server and the
 * local relation cache. loadFromServer makes that choice. Cache reads query RelationMgr with the
 * request's type ordinal, id bounds and count, and report the result to the listener. They then
 * advance the request with onPageNext so the next cache read continues from there.
 */
package com.youku.pgc.qssk.datasource;

import android.text.TextUtils;

import com.youku.pgc.cache.RelationMgr;
import com.youku.pgc.cache.UserCacheMgr;
import com.youku.pgc.cloudapi.base.BaseReq;
import com.youku.pgc.cloudapi.base.CloudApiDataset;
import com.youku.pgc.cloudapi.base.Config;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.community.CommunityResps;
import com.youku.pgc.cloudapi.community.relation.RelationReqs;
import com.youku.pgc.qssk.Application;
import com.youku.pgc.qssk.user.User;

import java.util.List;

//数据源: 好友数据源
public class RelationDatasource extends CloudApiDataSource {
	private static final String TAG = RelationDatasource.class.getSimpleName();

	public RelationDatasource(CloudApiDataset.DataSourceListener listener, BaseReq param,
			boolean isNeedLogin) {
		super(listener, param, isNeedLogin);
		setmEmpty(null);
	}

	@Override
	public void refresh() {
		if (loadFromServer()) {

			super.refresh();
		} else {
			loadCache(true);
		}
	}

	@Override
	public void refresh(boolean setNull) {
		if (loadFromServer()) {
			super.refresh(setNull);
		} else {
			loadCache(setNull);
		}
	}

	/**
	 * 从本地加载 ， 不需要登录
	 *
	 * @param setNull
	 *            是否重刷
	 */
	public void loadCache(boolean setNull) {
		if (!UserCacheMgr.isInited()) {
			UserCacheMgr.init(Application.getInstance());
		}
		// mParam must be a RelationReqs.Friends, since this cast fails for any other request type.
		RelationReqs.Friends req = (RelationReqs.Friends) mParam;
		if (setNull) {
			// On a full reload, the request's paging and the list are both reset before the cache
			// is queried.
			req.onReset();
			mListData.clear();
		}

		List<CommunityResps.RelationUser> rUsers = RelationMgr.list(req.type.ordinal(),
				req.min_sid, req.max_sid, req.count);
		if (rUsers != null) {
			if (setNull) {
				mListData.clear();
			}
			mListData.addAll(rUsers);
			// No network call was made, so success is reported with a null url. It is reported
			// before onPageNext moves the request on.
			l.onLoadDataSuccess(null);
			req.onPageNext(rUsers);
		} else {
			// Only a null cache result is reported as NODATA; an empty list still counts as
			// success.
			l.onLoadDataFailed(null, CloudApiDataset.DataSourceError.NODATA);
		}
	}

	/**
	 * @return 是否从服务器加载
	 */
	private boolean loadFromServer() {
		// With friend caching switched off, every load goes to the server.
		if (!Config.isCacheFriends) {
			return true;
		}
		RelationReqs.Friends req = (RelationReqs.Friends) mParam;
		// && binds tighter than ||. The server is used for the followers API, or when uid is
		// non-empty and differs from the current user's id. An empty uid with the friends API
		// reads the cache.
		if (req.mApi.ordinal() == EApi.RELATION_FOLLOWERS.ordinal()
				|| !TextUtils.isEmpty(req.uid) && !User.getUserId().equals(req.uid)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean loadMoreData() {
		if (loadFromServer()) {
			return super.loadMoreData();
		} else {
			loadCache(false);
			// Cache loads always report true to the caller, whatever the cache returned.
			return true;
		}
	}
}
