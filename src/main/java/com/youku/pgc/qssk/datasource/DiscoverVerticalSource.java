/*
 * Serves a paged list of items for one module id from a community API endpoint, 30 items per page,
 * and adapts it to the BaseDataSource list interface. Item lookups near the end of the loaded data
 * trigger the next page, and each item's view type is its template's location id.
 */
package com.youku.pgc.qssk.datasource;

import com.youku.framework.base.datasource.BaseDataSource;
import com.youku.pgc.base.TmplDefine;
import com.youku.pgc.cloudapi.base.CloudServiceDataset;
import com.youku.pgc.cloudapi.base.Config;
import com.youku.pgc.cloudapi.base.EApi;

import java.util.HashMap;

public class DiscoverVerticalSource extends CloudServiceDataset implements BaseDataSource{
	public DiscoverVerticalSource(String modId, DataSourceListener listener){
		HashMap<String, Object> params = new HashMap<>();
		params.put("modid", modId);
		setBaseUrl(Config.COMMUNITY_API_IP, EApi.CMS_FE_LIST_ITEM);
		setExtParams(params);
		setPageLength(30);
		setListener(listener);
	}
	@Override
	public int getCount() {
		return getData().size();
	}

	@Override
	public Object getItem(int position) {
		if (position < 0) {
			return null;
		}
		// The last loaded position or any later one requests the next page first. With 30 items
		// loaded, asking for position 29 calls loadMoreData before returning that item.
		if (position >= getData().size() - 1) {
			loadMoreData();
		}
		return getData().get(position);
	}

	@Override
	public int getViewTypeCount() {
		return TmplDefine.getMaxId();
	}

	@Override
	public int getItemViewType(int position) {
		// Positions outside the loaded range get view type 0 and skip the template lookup.
		if (position >= 0 && position < getData().size()) {
			TmplDefine tmp = TmplDefine
					.getTempletByData(getData().get(position));
			return tmp.locId;
		}else{
			return 0;
		}
	}
}
