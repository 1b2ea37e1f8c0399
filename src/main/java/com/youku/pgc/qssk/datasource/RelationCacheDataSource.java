/*
 * Behaves like CloudApiDataSource but also mirrors every appended page into RelationMgr. After the
 * base class adds the items, each RelationUser among them is collected and passed to
 * RelationMgr.addAll.
 */
package com.youku.pgc.qssk.datasource;

import com.youku.pgc.cache.RelationMgr;
import com.youku.pgc.cloudapi.base.BaseReq;
import com.youku.pgc.cloudapi.base.BaseRespObj;
import com.youku.pgc.cloudapi.base.CloudApiDataset;
import com.youku.pgc.cloudapi.community.CommunityResps;

import java.util.LinkedList;
import java.util.List;

public class RelationCacheDataSource extends CloudApiDataSource {

	private static final String TAG = RelationCacheDataSource.class
			.getSimpleName();

	public RelationCacheDataSource(CloudApiDataset.DataSourceListener listener,
			BaseReq param, boolean isNeedLogin) {
		super(listener, param, isNeedLogin);
	}

	@Override
	public void refresh(boolean setNull) {
		super.refresh(setNull);
	}

	@Override
	protected void addItemAll(List<? extends BaseRespObj> array) {
		// A null page is ignored entirely, so neither the list nor the relation cache changes.
		if (array != null) {
			super.addItemAll(array);
			List<CommunityResps.RelationUser> rUsers = new LinkedList<>();
			for (BaseRespObj ele : array) {
				if (ele instanceof CommunityResps.RelationUser) {
					rUsers.add((CommunityResps.RelationUser) ele);
				}
			}
			RelationMgr.addAll(rUsers);
		}
	}
}
