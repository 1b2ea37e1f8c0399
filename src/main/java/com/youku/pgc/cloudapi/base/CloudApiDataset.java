/*
 * Keeps a paged, in-memory list of response objects for one request. It loads pages through
 * CloudApi.sendReq and tells a DataSourceListener how each load ended. refresh resets the request
 * and rebuilds the list, while loadMoreData appends the next page. Both go through loadData, which
 * is guarded by mIsLoading and a login check. Items pass through addListItem and removeListItem so
 * that mListData, the id map mMapData and the mTotal count move together. Local items queued in
 * AsyncTaskMgr are put in after each reset and dropped once the server returns an item with the
 * same object id.
 */
package com.youku.pgc.cloudapi.base;

import android.text.TextUtils;
import android.widget.TextView;

import com.youku.framework.utils.Log;
import com.youku.framework.utils.ToastUtils;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.EmptyRespObj;
import com.youku.pgc.cloudapi.LayoutRespObj;
import com.youku.pgc.cloudservice.AsyncTaskMgr;
import com.youku.pgc.qssk.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class CloudApiDataset {
	
	final String TAG = "CloudApiDataset";

	public static enum DataSourceError {
		SUCCESS,
		NODATA,
		LOAD_DATA_ERROR,
		NOMORE_DATA_ERROR,
		NEED_LOGIN
	}

	/**
	 * Callbacks for load results; loadData calls onLoadMore as each request starts, before
	 * anything is sent.
	 */
	public static interface DataSetListener {
		/**
		 * 数据已经加载的错误通知
		 */
		public void onLoadDataFailed(EApi api, DataSourceError dataError);

		/**
		 * 数据已经加载成功的通知
		 */
		public void onLoadDataSuccess(EApi api);
		
		
		public void onLoadMore(EApi api);
	}

	/**
	 * Base listener that makes onLoadMore optional by giving it an empty body.
	 */
	public static abstract class DataSourceListener implements DataSetListener {

		/**
		 * 数据已经加载的错误通知
		 */
		public abstract void onLoadDataFailed(EApi api, DataSourceError dataError);

		/**
		 * 数据已经加载成功的通知
		 */
		public abstract void onLoadDataSuccess(EApi api);
		
		
		@Override
		public void onLoadMore(EApi api) {
			
		}
	};
	

	/**
	 * Rows as shown; besides real items it may hold the divider, loading and empty placeholder
	 * objects.
	 */
	protected List<BaseRespObj> mListData = new ArrayList<BaseRespObj>();
	
	
	/**
	 * Lookup from object id to row, kept in step by addListItem, removeListItem and
	 * clearListItems; rows with an empty id get no entry.
	 */
	protected Map<String, BaseRespObj> mMapData = new HashMap<String, BaseRespObj>();

	protected List<TextView> mTotalView;

	protected EmptyRespObj mEmpty;

	protected LayoutRespObj mDivider;

	protected LayoutRespObj mLoading;
	
	/**
	 * Start time in milliseconds of the last request; refresh treats the busy flags as stale after
	 * 20 seconds and loadMoreData after 60.
	 */
	protected Long lastLoadTime = (long)0;

	protected EApi mApi;

	protected BaseReq mParam;

	protected Boolean isNeedLogin = false;

	protected DataSourceListener mListener;
	
	protected String mFirstObjectId;
	
	protected boolean mIsLoading = false;
	
	protected boolean mIsRefresh = false;
	
	protected boolean mIsHasMore = true;
	
	protected int mTotal = 0;
	
	protected String mDataMd5 = null;
	
	protected String mFirstDataMd5 = null;
	
	/**
	 * Index where the latest page's rows begin; repalceItemAll removes rows from here to the end
	 * before adding a newer copy of that page.
	 */
	protected int mStartIndex = 0;
	
	/**
	 * Object ids of the local items; the repeat set below collects those that a server page also
	 * held and is cleared after each dealLocalRepeat.
	 */
	protected Set<String> localRespClisn;
	
	protected Set<String> repeatRespClisn;
	
	protected List<BaseRespObj> localResps;

	/**
	 * The placeholder is added only to an empty list and goes straight into mListData, so it gets
	 * no map entry and does not change mTotal.
	 */
	protected void showLoadingItem() {
		if(mLoading!=null&&mListData.size()==0) {
			Log.i(TAG, mApi.toString()+" showLoadingItem");
			mListData.add(mLoading);
			if (mListener!=null) {
				mListener.onLoadDataSuccess(mApi);
			}
		}
	}

	public int getTotal() {
		return mTotal;
	}
	
	/**
	 * The new value is stored and then raised by the local item count, e.g. a server total of 10
	 * with 2 local items shows 12; views update only when the passed value differs from the stored
	 * total.
	 */
	public void setTotal(int data) {
		if(data!=mTotal) {
			mTotal = data;
			mTotal +=(localResps!=null?localResps.size():0);
			for(TextView view : mTotalView) {
				if(view!=null)
					view.setText(mTotal+"");
			}
		}
	}

	public void addTotalView(TextView view) {
		mTotalView.add(view);
	}

	public void setmEmpty(EmptyRespObj mEmpty) {
		this.mEmpty = mEmpty;
	}

	public void setmDivider(LayoutRespObj mDivider) {
		this.mDivider = mDivider;
	}

	public void setLoadingItem(LayoutRespObj item) {
		this.mLoading = item;
	}

	public CloudApiDataset() {
		localRespClisn = new HashSet<String>();
		repeatRespClisn = new HashSet<String>();
		mTotalView = new ArrayList<TextView>();
	}

	public CloudApiDataset(DataSourceListener listener, BaseReq param) {
		if(param!=null)
			mApi = param.mApi;
		localRespClisn = new HashSet<String>();
		repeatRespClisn = new HashSet<String>();
		mTotalView = new ArrayList<TextView>();
		mListener = listener;
		mParam = param;
	}

	public void setParam(BaseReq param) {
		if(param!=null)
			mApi = param.mApi;
		mParam = param;
	}

	public void setListener(DataSourceListener listener) {
		mListener = listener;
	}
	
	public void setIsNeedLogin(Boolean needLogin) {
		isNeedLogin = needLogin;
	}

	public List<BaseRespObj> getData() {
		return mListData;
	}
	
	public String getFirstObjectId() {
		return mFirstObjectId;
	}

	public BaseRespObj getItemByObjectId(String id) {
		return id == null || !mMapData.containsKey(id) ? null : mMapData.get(id);
	}

	/**
	 * A load older than 20 seconds is taken as ended, so both flags are cleared and a refresh can
	 * start again; otherwise a refresh is skipped while a refresh or a load is running.
	 */
	public void refresh() {
		Log.d(TAG, "refresh");
		if (System.currentTimeMillis()-lastLoadTime>20*1000) {
			mIsLoading = false;
			mIsRefresh = false;
		}
		if (!mIsRefresh && !mIsLoading) {	
			Log.d(TAG, "refresh ing");
			mIsRefresh = true;
			mParam.onReset();
			showLoadingItem();
			loadData();			
		}		
	}
	
	/**
	 * The forced path skips the staleness and busy checks, but loadData still returns early while
	 * mIsLoading is set.
	 */
	public void refresh(boolean force) {
		if(!force) {
			refresh();
		} else {
			Log.d(TAG, "force refresh");
			mIsRefresh = true;
			mParam.onReset();
			showLoadingItem();
			loadData();
		}

	}
	
	public boolean loadMoreData() {
		// After 60 seconds a stuck load flag is cleared; otherwise, while the row count equals the
		// total and the last load is under 30 seconds old, no request is made, e.g. total 20 with
		// 20 rows 10 seconds after a load returns false.
		if (System.currentTimeMillis()-lastLoadTime>60*1000) {
			mIsLoading = false;
		} else if(getTotal()==getData().size() && System.currentTimeMillis()-lastLoadTime<30*1000) {
			return false;
		}
		Log.d(TAG, "loadMoreData");
		boolean result = false;
		if (mIsHasMore && !mIsLoading) {
			Log.d(TAG, "loadMoreData ing");
			result = loadData();
		}
		return result;
	}
	
	public void remove(int index) {
		removeListItem(index);
		
	}

	public void setIsNeedLogin(boolean needLogin) {
		isNeedLogin = needLogin;
	}

	/**
	 * Returns true only when a request was sent; a missing login reports NEED_LOGIN, and a running
	 * load or a null mApi returns false with no callback.
	 */
	public boolean loadData() {
		Log.d(TAG, "loadData");
		if(isNeedLogin && !User.isUserLogin()) {
			Log.d(TAG, "need login loadData");
			if (mListener!=null) {
				mListener.onLoadDataFailed(mApi, DataSourceError.NEED_LOGIN);
			}
			return false;
		} else if(mIsLoading || mApi==null) {
			return false;
		} else {
			Log.d(TAG, "loadData ing "+mApi.toString());
			mIsLoading = true;
			if (mListener!=null) {
				mListener.onLoadMore(mApi);
			}
		}
		lastLoadTime = System.currentTimeMillis();
		CloudApi.sendReq(mParam, new BaseListener() {
			@Override
			public ErrorCode OnRespData(JsonResponse resp) {
				ErrorCode mCode = ErrorCode.DEFAULT_OK;
				if (resp.isSuccess()) {
					BaseResp baseResp = null;
					// Wrapped array responses are unwrapped first so that the check below sees a
					// plain BaseRespArray.
					if (resp.mResq instanceof BaseRespArrayInner) {
						baseResp = ((BaseRespArrayInner)resp.mResq).value();
					} else if (resp.mResq instanceof BaseRespArraysInner) {
						baseResp = ((BaseRespArraysInner)resp.mResq).toBaseRespArray();
					} else {
						baseResp = resp.mResq;
					}
					if (baseResp instanceof BaseRespArray) {
						BaseRespArray array = (BaseRespArray) baseResp;
						// Set only for a network answer while the listener holds a cache md5.
						resp.mIsUsedCacheData = !mIsDataFromCache?(mCacheMd5!=null):false;
						mParam.OnPageNext(resp);						
						// An unchanged page adds nothing; mStartIndex moves to the end so a later
						// replace keeps the current rows.
						if (!resp.mIsChange) {
							mStartIndex = mListData.size();
							Log.d(TAG, "数据没有变化");
							return mCode;
						}
						// A cached page is appended with mStartIndex left at its first row, so a
						// network copy of the same page can later replace it through
						// repalceItemAll.
						if (mIsDataFromCache) {
							mDataMd5 = resp.mDataMd5;
							if (mIsRefresh) {
								reset();
							}
							addItemAll(array);
						} else {
							// With no cache md5 the page is appended and mStartIndex moves past
							// it; otherwise the rows from mStartIndex onward are replaced.
							if (mCacheMd5==null) {
								if (mIsRefresh) {
									reset();
								}
								addItemAll(array);		
								mStartIndex = mListData.size();
							} else {
								repalceItemAll(array);
							}
						}
					} else {
						mCode = ErrorCode.DEFAULT_FAILED;
					}
					mIsHasMore = true;
					// The request's total is used when it is zero or more; otherwise the response
					// total is used, or 0 when that is null.
					if(resp.mReq!=null && resp.mReq.getTotal()>=0) {
						setTotal(resp.mReq.getTotal());
					} else {
						setTotal(resp.mTotal!=null?resp.mTotal.intValue():0);
					}
				} else {
					mCode = resp.mErrorCode;
				}
				return mCode;
			}

			@Override
			public void onFailed(ErrorCode retCode) {
				Log.d(TAG, "loadData end " + mApi.toString());
				// On code -102 the rows held from a cached copy are removed. For a network answer
				// the list is then marked as having no more pages, the empty item is shown if no
				// rows remain, and NODATA is reported.
				if(retCode.code == -102) {
					if (mCacheMd5!=null) {
						repalceItemAll(null);
					}
					if(!mIsDataFromCache) {
						Log.e(TAG, "no data from server");
						if (mIsRefresh) {
							reset();
						}
						mIsHasMore = false;
						if(mListData.size()==0 && mEmpty!=null)
							addListItem(mEmpty);			
						if (mListener!=null) {
							mListener.onLoadDataFailed(mApi, DataSourceError.NODATA);
						}
					}	
				} else {
					if (!mIsDataFromCache) { 
						mStartIndex = mListData.size();
					}
					if(!mIsDataFromCache && mListener!=null) {
						Log.d(TAG, "error from server:"+retCode.code);
						// A failed refresh resets the list only when it is empty or starts with
						// the loading row, so older rows stay visible on error.
						if (mIsRefresh && (mListData.isEmpty() ||  mListData.get(0) == mLoading)) {
							reset();
						}
						mListener.onLoadDataFailed(mApi, DataSourceError.LOAD_DATA_ERROR);
					}					
				}
				// Only a network answer clears the busy flags; a cache answer leaves them set.
				if(!mIsDataFromCache) {
					mIsRefresh = false;
					mIsLoading = false;
				}
				// Code 102 also shows its description as a toast.
				if(retCode.code == 102) {
					ToastUtils.show(retCode.desc);
				}
			}

			@Override
			public void onSuccess() {
				Log.d(TAG, "loadData end " + mApi.toString());
				if(!mIsDataFromCache) {
					mIsRefresh = false;
					mIsLoading = false;
				}
				if (mListener!=null) {
					mListener.onLoadDataSuccess(mApi);					
				}
			}

		});
		return true;
	}
	

	/**
	 * Puts in the queued local items for the request right after a reset and records their ids so
	 * that server pages can be checked against them.
	 */
	protected void addLocalResp(BaseReq param) {
		localRespClisn.clear();
		repeatRespClisn.clear();
		localResps = AsyncTaskMgr.getTaskContent(param);
		if(localResps!=null) {
			addItemAll(localResps);
			for (BaseRespObj resp : localResps) {
				if (resp!=null && resp.getObjectId()!=null)
					localRespClisn.add(resp.getObjectId());
			}
		}
	}
	

	public void addItemAll(BaseRespArray array) {
		mStartIndex = mListData.size();
		if (array != null) {
			Log.d(TAG, "addItemAll ="+mStartIndex);
			Log.d(TAG, "addItemAll ="+array.toString());
			addItemAll(array.values());
		}
	}

	/**
	 * Hidden objects are not added but are still checked for a matching local id; a divider goes
	 * before each shown object unless the list is empty.
	 */
	protected void addItemAll(List<? extends BaseRespObj> list) {
		mStartIndex = mListData.size();
		if (list != null) {
			for (BaseRespObj obj : list) {
				if(obj.isNeedShow()) {
					if(TextUtils.isEmpty(mFirstObjectId) && obj.getObjectId()!=null) {
						mFirstObjectId = obj.getObjectId(); 
					}	
					//设置分割线，前提条件，列表不为空
					if(mListData.size()>0 && mDivider!=null){
						addListItem(mDivider);
					}
					addListItem(obj);	
				}
				checkLocalRepeat(obj);
			}
			dealLocalRepeat();
		}
	}
	
	protected void checkLocalRepeat(BaseRespObj resp) {
		if(resp.getObjectId() !=null && localRespClisn.size()>0) {
			if (localRespClisn.contains(resp.getObjectId())) {
				repeatRespClisn.add(resp.getObjectId());
			}
		}
	}
	
	// Drops local items that the server has now returned as well.
	protected void dealLocalRepeat() {
		if(localResps!=null && repeatRespClisn!=null && repeatRespClisn.size()>0) {
			for(String id : repeatRespClisn) {
				localRespClisn.remove(id);
				BaseRespObj temp = null;
				for(BaseRespObj resp : localResps) {
					if(id.equals(resp.getObjectId())) {
						temp = resp;
						break;
					}
				}
				if(temp!=null) {
					mListData.remove(temp);
					localResps.remove(temp);
					AsyncTaskMgr.removeTask(temp);
					// Each removed local row shifts the page start back by one.
					mStartIndex--;
				}
				
			}
		}
		repeatRespClisn.clear();
	}
	
	/**
	 * With mStartIndex 0 the whole list and map are cleared; otherwise rows are removed from the
	 * end down to mStartIndex, e.g. 30 rows with start 20 removes rows 29 to 20. A null array then
	 * adds nothing, so only the removal stands.
	 */
	protected void repalceItemAll(BaseRespArray respArray) {
		Log.d(TAG, "repalceItemAll ="+mStartIndex);
		if (mStartIndex == 0) {
			clearListItems();
		} else {
			for (int i = mListData.size()-1; i >= mStartIndex; i--) {
				removeListItem(i);
			}
		}
		if (mListener!=null) {
			mListener.onLoadDataSuccess(mApi);					
		}
		addItemAll(respArray);
		mStartIndex = mListData.size();
	}
	
	/**
	 * The listener is told only after the list is rebuilt with local items, so views redraw the
	 * empty or local-only list.
	 */
	private void reset() {
		Log.d(TAG, "reset");
		mTotal = 0;
		mFirstDataMd5 = mDataMd5;
		mFirstObjectId = null;
		clearListItems();
		mStartIndex = 0;
		onReset();
		addLocalResp(mParam);
		if (mListener!=null) {
			mListener.onLoadDataSuccess(mApi);					
		}
	}

	protected void onItemAdd(int location, JSONObject jsonObj) {

	}

	protected void onReset() {

	}

	public void addListItem(BaseRespObj resp) {
		addListItem(mListData.size(), resp);		
	}
	
	public void addListItem(int index, BaseRespObj value) {
		// Null values and out-of-range indexes are ignored; the empty and loading rows are not
		// counted, and every other row raises mTotal by one.
		if(value == null || index<0 || index>mListData.size()) {
			return;
		}
		if(value!=mEmpty && value!=mLoading) {
			mTotal++;
		}
		mListData.add(index, value);
		if(!TextUtils.isEmpty(value.getObjectId())){
			mMapData.put(value.getObjectId(), value);
		}
	}
	
	public void removeListItem(int index) {
		if(index<0 || index>=mListData.size()) {
			return;
		}
		// Every removal lowers mTotal, whatever the row is.
		mTotal--;

		BaseRespObj obj = mListData.get(index);
		mListData.remove(index);
		
		if(obj != null && obj.getObjectId() != null) {
			mMapData.remove(obj.getObjectId());
		}
	}
	
	/**
	 * mTotal is left unchanged here; reset zeroes it separately.
	 */
	public void clearListItems() {
		mListData.clear();
		mMapData.clear();
	}
}
