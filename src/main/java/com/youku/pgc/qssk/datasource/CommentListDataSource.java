/*
 * Pages through comments for one message from the community comment API, sorted in the order the
 * caller picks. An internal listener wraps the caller's listener. On each successful response it
 * copies the response's min and max ids into the request params, writes a "template" field into
 * each JSON comment based on its numeric type, and then forwards the response. changeSortMode and
 * onReset clear the id cursors, so the next request starts over.
 */
package com.youku.pgc.qssk.datasource;

import com.youku.framework.base.datasource.BaseDataSource;
import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.Log;
import com.youku.pgc.base.TmplDefine;
import com.youku.pgc.cloudapi.base.BaseResponse;
import com.youku.pgc.cloudapi.base.CloudServiceDataset;
import com.youku.pgc.cloudapi.base.Config;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.cloudcommunity.CommentJsonResponse;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListDataSource extends CloudServiceDataset implements BaseDataSource {
	private static final String TAG = CommentListDataSource.class.getSimpleName();
	// ----------------------------------------------------------------------
	// Comment type
	// ----------------------------------------------------------------------
	/** UNKNOWN comment */
	public static final int COMMENT_TYPE_UNKNOWN = 0;
	/** Text comment */
	public static final int COMMENT_TYPE_TEXT = 1;
	/** Teletext comment */
	public static final int COMMENT_TYPE_TELETEXT = 2;
	/** Voice comment */
	public static final int COMMENT_TYPE_VOLUME = 3;
	/** Video comment */
	public static final int COMMENT_TYPE_VIDEO = 4;
	
	/**
	 * Maps a comment type to the template resId stored in each comment's "template" field; a type
	 * not listed here gives null.
	 */
	public static final HashMap<Integer, String> TMPL_MAP = new HashMap<Integer, String>();
	static {
		TMPL_MAP.put(COMMENT_TYPE_UNKNOWN, "unknown");
		TMPL_MAP.put(COMMENT_TYPE_TEXT, TmplDefine.CommentTextItemView.resId);
		TMPL_MAP.put(COMMENT_TYPE_TELETEXT, TmplDefine.CommentTeletextItemView.resId);
		TMPL_MAP.put(COMMENT_TYPE_VOLUME, TmplDefine.CommentAudioItemView.resId);
		TMPL_MAP.put(COMMENT_TYPE_VIDEO, TmplDefine.CommentVideoItemView.resId);
	}
	
	// ----------------------------------------------------------------------
	// SORT_BY_TIME
	// ----------------------------------------------------------------------
	
	/** 按时间排序 */
	public static final int COMMENT_SORT_BY_CREATETIME = 0;
	
	/** 按时间按 rank 排序 */
	public static final int COMMENT_SORT_BY_WONDERFUL = 1;
	
	/** 按时间按 TOPIC 排序 */
	public static final int COMMENT_SORT_BY_TOPIC = 2;
	
	/** 按时间按 HOT 排序 */
	public static final int COMMENT_SORT_BY_HOT = 3;
	
	private Set<Integer> mResIdSet = new HashSet<Integer>();
	private int mMaxItemCount = 1;
	/**
	 * Sent as sort_by; it holds one of the COMMENT_SORT_BY constants.
	 */
	private int mSortMode = COMMENT_SORT_BY_CREATETIME;
	
	private DataSourceListener mListener;
	private int mPageLength = 20;
	/**
	 * These paging cursors are copied from the latest CommentJsonResponse and cleared by onReset.
	 */
	private String mMinId = "";
	private String mMaxId = "";
	/**
	 * The message whose comments are listed; it is set through changeSortMode.
	 */
	private String mMsgId = "";
	
	/**
	 * Constructor of CommentListDataSource.
	 * 
	 * @param listener
	 * 		Data listener, which {@link DataSourceListener#onLoadDataSuccess(String, BaseResponse)} 
	 * 		will be called back if it loads data from server successfully, otherwise it will 
	 * 		call back {@link DataSourceListener#onLoadDataFailed(String, DataSourceError)} if it is failed.
	 */
	public CommentListDataSource(DataSourceListener listener) {
		super();
		
		mListener = listener;
		// onReset already pushes params built from the current fields before the base URL and page
		// length are set.
		onReset();
		setBaseUrl(Config.COMMUNITY_API_IP, EApi.COMMENT_LIST);
		setExtParams(getExtParams());
		setPageLength(mPageLength);
		// The wrapper is installed as the parent's listener, so mListener can later be swapped
		// with setDatasourceListener without touching the parent.
		setListener(new DataSourceListener() {

			@Override
			public void onLoadDataFailed(String url, DataSourceError e) {
				if(mListener != null) {
					mListener.onLoadDataFailed(url, e);
				}
			}

			@Override
			public void onLoadDataSuccess(String url, BaseResponse response) {
				if(response instanceof CommentJsonResponse) {
					mMaxId = ((CommentJsonResponse) response).getMaxId();
					mMinId = ((CommentJsonResponse) response).getMinId();
					// Params are rebuilt at once so the next page request carries the new cursors.
					setExtParams(getExtParams());
					
					// Tag each comment with the template matching its type.
					Object data = response.getListData();
					// The assert only checks when assertions are enabled; otherwise the cast below
					// is what rejects a value that is not a list.
					assert(data instanceof List<?>);
					List<?> list = (List<?>) data;
					for(Object obj : list) {
						if(obj instanceof JSONObject) {
							JSONObject jobj = (JSONObject) obj;
							// COMMENT_TYPE_UNKNOWN is the default; for example, type 3 gets the
							// audio item view's resId as its template.
							int type = JSONUtils.getInt(jobj, "type", COMMENT_TYPE_UNKNOWN);
							try {
								jobj.put("template", TMPL_MAP.get(type));
							} catch (JSONException e) {
								// A failed put is logged, and the loop goes on with the next
								// comment.
								Log.e(TAG, e.getMessage());
							}
						}
					}
				}
				
				// Forwarded for every successful response, including ones that are not
				// CommentJsonResponse.
				if(mListener != null) {
					mListener.onLoadDataSuccess(url, response);
				}
			}
		});
	}
	
	public void setDatasourceListener(DataSourceListener listener) {
		mListener = listener;
	}
	
	/**
	 * Switches the message and sort order, clears the cursors through onReset and reloads.
	 */
	public void changeSortMode(String msgId, int sortMode) {
		mMsgId = msgId;
		mSortMode = sortMode;
		
		onReset();
		setExtParams(getExtParams());
		
		refresh();
	}
	
	/**
	 * Builds a fresh map from the current fields on each call, and with_reply is always sent as 1.
	 */
	private HashMap<String, Object> getExtParams() {
		HashMap<String, Object> extParams = new HashMap<String, Object>();
		extParams.put("msg_id", mMsgId);
		extParams.put("with_reply", 1);
		extParams.put("sort_by", mSortMode);
		extParams.put("min_id", mMinId);
		extParams.put("max_id", mMaxId);
		return extParams;
	}
	
	/**
	 * Gives the CommentJsonResponse type that the wrapping listener checks for.
	 */
	@Override
	protected BaseResponse createResponse(JSONObject obj) {
		return new CommentJsonResponse(obj);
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
		// Clearing both cursors before params are rebuilt keeps the previous list's min_id and
		// max_id out of the next request.
		mResIdSet.clear();
		mMaxItemCount = 1;
		mMinId = "";
		mMaxId = "";
		setExtParams(getExtParams());
	}
	
	private int getResId(JSONObject json) {
		TmplDefine tmp = TmplDefine.getTempletByData(json);
		return tmp.locId;
	}

	@Override
	protected boolean hasMore() {
		return true;
	}

	@Override
	public int getCount() {
		return getData().size();
	}

	// Get view type count.
	@Override
	public int getViewTypeCount() {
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
			// Reading the second-to-last position or later starts loading the next page before the
			// item is returned.
			if(position >= getData().size() - 1){
				loadMoreData();
			} 
			return getData().get(position);
		}
	}

}
