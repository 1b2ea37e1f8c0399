/*
 * Adapts FePageDataset's layout-id-paged template data to the BaseDataSource list interface. It
 * reports the loaded count and returns items, loading the next page once the last loaded position
 * is requested. Each item's view type is its template's location id.
 */
package com.youku.pgc.qssk.datasource;

import com.youku.framework.base.datasource.BaseDataSource;
import com.youku.pgc.base.TmplDefine;
import com.youku.pgc.cloudapi.base.CloudServiceDataset;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class TempleteDataSource extends FePageDataset implements BaseDataSource {

	private Set<Integer> mResIdSet = new HashSet<Integer>();
	private int mMaxItemCount = 1;

	public TempleteDataSource(String pageName, CloudServiceDataset.DataSourceListener listener) {
		super(pageName, listener);
	}

	@Override
	public void initData(JSONArray array) {
		super.initData(array);
	}

	@Override
	protected boolean onItemAdd(int index, Object object) {
		return true;
	}

	@Override
	protected void onReset() {
		// The parent reset clears the layout-id cursor and the no-more flag before the local
		// fields are reset.
		super.onReset();
		mResIdSet.clear();
		mMaxItemCount = 1;
	}

	private int getResId(JSONObject object) {
		TmplDefine tmp = TmplDefine.getTempletByData(object);
		return tmp.locId;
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
		// With 10 items loaded, requesting position 9 starts the next page load before returning
		// the item.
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
		// Positions outside the loaded range return view type 0.
		if (position >= 0 && position < getData().size()) {
			TmplDefine tmp = TmplDefine
					.getTempletByData(getData().get(position));
			return tmp.locId;
		}else{
			return 0;
		}
	}

}
