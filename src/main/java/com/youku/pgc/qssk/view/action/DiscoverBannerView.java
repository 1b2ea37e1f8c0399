/*
 * Looping image carousel for a discover page. updateData accepts a JSONObject or a CmsResps.FeItem
 * and turns each entry of its "elements" array into a cached BannerItemInfo holding a page image
 * and an indicator dot. imgData then rebuilds the dot row and binds the ViewPager. BannerAdapter
 * reports ten times the item count once there are more than two items and maps pager positions
 * back by modulo, so the pager appears to wrap. A Handler runnable advances one page every five
 * seconds; it is rescheduled on each page selection and on attach and removed on detach. The
 * pager's scroller is swapped through reflection so page scrolls use a fixed duration.
 */
package com.youku.pgc.qssk.view.action;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.youku.framework.base.BaseView;
import com.youku.framework.base.activity.BaseActivity;
import com.youku.framework.utils.JSONUtils;
import com.youku.layout.engine.YKLayoutInflater;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.cms.CmsResps;
import com.youku.pgc.utils.ContentTextUtils;
import com.youku.pgc.utils.ElementHelper;
import com.youku.pgc.utils.ImageDisplayHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoverBannerView extends BaseView implements ViewPager.OnPageChangeListener {

	private Context mContext;
	private View mRootView;
	private TextView mTxtVwPagerCont;
	private ViewPager mViewPagerBannerImg;
	private ViewGroup mLayoutBannerInfo;
	private ArrayList<BannerItemInfo> mListItem;
	private BannerAdapter mAdapter;
	/**
	 * Holds a pager position, which may exceed the item count. setImageBackground reduces it
	 * modulo the list size.
	 */
	private int mCurrentItem = 0;
	/**
	 * Keyed by element index, so repeated updates reuse the same page ImageView and dot for each
	 * index instead of inflating new ones. Entries are never removed.
	 */
	private HashMap<Integer, BannerItemInfo> mBannerItemCache;

	public DiscoverBannerView(Context context) {
		super(context);
	}

	@Override
	public void inflater(Context context) {
		mContext = context;
        mRootView = YKLayoutInflater.from(mContext).inflate("discover_banner", this);
	}
	
    @Override
    protected void initView() {
    	super.initView();

        // These lookups by name depend on the discover_banner layout inflated in inflater.
        mViewPagerBannerImg = (ViewPager) findViewById("viewpagerFindTabImg");
        mLayoutBannerInfo = (ViewGroup) findViewById("layoutIndicator");
        mTxtVwPagerCont = (TextView) findViewById("txtTitle");
        
        //初始化ViewPager
        mAdapter = new BannerAdapter(mContext);
        
        // Must run after the pager is found, because the reflective scroller is set on that
        // instance.
        setViewPagerScroller();        
    }

	@Override
	public void updateData(Object data) {
		super.updateData(data);
        if (data instanceof JSONObject) {
            JSONObject obj = (JSONObject) data;
            updateUIByData(obj);
        } else if (data instanceof CmsResps.FeItem) {
            CmsResps.FeItem feItem = (CmsResps.FeItem) data;
            JSONObject obj = feItem.data;
            updateUIByData(obj);
        }

	}

    private void updateUIByData(JSONObject obj){
        // A missing "elements" key gives an empty array, so no items are built.
        JSONArray mElements = JSONUtils.getJSONArray(obj, "elements", new JSONArray());
        ArrayList<BannerItemInfo> listItem = new ArrayList<DiscoverBannerView.BannerItemInfo>(mElements.length());
        for (int i = 0; i < mElements.length(); i++) {
			JSONObject element = JSONUtils.getArrayJSONObject(mElements, i, null);
			
			if (null != element) {
				String imgUrl = ElementHelper.getFirstCover(element);
				String tip = JSONUtils.getString(element, "title", "");
				BannerItemInfo info = createBannerItemInfo(i, imgUrl, tip, element);
				listItem.add(info);
			}

		}

		// An update with no usable elements keeps the previous list and UI unchanged.
		if (!listItem.isEmpty()) {
			mListItem = listItem;
			imgData(mListItem);
		}
    }

	private BannerItemInfo createBannerItemInfo(int position, String imgUrl, String tip, JSONObject data) {
		if (mBannerItemCache == null) {
			mBannerItemCache = new HashMap<Integer, DiscoverBannerView.BannerItemInfo>();
		}
		
		final BannerItemInfo item;
		// Cached views are kept; only URL, title and jump data are refreshed below.
		if (mBannerItemCache.containsKey(position)) {
			item = mBannerItemCache.get(position);
		} else {
			
			item = new BannerItemInfo();
			item.imgTip = new ImageView(mContext);
			// Inflated without a parent. instantiateItem later adds it to the pager.
			item.imgMain = (ImageView) YKLayoutInflater.from(mContext).inflate("discover_banner_item", null);
			mBannerItemCache.put(position, item);
			
		}
		
		item.imgUrl = imgUrl;
		item.tip = tip;
		item.data = data;

		// The image is requested again on every update, including for cached items.
		ImageDisplayHelper.displayImage(item.imgUrl, item.imgMain, ImageDisplayHelper.EImageType.TYPE_BANNER);


		return item;
	}
    
	private void imgData(List<BannerItemInfo> listItem) {
        // 为圆点父布局添加内容
        mLayoutBannerInfo.removeAllViews();
        boolean isFirst = true;
        // Cached dots may still be children of this row from a previous update. Clearing the row
        // first lets them be added again.
        for (BannerItemInfo itemInfo : listItem) {
        	
        	itemInfo.imgTip.setLayoutParams(new ViewGroup.LayoutParams(10,10));
        	// The first dot starts focused; setImageBackground(0) below applies the same state and
        	// sets the title.
        	if(isFirst){
        		itemInfo.imgTip.setBackgroundResource(R.drawable.bg_firsttab_focused);
        		isFirst = false;
        	}else{
        		itemInfo.imgTip.setBackgroundResource(R.drawable.bg_firsttab_unfocused);
        	}

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 5;
			layoutParams.rightMargin = 5;
			layoutParams.gravity = Gravity.CENTER_VERTICAL;

			mLayoutBannerInfo.addView(itemInfo.imgTip, layoutParams);
		}

		// Rebinding the adapter makes the pager query the count and pages for the new list.
		mViewPagerBannerImg.setAdapter(mAdapter);
		mViewPagerBannerImg.setOnPageChangeListener(this);

		// Always true here, because imgData runs only with a non-empty list. The runnable itself
		// does nothing when there is a single item, so one banner never auto-scrolls.
		if (!mListItem.isEmpty()) {
			mHandler.removeCallbacks(mAutoScroll);
			mHandler.postDelayed(mAutoScroll, AUTO_SCROLL_DELAY);
		}

		mCurrentItem = 0;
		setImageBackground(mCurrentItem);
		
		mViewPagerBannerImg.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Asks ancestors not to intercept this gesture so horizontal swipes stay with the
				// pager. Returning false lets the pager handle the event normally.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
	}

    /* (non-Javadoc)
     * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled(int, float, int)
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /* (non-Javadoc)
     * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected(int)
     */
    @Override
    public void onPageSelected(int position) {
    	// Each selection, manual or automatic, restarts the five-second timer, so the next
    	// auto-advance comes a full delay after the last page change.
    	mCurrentItem =position;
    	setImageBackground(mCurrentItem);
		mHandler.removeCallbacks(mAutoScroll);
		mHandler.postDelayed(mAutoScroll, AUTO_SCROLL_DELAY);

    }

    /* (non-Javadoc)
     * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrollStateChanged(int)
     */
    boolean nowAction= false;
    @Override
    public void onPageScrollStateChanged(int state) {
    	if(state == ViewPager.SCROLL_STATE_IDLE){
    		nowAction = false;
    		}
    	if(state==ViewPager.SCROLL_STATE_DRAGGING){
    		nowAction =true;
    		}
    }

    private void setImageBackground(int position) {
		if (mListItem == null || mListItem.isEmpty() || position < 0) {
			return;
		}

		// Maps a pager position to a list index. With 3 items, pager position 17 gives index 2.
		int index = position % mListItem.size();

    	for (int i = 0; i < mListItem.size(); i++) {
    		BannerItemInfo itemInfo = mListItem.get(i);
    		if (itemInfo == null) continue;
    		
    		itemInfo.imgTip.setBackgroundResource(i == index ? R.drawable.bg_firsttab_focused : R.drawable.bg_firsttab_unfocused);
			if (i == index) {
				mTxtVwPagerCont.setText(itemInfo.tip);
			}
    	}
    }
	private Handler mHandler = new Handler();
	/**
	 * 5 * 1000 ms gives five seconds between auto-advances.
	 */
	private final int AUTO_SCROLL_DELAY = 5 * 1000;
	
	private Runnable mAutoScroll = new Runnable() {
		
		@Override
		public void run() {
			// Auto-scroll needs more than one item. Otherwise it neither moves nor reposts, which
			// stops the cycle.
			if (mListItem != null && mListItem.size() > 1 &&
					mAdapter != null && mAdapter.getCount() > 1) {
	        	mCurrentItem++;
	        	// Wraps to the first pager position after the last. With 3 items the count is 30,
	        	// so 29 becomes 0; with 2 items, 1 becomes 0.
	        	mCurrentItem = mCurrentItem % mAdapter.getCount();
	            mViewPagerBannerImg.setCurrentItem(mCurrentItem, true);
	            // Every post first removes any pending one, here and in the other scheduling
	            // paths, so at most one auto-scroll is queued.
	            mHandler.removeCallbacks(this);
	            mHandler.postDelayed(this, AUTO_SCROLL_DELAY);
			}
		}
	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts auto-scroll after reattaching, since detaching removed the pending callback.
		if (mListItem != null && mListItem.size() > 1) {
			mHandler.removeCallbacks(mAutoScroll);
			mHandler.postDelayed(mAutoScroll, AUTO_SCROLL_DELAY);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops auto-scroll before the view leaves the window so the runnable does not keep moving
		// a detached pager.
		mHandler.removeCallbacks(mAutoScroll);
		super.onDetachedFromWindow();
	}

	class BannerItemInfo {
		ImageView imgMain;
		String imgUrl;
		ImageView imgTip;
		String tip;
		//点击后跳转用的数据
		JSONObject data;
	}

	/**
	 * 适配器
	 */
	public class BannerAdapter extends PagerAdapter {
		
		private Context context;
		
		public BannerAdapter(Context context) {
			this.context=context;
		}
		
		@Override
		public int getCount() {
            // Zero pages until data arrives.
            if (mListItem == null) {
                return 0;
            }

            // Each item owns a single ImageView. With two items and wrapping, a page and its
            // neighbour could need the same view at once, so wrapping starts at three items.
            if (mListItem.size() <= 2) {
            	return mListItem.size();
            }
            
			// With 3 items this gives 30 positions. Manual swipes stop at the ends, while
			// auto-scroll wraps from the last position to 0.
			return mListItem.size() * 10;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
		
		/**
		 * Pages are not removed here. instantiateItem detaches a reused view from its old parent
		 * before adding it, so it is moved rather than added twice.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int pos) {
			// Reduces the pager position to an item index: with 3 items, position 22 gives item 1.
			final int position = pos % mListItem.size();
			
			final BannerItemInfo bannerItem = mListItem.get(position);
			View view = bannerItem.imgMain;
			ViewParent vp = view.getParent();
			if (vp != null) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(view);
			}
			
			container.addView(view); 
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The captured index is checked against the current list, which may have
					// shrunk since this page was built.
					if (mListItem == null
							|| mListItem.isEmpty()
							|| position < 0
							|| position >= mListItem.size()) {
						return;
					}
					
					// The context passed to the constructor must be a BaseActivity for this cast.
					ContentTextUtils.jumpDetail((BaseActivity) mContext, mListItem.get(position).data);
				}
			});
			return view;
		}
	}
	
	/**
	 * 设置viewPager的滑动速度
	 */
	private void setViewPagerScroller() {

		try {
			Field mScroller = null;
			// Reads ViewPager's private fields by name. If they are absent, the exception is
			// caught and the pager keeps its default scroller.
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			Field sInterpolator = ViewPager.class.getDeclaredField("sInterpolator");
			sInterpolator.setAccessible(true);
			// sInterpolator is static, so it is read with a null instance; the replacement
			// scroller keeps the pager's easing curve.
			Interpolator interpolator = (Interpolator) sInterpolator.get(null);
			Scroller scroller = new ViewPagerScroller(getContext(), interpolator);
			mScroller.set(mViewPagerBannerImg, scroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class ViewPagerScroller extends Scroller {
		/**
		 * Duration in ms for every page scroll, 1000 unless setmDuration changes it.
		 */
		private int animTime = 1000;

		public ViewPagerScroller(Context context) {
			super(context);
		}

		public ViewPagerScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		// 修改Duration start
		public void startScroll(int startX, int startY, int dx, int dy) {
			// Both overloads ignore the requested duration and use animTime, so every pager
			// scroll, including setCurrentItem with smooth scrolling, takes the same time.
			super.startScroll(startX, startY, dx, dy, animTime);
		}

		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, animTime);
		}

		/**
		 * set the duration of the page scroll animation.
		 * 
		 * @param time
		 *            scroll animation duration
		 */
		public void setmDuration(int time) {
			animTime = time;
		}
		// 修改Duration end
	}
}
