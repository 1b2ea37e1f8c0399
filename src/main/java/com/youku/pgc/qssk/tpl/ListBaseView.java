/*
 * Pull-to-refresh list that holds several CloudApiDataSource and adapter pairs and shows one pair
 * at a time. addDataSource wires each source to the shared mDataSourceListener and appends it to
 * two parallel lists at the same index, so mSelectedDataSource picks both the source that loads
 * and the adapter that is shown. Pulling down calls onRefresh, while scrolling to the last item or
 * tapping retry calls loadMoreData on the selected source. The listener's callbacks then stop the
 * header and footer animations and notify the selected adapter. mDataSrcs.get throws if no pair
 * has been added yet, so a pair must be added before any of these paths runs.
 */
package com.youku.pgc.qssk.tpl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.youku.framework.ui.widget.view.DropDownListView;
import com.youku.framework.utils.Log;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.EmptyRespObj;
import com.youku.pgc.cloudapi.LayoutRespObj;
import com.youku.pgc.cloudapi.base.BaseReq;
import com.youku.pgc.cloudapi.base.CloudApiDataset;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.notice.OrderNotice;
import com.youku.pgc.qssk.datasource.CloudApiDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持多个数据源切换、下拉刷新和自动加载更多的列表基类
 */
public abstract class ListBaseView extends DropDownListView implements
		com.youku.framework.ui.widget.view.DropDownListView.IXListViewListener,
		View.OnClickListener {

	private String TAG = "ListBaseView";
	
	/**
	 * Equals the size of mDataSrcs and mAdapters; addDataSource increments it, and
	 * selectDataSource checks indexes against it.
	 */
	protected int mDataSourceCount = 0;
	protected int mSelectedDataSource = 0;
	/**
	 * onScroll loads more only when both this and mAutoLoadMore are true.
	 */
	protected boolean mLoadMoreEnable = true;	//是否允许load more内容
	
	/**
	 * Parallel to mDataSrcs: entry i of each list belongs to the same pair.
	 */
	protected List<BaseAdapter> mAdapters = new ArrayList<BaseAdapter>();
	protected List<CloudApiDataSource> mDataSrcs = new ArrayList<CloudApiDataSource>();
	protected ListBaseHead mlistVwHead;//用于下拉刷新的header
	
	protected Context mmContext;
	
	public ListBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mmContext = context;
        initView();
    }
	
	public ListBaseView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }
	
	public ListBaseView(Context context) {
        this(context,null);
    }	
	
	public DropDownListView getListView()
	{
		return this;
	}
	
	public void setLoadMoreEnable(boolean enable)
	{
		mLoadMoreEnable = enable;
	}
	
	/**
	 * Every constructor reaches this through the three-argument one. It registers this view as the
	 * pull and load listener, sets l as the scroll listener, and adds a retry handler that asks
	 * the selected source for more data.
	 */
	protected void initView()
	{
		this.setPullLoadEnable(true);
		this.setIsFooterReady(true);
		this.setXListViewListener(this);
		// l is already assigned here, because field initializers run right after super() returns
		// and before initView is called.
		this.setOnScrollListener(l);
		this.setOnRetryListener(new DropDownListView.OnRetryLister() {
			
			@Override
			public void onRetry() {
				mDataSrcs.get(mSelectedDataSource).loadMoreData();
			}
		});
	}
	
	AbsListView.OnScrollListener l = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Passes when the list is scrolled off the top, or when a non-empty list fits entirely
			// on screen.
			if (firstVisibleItem != 0 || (visibleItemCount != 0 && (visibleItemCount == totalItemCount))) {
				if (mAutoLoadMore && mLoadMoreEnable) {
					// True only when the last visible row is the last item. For example, total 20,
					// first 15, visible 5 gives 20 < 21 and loads; first 14 gives 20 < 20 and does
					// not.
					if (totalItemCount < (firstVisibleItem + visibleItemCount + 1)) {	//FIXME:hard code
						Log.d(TAG, String.format("loadData2(%d, %d, %d,%s)", totalItemCount, firstVisibleItem, visibleItemCount, getContext().getClass().getName()));
						ListBaseView.this.postDelayed(new Runnable() {
							public void run() {
								//用户滑动屏幕时请求数据
								mDataSrcs.get(mSelectedDataSource).loadMoreData();
							}
						}, 300);
					}
				}
			}

		}
		
	};
	
	/**
	 * Shared by every added source; each callback acts on the currently selected index, not on the
	 * source that called back.
	 */
	CloudApiDataset.DataSourceListener mDataSourceListener = new CloudApiDataset.DataSourceListener() {

		@Override
		public void onLoadDataSuccess(EApi baseUrl) {
			stopRefresh();
			stopLoadMore();
			setRefreshTime("刚刚");
			mAdapters.get(mSelectedDataSource).notifyDataSetChanged();
			//新鲜事接收完消息刷新
			if(baseUrl == EApi.RELATION_TIMELINE){
				// For the relation timeline only, the newest object id of the selected source is
				// stored through OrderNotice.
				OrderNotice.setLastId(mDataSrcs.get(mSelectedDataSource).getFirstObjectId());
			}

			ListBaseView.this.postDelayed(new Runnable() {
				public void run() {
					int currentLastItemIndex = getLastVisiblePosition();
					int first = getFirstVisiblePosition();
					int count = mDataSrcs.get(mSelectedDataSource).getData().size();
					
					Log.i(TAG, first + " " + currentLastItemIndex + " " + count);
				}
			}, 50);
			
			// With auto-load off, every successful load leaves the footer in its no-more-data
			// state.
			if (mAutoLoadMore == false) {
				setNoMoreData(true);
			}
		}

		@Override
		public void onLoadDataFailed(EApi baseUrl, CloudApiDataset.DataSourceError error) {
			stopRefresh();
			// NODATA and NOMORE_DATA_ERROR count as reaching the end: the footer switches to
			// no-more-data and the adapter redraws. Any other error just stops the footer with
			// false.
			if(error != CloudApiDataset.DataSourceError.NODATA && error != CloudApiDataset.DataSourceError.NOMORE_DATA_ERROR)
				stopLoadMore(false);
			else
			{
				setNoMoreData(true);
				mAdapters.get(mSelectedDataSource).notifyDataSetChanged();
			}
		}

		@Override
		public void onLoadMore(EApi baseUrl) {
			startLoadMore();
		}

	};
	
	/**
	 * Uses the order_empty_notice text, no login requirement, and the overload that adds a
	 * divider.
	 */
	public CloudApiDataSource addDataSource(BaseReq req, com.youku.pgc.base.BaseAdapter Adapter)
	{
		return addDataSource(req, new EmptyRespObj(R.string.order_empty_notice), Adapter, false);		
	}

	public CloudApiDataSource addDataSource(BaseReq req, EmptyRespObj emptyNotice, com.youku.pgc.base.BaseAdapter Adapter, boolean isNeedLogin)
	{
		CloudApiDataSource mDataset = new CloudApiDataSource(mDataSourceListener, req, emptyNotice, isNeedLogin);
		// Only this overload sets the divider layout; the overload below skips it.
		mDataset.setmDivider(new LayoutRespObj(R.layout.divider_item,1));
		addDataSource(mDataset, Adapter);
		return mDataset;
	}
	
	public CloudApiDataSource addDataSource(BaseReq req, EmptyRespObj emptyNotice, com.youku.pgc.base.BaseAdapter Adapter) {
		CloudApiDataSource mDataset = new CloudApiDataSource(mDataSourceListener, req, emptyNotice, false);
		addDataSource(mDataset, Adapter);
		return mDataset;
	}
	
	/**
	 * The first pair added becomes the list's adapter; later pairs appear only through
	 * selectDataSource. Each call also resets the footer to allow more data.
	 */
	public void addDataSource(CloudApiDataSource mDataset, com.youku.pgc.base.BaseAdapter Adapter)
	{
		mDataset.setListener(mDataSourceListener);
		Adapter.setDataSource(mDataset);
		
		mDataSrcs.add(mDataset);
		mAdapters.add(Adapter);
		mDataSourceCount++;
		
		if(mDataSourceCount == 1) 
			setAdapter(Adapter);
		
		setNoMoreData(false);
	}
	
	//设置pullview中自定义的header
    @SuppressWarnings("deprecation")
	public void addHeaderView(ListBaseHead listVwHead) {
		super.addHeaderView((View) listVwHead);
		mlistVwHead = listVwHead;
	}	
	
	/**
	 * Indexes above the last pair are ignored. A valid index swaps the shown adapter and redraws
	 * it without starting a load.
	 */
	public void selectDataSource(int index)
	{
		if(index > mDataSourceCount - 1)
			return;
		
		mSelectedDataSource = index;

		setAdapter(mAdapters.get(mSelectedDataSource));
		
		mAdapters.get(mSelectedDataSource).notifyDataSetChanged();
	}
	
	@Override
	public void onRefresh() {
		mDataSrcs.get(mSelectedDataSource).refresh();
		if (mlistVwHead != null)
			mlistVwHead.refresh();
	}

	@Override
	public void onLoadMore() {
		
	}
	@Override
	public void onClick(View v) {
	}
	
	
}
