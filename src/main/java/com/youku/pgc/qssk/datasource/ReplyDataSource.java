/*
 * Pages through replies to one comment using min and max id cursors. The constructor installs a
 * listener wrapper that stores both cursors from each CommentJsonResponse. The wrapper then
 * rebuilds the extra parameters, so the next request carries cmt_id, min_id and max_id. onReset
 * empties the cursors and rebuilds the parameters. The class also adapts the loaded data to the
 * BaseDataSource list interface, loading more when the last loaded position is requested.
 */
package com.youku.pgc.qssk.datasource;

import com.youku.framework.base.datasource.BaseDataSource;
import com.youku.pgc.base.TmplDefine;
import com.youku.pgc.cloudapi.base.BaseResponse;
import com.youku.pgc.cloudapi.base.CloudServiceDataset;
import com.youku.pgc.cloudapi.base.Config;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.cloudcommunity.CommentJsonResponse;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 二级评论
 */
public class ReplyDataSource extends CloudServiceDataset implements
		BaseDataSource {

	private Set<Integer> mResIdSet = new HashSet<Integer>();
	private int mMaxItemCount = 1;
	private int mPageLength = 20;

	/**
	 * Paging cursors from the latest response; an empty string means none has been received yet.
	 */
	private String mMinId = "";
	private String mMaxId = "";
	private String mCommentId = "";
	private DataSourceListener mListener;

	public ReplyDataSource(String commentId, DataSourceListener listener) {
		// onReset runs before mCommentId is assigned, so the parameters it sets carry an empty
		// cmt_id.
		onReset();
		mListener = listener;
		mCommentId = commentId;
		setBaseUrl(Config.COMMUNITY_API_IP, EApi.COMMENT_LIST_REPLY);
		// Parameters are rebuilt here because mCommentId is now set.
		setExtParams(getExtParams());
		setPageLength(mPageLength);
		setListener(new DataSourceListener() {

			@Override
			public void onLoadDataSuccess(String baseUrl,
					BaseResponse response) {
				if (response instanceof CommentJsonResponse) {
					mMaxId = ((CommentJsonResponse) response).getMaxId();
					mMinId = ((CommentJsonResponse) response).getMinId();
					// Without this rebuild, the next request would still send the previous min_id
					// and max_id.
					setExtParams(getExtParams());
				}
				if (mListener != null) {
					mListener.onLoadDataSuccess(baseUrl, response);
				}
			}

			@Override
			public void onLoadDataFailed(String baseUrl,
					DataSourceError error) {
				if (mListener != null) {
					mListener.onLoadDataFailed(baseUrl, error);
				}
			}
		});
	}

	@Override
	protected BaseResponse createResponse(JSONObject response) {
		return new CommentJsonResponse(response);
	}

	@Override
	public void initData(JSONArray array) {
		super.initData(array);
	}

	/**
	 * A fresh map is built on each call, so it reflects the field values at that moment.
	 */
	private HashMap<String, Object> getExtParams() {
		HashMap<String, Object> extParams = new HashMap<String, Object>();
		extParams.put("cmt_id", mCommentId);
		extParams.put("min_id", mMinId);
		extParams.put("max_id", mMaxId);
		return extParams;
	}

	@Override
	protected void onReset() {
		mResIdSet.clear();
		mMaxItemCount = 1;
		mMinId = "";
		mMaxId = "";
		// The parameters are rebuilt so that the next load sends empty cursors for the same
		// comment.
		setExtParams(getExtParams());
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
		// Requesting the last loaded position or beyond starts loading the next page. With 20
		// replies loaded, position 19 triggers it.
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
		// Out-of-range positions map to view type 0.
		if (position >= 0 && position < getData().size()) {
			TmplDefine tmp = TmplDefine
					.getTempletByData(getData().get(position));
			return tmp.locId;
		} else {
			return 0;
		}
	}

}
