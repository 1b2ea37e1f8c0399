/*
 * Pages through a JSON list at a base URL, posting page and count fields plus extra fields through
 * CloudApi.sendMap. Each page's items are appended to a LinkedList. mTotal starts at -1, meaning
 * unknown, and hasMore compares it with the row count, while mPage rises by one after each handled
 * page. loadMoreData sends one request at a time under the mIsLoading guard, and processResponse
 * clears the flags and reports to the listener. Subclasses can change parsing, paging and item
 * filtering through createResponse, setNextPageValue and onItemAdd.
 */
package com.youku.pgc.cloudapi.base;

import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.Log;
import com.youku.pgc.cache.CacheConfig;
import com.youku.pgc.cloudapi.CloudApi;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudServiceDataset {

	public static enum DataSourceError {
		SUCCESS,
		NODATA,
		LOAD_DATA_ERROR,
		NOMORE_DATA_ERROR
	}

	public static interface DataSourceListener {
		/**
		 * 数据已经加载的错误通知
		 * @param baseUrl
		 * @param dataError
		 */
		public void onLoadDataFailed(String baseUrl, DataSourceError dataError);

		/**
		 * 数据已经加载成功的通知
		 * @param baseUrl
		 * @param respObject
		 */
		public void onLoadDataSuccess(String baseUrl, BaseResponse respObject);
	};

	private List<Object> mListData = new LinkedList<Object>();

	private CacheConfig cache = null;
	
	/**
	 * A value of -1 means the total is not known yet, which makes hasMore true.
	 */
	private int mTotal = -1;

	private int mPage = 1;

	private String mPageName = "page";
	
	private String mPageLengthName = "count";
	
	private String mTotalName = "total";

	private boolean mIsLoading = false;

	private boolean mIsRefresh = false;

	/**
	 * Extra form fields; when this map is null only the paging fields are sent, and addParam and
	 * removeParam do nothing.
	 */
	private Map<String, Object> mExtParams = new HashMap<String, Object>();

	private boolean mLoadMoreEnable = true;
	private boolean mDisplayTime = false;
	private String mCreateTime = "";
	
	private String mBaseUrl = null;

	private EApi api;
	/**
	 * 数据分页参数长度，支持修改
	 */
	private int mPageLength;

	private DataSourceListener mListener;

	public CloudServiceDataset() {

	}

	public CloudServiceDataset(String baseUrl, EApi api, Map<String, Object> extParams, int pageLength,
			DataSourceListener listener) {
		mBaseUrl = baseUrl;
		mExtParams = extParams;
		mPageLength = pageLength;
		mListener = listener;
		this.api = api;
	}
	
	public void setLoadMoreEnable(boolean enable) {
		mLoadMoreEnable = enable;
	}
	
	public List<Object> getData() {
		return mListData;
	}

	public int addItem(Object value) {
		return addItem(mListData.size(), value);
	}
	
	/**
	 * Returns the index used, or -1 for a null value or a negative index; an index past the end
	 * makes LinkedList throw.
	 */
	public int addItem(int index, Object value) {
		if(value == null || index < 0) {
			return -1;
		}

		mListData.add(index, value);
		
		return index;
	}
	
	/**
	 * Replaces the current rows with the given data after a reset, which also restarts paging at
	 * page 1.
	 */
	public void initData(JSONArray jsonArray) {
		if (jsonArray != null) {
			reset();
			List list = JSONUtils.jsonArrayToList(jsonArray);
			addItemAll(list);
		}
	}
	
	public void initData(List list) {
		if (list != null) {
			reset();
			addItemAll(list);
		}
	}

	public CloudServiceDataset setBaseUrl(String baseUrl, EApi api) {
		mBaseUrl = baseUrl;
		this.api = api;
		return this;
	}

	public CloudServiceDataset setExtParams(Map<String, Object> extParams) {
		mExtParams = extParams;
		return this;
	}
	
	public CloudServiceDataset setPageLength(int pageLength) {
		mPageLength = pageLength;
		return this;
	}

	public CloudServiceDataset setListener(DataSourceListener listener) {
		mListener = listener;
		return this;
	}

	public void loadData() {
        loadMoreData();
	}
	
	private Map<String, String> getPostParams() {
		Map<String, String> params = new HashMap<String, String>();
		if(mExtParams != null) {
			for (Map.Entry<String, Object> entry : mExtParams.entrySet()) {
				
				params.put(entry.getKey().toString(), entry.getValue().toString());
			}
		}
		// The paging fields are put last, so they win over an extra field with the same name.
		params.put(mPageName, getNextPageValue());
		params.put(mPageLengthName, String.valueOf(mPageLength));

		return params;
	}

 	public void loadMoreData() {
		if(mIsLoading || mBaseUrl == null) {
			return;
		}
 		if(!mLoadMoreEnable){
 			return;
 		}

		// When paging is turned off or a load is running, nothing is sent and no callback runs;
		// when no more pages remain, NOMORE_DATA_ERROR is reported instead.
		if(mIsRefresh || hasMore()) {

			mIsLoading = true;

			CloudApi.sendMap(mBaseUrl, api, getPostParams(), cache, new BaseListener() {
				@Override
				public ErrorCode OnRespData(JsonResponse resp) {
					// Cache answers are not applied here; only a network answer is handed to
					// processResponse.
					if (resp.mIsFromCache) {
						return resp.mErrorCode;
					}
					processResponse(resp.mJsonResponse);
					return resp.mErrorCode;
				}

				@Override
				public void onFailed(ErrorCode retCode) {
					// A failure other than no-data goes through processResponse with an empty
					// object, so the usual flag clearing and callbacks still run.
					if(!ErrorCode.isNoData(retCode)) {
						processResponse(new JSONObject());
					} else {
						mIsRefresh = false;
						mIsLoading = false;
						if (mListener != null) {
							mListener.onLoadDataFailed(mBaseUrl, DataSourceError.NOMORE_DATA_ERROR);
						}
					}
				}

			});
		} else {
			if(mListener != null) {
				mListener.onLoadDataFailed(mBaseUrl, DataSourceError.NOMORE_DATA_ERROR);
			}
		}

	}

	protected boolean hasMore() {
		return mTotal < 0 || mListData.size() < mTotal;
	}

	protected BaseResponse createResponse(JSONObject respJsonObject) {
		return new SimpleJsonResponse(respJsonObject);
	}
	
	protected String getNextPageValue() {
		return String.valueOf(mPage);
	}
	
	protected void setNextPageValue(BaseResponse respObject) {
		mPage++;
	}

	private void processResponse(JSONObject responseObj) {
		Log.d("cloudService", "mUrl:"+mBaseUrl+", response:" + responseObj);
		
		// The display-time flag and create time come from the data object and are stamped onto the
		// first item of this page by addItemAll.
		mDisplayTime = JSONUtils.getBoolean(JSONUtils.getJSONObject(responseObj, "data", null), "disp_time", Boolean.valueOf(false));
		
		mCreateTime = JSONUtils.getString(JSONUtils.getJSONObject(responseObj, "data", null), "create_time", "");
		
		Log.d("cloudService", mCreateTime);
		
		if (responseObj != null) {
			BaseResponse simpleResObj = createResponse(responseObj);
			Object data = simpleResObj.getListData();

			// A page is rejected only when its code is neither 0 nor -102 and its data is not a
			// list; e.g. code 5 with a list is still added.
			if (simpleResObj.getErrorCode() != 0 && simpleResObj.getErrorCode()!=-102 && (data instanceof List) == false) {
				if(mListener != null) {
					mListener.onLoadDataFailed(mBaseUrl, DataSourceError.LOAD_DATA_ERROR);
				}
				mIsRefresh = false;
				mIsLoading = false;
				return;
			}
			
			if (mIsRefresh) {
				reset();
			}
			// The page counter moves on even for a -102 page.
			setNextPageValue(simpleResObj);
			if(simpleResObj.getErrorCode()==-102) {
				if (mListener!=null) {
					mListener.onLoadDataFailed(mBaseUrl, DataSourceError.NOMORE_DATA_ERROR);
				}
				
			} else {
				// The total is read from the top-level field named by mTotalName, or 0 when
				// absent; a total of 0 makes hasMore false after this page.
				mTotal = simpleResObj.getErrorCode()==-102 ? 0 : JSONUtils.getInt(responseObj, mTotalName, 0);

				addItemAll((List)data);

				if(mListener != null) {
					mListener.onLoadDataSuccess(mBaseUrl, simpleResObj);
				}

			}
		} else {
			if(mListener != null) {
				mListener.onLoadDataFailed(mBaseUrl, DataSourceError.LOAD_DATA_ERROR);
			}
		}

		mIsRefresh = false;
		mIsLoading = false;
	}
	
	private void addItemAll(List list) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				Object obj = list.get(i);
				// Only the first item gets the stamps, and the cast needs a JSONObject; any
				// exception is printed and the item is still offered for adding.
				if (i==0)
					try {
						((JSONObject)obj).put("disp_time", mDisplayTime);
						((JSONObject)obj).put("create_time", mCreateTime);
					} catch (Exception e) {
						e.printStackTrace();
					}
				// A subclass can skip an item by returning false; the location passed is the
				// current row count.
				if (onItemAdd(mListData.size(), obj))
				{
					mListData.add(obj);
				}
					
			}

		}
	}

	public int getTotal() {
		return mTotal;
	}
	
	public void addParam(String key, String value) {
		if(mExtParams != null) {
			mExtParams.put(key, value);
		}
	}

	public void removeParam(String key) {
		if(mExtParams != null) {
			mExtParams.remove(key);
		}
	}

    /**
     * If loadMoreData sent nothing, mIsRefresh is cleared so that a later refresh can run.
     */
    public void refresh() {
        if(!mIsRefresh) {
            reset();
            mIsRefresh = true;
            loadMoreData();
            if (!mIsLoading) {
                mIsRefresh = false;
            }
        }
    }

    public void setPageLengthName(String name) {
        mPageLengthName = name;
    }
    
    public void setPageName(String name) {
        mPageName = name;
    }
    
    public void setTotalName(String name) {
        mTotalName = name;
    }
	
	/**
	 * Restarts paging at page 1 with an unknown total.
	 */
	private void reset() {
		mListData.clear();
		mPage = 1;
		mTotal = -1;
		onReset();
	}

	protected boolean onItemAdd(int location, Object jsonObj) {
		return true;
	}

	protected void onReset() {

	}
}
