/*
 * List data source over a CloudServiceDataset page request, with each item's view type taken from
 * the TmplDefine template matched to its data. Reading an item at or past the second-to-last
 * position triggers loadMoreData, so walking an adapter to the end pulls in the next page.
 */
package com.youku.pgc.qssk.datasource;

import com.youku.framework.base.datasource.BaseDataSource;
import com.youku.pgc.base.TmplDefine;
import com.youku.pgc.cloudapi.base.CloudServiceDataset;
import com.youku.pgc.cloudapi.base.EApi;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentDataSource extends CloudServiceDataset implements BaseDataSource {
	
	private Set<Integer> mResIdSet = new HashSet<Integer>();
	private int mMaxItemCount = 1;
	
	public CommentDataSource(String baseUrl, EApi api, Map<String, Object> extParams, int pageLength,
			DataSourceListener listener) {
		super(baseUrl, api, extParams, pageLength, listener);
	}

	@Override
	public void initData(JSONArray json) {
		super.initData(json);
	}

	@Override
	protected boolean onItemAdd(int index, Object object) {
		return true;
	}

	@Override
	protected void onReset() {
		mResIdSet.clear();
		mMaxItemCount = 1;
	}
	
	private int getResId(JSONObject json) {
		TmplDefine tmp = TmplDefine.getTempletByData(json);
		return tmp.locId;
	}

	@Override
	public int getCount() {
		return getData().size();
	}

	// Get view type count.
	@Override
	public int getViewTypeCount() {
		// The count comes from TmplDefine rather than from the loaded data, so it stays the same
		// across pages.
		return TmplDefine.getMaxId();
	}

	@Override
	public int getItemViewType(int position) {
		int v = 0;
		if(position < 0 || position > getData().size())
			return v;
		Object obj = getData().get(position);
		TmplDefine tmp = TmplDefine.getTempletByData(obj);
		return tmp.locId;
	}

	@Override
	public Object getItem(int position) {
		if(position < 0) {
			return null;
		} else {
			// With 10 loaded items, reading position 8 or 9 starts loading the next page; the
			// returned item still comes from the list already loaded.
			if(position >= getData().size() - 1){
				loadMoreData();
			} 
			return getData().get(position);
		}
	}

}
