/*
 * Loads a named page of template data from the community API, paging by layout id rather than by
 * offset. The constructor wraps the caller's listener. On each TmplJsonResponse the wrapper
 * records the last layout id and two time values, then forwards the callback. getNextPageValue
 * returns that layout id as the cursor for the next request. A NOMORE_DATA_ERROR failure turns
 * hasMore off until onReset restores it.
 */
package com.youku.pgc.qssk.datasource;

import com.youku.pgc.cloudapi.base.BaseResponse;
import com.youku.pgc.cloudapi.base.CloudServiceDataset;
import com.youku.pgc.cloudapi.base.Config;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.cloudcommunity.TmplJsonResponse;

import java.util.HashMap;

import org.json.JSONObject;

public class FePageDataset extends CloudServiceDataset {

	/**
	 * The paging cursor. It is empty before the first successful response and again after onReset.
	 */
	private String mLastLayoutId = "";

	private boolean mHasMore = true;

	private String mDisTime = "";
	private String mCreateTime = "";
	private DataSourceListener mListener;

	public FePageDataset(String pageName, DataSourceListener listener) {
		setBaseUrl(Config.COMMUNITY_API_IP, EApi.CMS_FE_PAGE_DATA);
		HashMap<String, Object> mapParams = new HashMap<>();
		mapParams.put("name", pageName);
		setExtParams(mapParams);

		mListener = listener;

		// The wrapper has to capture response state before the caller sees the callback, so that a
		// load-more issued from the caller's handler already uses the new cursor.
		setListener(new DataSourceListener() {

			@Override
			public void onLoadDataSuccess(String baseUrl,
					BaseResponse response) {
				if (response instanceof TmplJsonResponse) {
					mLastLayoutId = ((TmplJsonResponse) response).getLayoutId();
					mDisTime = ((TmplJsonResponse) response).getmDiscTime();
					mCreateTime = ((TmplJsonResponse) response)
							.getmCreateTime();
				}
				if (mListener != null) {
					mListener.onLoadDataSuccess(baseUrl, response);
				}
			}

			@Override
			public void onLoadDataFailed(String baseUrl,
					DataSourceError error) {
				// Only this error ends paging; other failures leave hasMore true, so later loads
				// are still attempted.
				if (error == DataSourceError.NOMORE_DATA_ERROR) {
					mHasMore = false;
				}
				if (mListener != null) {
					mListener.onLoadDataFailed(baseUrl, error);
				}
			}
		});

		// The page name is set to max_layout_id, which pairs with the layout id that
		// getNextPageValue returns.
		setPageName("max_layout_id");
	}

	@Override
	protected BaseResponse createResponse(JSONObject response) {
		return new TmplJsonResponse(response);
	}

	@Override
	protected String getNextPageValue() {
		return mLastLayoutId;
	}

	@Override
	protected void onReset() {
		mLastLayoutId = "";
		mHasMore = true;
	}

	@Override
	protected boolean hasMore() {
		return mHasMore;
	}
}
