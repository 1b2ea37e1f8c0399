/*
 * Wraps a CloudApiDataset request as a list data source that exposes the loaded BaseRespObj items
 * by position and view type. When it is built without request params, it never calls the parent
 * loaders. Instead, refresh and load-more report success with null straight to the listener held
 * in l.
 */
package com.youku.pgc.qssk.datasource;

import com.youku.framework.base.datasource.BaseDataSource;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.EmptyRespObj;
import com.youku.pgc.cloudapi.base.BaseReq;
import com.youku.pgc.cloudapi.base.BaseRespObj;
import com.youku.pgc.cloudapi.base.CloudApiDataset;

public class CloudApiDataSource extends CloudApiDataset implements BaseDataSource {

	String TAG = CloudApiDataSource.class.getSimpleName();
	
	boolean isNoParam = false;
	
	/**
	 * This is kept here so the no-params branches can call the listener directly, and setListener
	 * keeps it in step with the parent's listener.
	 */
	DataSourceListener l; 
	
	public CloudApiDataSource(DataSourceListener listener, BaseReq params, EmptyRespObj emptyViewParams, boolean isNeedLogin) {
		super(listener, params);
		
		mEmpty = emptyViewParams;
		l = listener;

		if (params == null){
			isNoParam = true;
		}
		
		setIsNeedLogin(isNeedLogin);
	}
	
	public CloudApiDataSource(DataSourceListener listener, BaseReq params, boolean isNeedLogin) {
		this(listener,params,new EmptyRespObj(R.string.order_empty_notice), isNeedLogin); 
	}
	
	@Override
	public void setListener(DataSourceListener mListener) {
		super.setListener(mListener);
		l = mListener;
	}

	
	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		// An out-of-range position gives null instead of throwing.
		if(position < 0 || position > mListData.size() - 1 ){
			return null;
		}
		return (BaseRespObj) mListData.get(position);
	}

	@Override
	public int getViewTypeCount() {
		return 14;
	}

	@Override
	public int getItemViewType(int position) {
		// Requires a valid position; the view type is read from the item itself.
		return mListData.get(position).getViewType();
	}

	@Override
	public void refresh() {
		if (!isNoParam){
			super.refresh();
		}else {
			l.onLoadDataSuccess(null);
		}
		
	}

	@Override
	public void refresh(boolean cleanOldData) {
		if (!isNoParam){
			super.refresh(cleanOldData);
		}else{
			l.onLoadDataSuccess(null);
		}
		
		
	}

	@Override
	public boolean loadMoreData() {
		if (!isNoParam){
			return super.loadMoreData();
		}else {
			l.onLoadDataSuccess(null);
		}
		
		// Also reached after the no-params branch, so callers are told no more data was loaded.
		return false;
	}
	
}
