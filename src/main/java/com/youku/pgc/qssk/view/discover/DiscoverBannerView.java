/*
 * Shows a rotating carousel of banner images in a ViewPager, with a row of indicator dots and a
 * caption for the current page, built from a JSON "elements" array. updateData passes the JSON (or
 * a FeItem's data) to updateUIByData, which builds one BannerItemInfo per element, reusing cached
 * views by index, and then imgData rebuilds the dots and attaches the adapter. A Handler-posted
 * Runnable advances the page every five seconds; selecting a page or attaching the view restarts
 * the timer, and detaching cancels it. With more than two items, the adapter reports ten times the
 * item count so paging can wrap, and each page position is mapped back to a list index with
 * modulo. Reflection replaces the ViewPager's scroller so every page animation takes a fixed time.
 */
package com.youku.pgc.qssk.view.discover;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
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

public class DiscoverBannerView extends BaseView implements
		android.support.v4.view.ViewPager.OnPageChangeListener {

	/**
	 * Holds one banner's views and data: imgMain is its page in the pager and imgTip its indicator
	 * dot.
	 */
	class BannerItemInfo {
		ImageView imgMain;
		ImageView imgTip;
		String imgUrl;
		String tip;
		JSONObject data;
	}

	private ViewPager mViewPagerBannerImg;
	private ViewGroup mLayoutBannerInfo;
	private BannerAdapter mAdapter;
	/**
	 * Items from the latest update, in element order; the adapter, the dot updater and the
	 * auto-scroll runnable all read it.
	 */
	private ArrayList<BannerItemInfo> mListItem;
	/**
	 * Page index within the adapter's count, not within the list, so it can exceed the list size;
	 * readers reduce it with modulo.
	 */
	private int mCurrentItem = 0;
	/**
	 * Set true while the user drags and false when scrolling goes idle; nothing in this class
	 * reads it.
	 */
	boolean nowAction = false;
	private Handler mHandler = new Handler();

	private TextView mTxtVwPagerCont;

	/**
	 * Keyed by index in the elements array, so an element at the same index reuses its ImageViews
	 * across updates; entries are never removed.
	 */
	private HashMap<Integer, BannerItemInfo> mBannerItemCache;

	private Context mContext;

	private View mRootView;

	/**
	 * Milliseconds between automatic advances; the other posts use the literal 5000, which has the
	 * same value.
	 */
	private final int AUTO_SCROLL_DELAY = 5000;

	public DiscoverBannerView(Context context) {
		super(context);
	}

	@Override
	public void inflater(Context context) {
		this.mContext = context;
		mRootView = LayoutInflater.from(context).inflate(
				R.layout.discover_banner, this);

	}

	@Override
	protected void initView() {
		super.initView();
		mViewPagerBannerImg = (ViewPager) mRootView
				.findViewById(R.id.viewpagerFindTabImg);
		mLayoutBannerInfo = (ViewGroup) mRootView
				.findViewById(R.id.layoutIndicator);
		mTxtVwPagerCont = (TextView) mRootView.findViewById(R.id.txtTitle);

		mAdapter = new BannerAdapter(mContext);
		// Must run after mViewPagerBannerImg is found, because the replacement scroller is set on
		// that instance.
		setViewPagerScroller();
	}

	@Override
	public void updateData(Object data) {
		super.updateData(data);
		if (data instanceof JSONObject) {
			updateUIByData((JSONObject) data);

		} else if (data instanceof CmsResps.FeItem) {
			CmsResps.FeItem feItem = (CmsResps.FeItem) data;
			updateUIByData(feItem.data);
		}
	}
	
	

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Rotation only restarts with at least two items; removing first leaves a single pending
		// post.
		if (mListItem != null && mListItem.size() > 1) {
			mHandler.removeCallbacks(mAutoScroll);
			mHandler.postDelayed(mAutoScroll, AUTO_SCROLL_DELAY);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancelled here so the runnable never advances a pager that is no longer attached.
		mHandler.removeCallbacks(mAutoScroll);
		super.onDetachedFromWindow();
	}

	private void updateUIByData(JSONObject jsonData) {
		// A missing "elements" key yields an empty array, so the carousel is cleared rather than
		// failing.
		JSONArray jsonArray = JSONUtils.getJSONArray(jsonData, "elements", new JSONArray());

		// If no element parses, the list stays empty, the adapter is notified and the dots are
		// left as they were.
		mListItem = new ArrayList<BannerItemInfo>(jsonArray.length());
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonItem = JSONUtils.getArrayJSONObject(jsonArray, i,
					null);
			// Null entries are skipped, but i is still passed as the cache key, so cache keys
			// follow array indices rather than list positions.
			if (jsonItem != null) {
				String imgUrl =  ElementHelper.getFirstCover(jsonItem);
				String tip = JSONUtils.getString(jsonItem, "title", "");
				mListItem.add(createBannerItemInfo(i, imgUrl, tip, jsonItem));
			}
		}
		if (!mListItem.isEmpty()) {
			imgData(mListItem);

		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns the cached item for this index or creates one; in both cases it refreshes the fields
	 * and starts loading the image into imgMain.
	 */
	private BannerItemInfo createBannerItemInfo(int position, String imgUrl,
			String tip, JSONObject data) {
		BannerItemInfo item = null;
		if (mBannerItemCache == null) {
			mBannerItemCache = new HashMap<Integer, BannerItemInfo>();
		}
		if (mBannerItemCache.containsKey(position)) {
			item = mBannerItemCache.get(position);
		} else {
			item = new BannerItemInfo();
			item.imgTip = new ImageView(mContext);

			item.imgMain = (ImageView) LayoutInflater.from(mmContext).inflate(
					R.layout.discover_banner_item, null);

			mBannerItemCache.put(position, item);
		}

		item.imgUrl = imgUrl;
		item.tip = tip;
		item.data = data;

		ImageDisplayHelper.displayImage(item.imgUrl, item.imgMain,
				ImageDisplayHelper.EImageType.TYPE_BANNER);
		return item;
	}

	private void imgData(List<BannerItemInfo> listItem) {

		// Dots are cached ImageViews, so the old ones are removed before the same views are added
		// again.
		mLayoutBannerInfo.removeAllViews();

		boolean flagFirst = true;
		for (BannerItemInfo item : listItem) {
			item.imgTip.setLayoutParams(new ViewGroup.LayoutParams(10, 10));

			// 设置小点为对应的样式
			if (flagFirst) {
				item.imgTip.setBackgroundResource(R.drawable.bg_firsttab_focused);
				flagFirst = false;
			} else {
				item.imgTip.setBackgroundResource(R.drawable.bg_firsttab_unfocused);
			}
			LinearLayout.LayoutParams layoutParmars = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParmars.leftMargin = 5;
			layoutParmars.rightMargin = 5;
			layoutParmars.gravity = Gravity.CENTER_VERTICAL;
			// 添加小点
			mLayoutBannerInfo.addView(item.imgTip, layoutParmars);

		}
		// Setting the adapter again makes the pager rebuild its pages from the new list.
		mViewPagerBannerImg.setAdapter(mAdapter);

		mViewPagerBannerImg.setOnPageChangeListener(this);

		if (!mListItem.isEmpty()) {
			mHandler.removeCallbacks(mAutoScroll);
			mHandler.postDelayed(mAutoScroll, 5000);
		}

		// 初始显示的位置为第0页
		mCurrentItem = 0;
		setImageBackground(mCurrentItem);

		// Stops parent views from intercepting touches so horizontal swipes stay in the pager;
		// returning false lets the pager still handle the event.
		mViewPagerBannerImg.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		mCurrentItem = position;
		// 设置图片背景
		setImageBackground(mCurrentItem);
		mHandler.removeCallbacks(mAutoScroll);
		mHandler.postDelayed(mAutoScroll, 5000);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			nowAction = false;
		}
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			nowAction = true;
		}
	}

	/**
	 * 设置选中的tip的背景
	 * 
	 * @param selectItems
	 */
	private void setImageBackground(int selectItems) {
		if (mListItem == null || mListItem.isEmpty()) {
			return;
		}
		if (selectItems < 0) {
			return;
		}

		// With 3 items the adapter reports 30 pages; page 7 gives 7 % 3 = 1, so the second dot is
		// focused and its title is shown.
		int scrollIndex = selectItems % mListItem.size();

		for (int i = 0; i < mListItem.size(); i++) {
			BannerItemInfo item = mListItem.get(i);
			if (item == null) {
				continue;

			}
			if (i == scrollIndex) {
				item.imgTip
						.setBackgroundResource(R.drawable.bg_firsttab_focused);
				mTxtVwPagerCont.setText(item.tip);
			} else {
				item.imgTip
						.setBackgroundResource(R.drawable.bg_firsttab_unfocused);
			}
		}
	}

	/**
	 * 异步自动滚动到下一页
	 */
	private final Runnable mAutoScroll = new Runnable() {
		@Override
		public void run() {
			// Needs more than one item both in the list and in the adapter count before it
			// scrolls.
			if (mListItem == null || mListItem.size() <= 1) {
				return;
			}

			if (mAdapter == null || mAdapter.getCount() <= 1) {
				return;
			}
			// Wraps at the adapter count: with 3 items (30 pages), page 29 becomes 30 % 30 = 0;
			// with 2 items, page 1 becomes 0.
			mCurrentItem++;
			mCurrentItem %= mAdapter.getCount();
			mViewPagerBannerImg.setCurrentItem(mCurrentItem, true);

			mHandler.removeCallbacks(this);
			mHandler.postDelayed(this, 5000);
		}
	};

	/**
	 * Uses reflection to reach ViewPager's private mScroller and sInterpolator fields and installs
	 * a ViewPagerScroller that keeps the same interpolator; on any exception the stack trace is
	 * printed and the default scroller stays.
	 */
	private void setViewPagerScroller() {
		try {
			Field mScroller;
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			Field interpolator = ViewPager.class
					.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);

			Scroller scroller = new ViewPagerScroller(getContext(),
					(Interpolator) interpolator.get(null));
			mScroller.set(mViewPagerBannerImg, scroller);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 自定义滚动速度
	public class ViewPagerScroller extends Scroller {
		/**
		 * Duration in milliseconds applied to every scroll; the duration the caller passes is
		 * ignored.
		 */
		private int animTime = 1000;

		public ViewPagerScroller(Context context) {

			super(context);
		}

		public ViewPagerScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy,
				int duration) {
			super.startScroll(startX, startY, dx, dy, animTime);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, animTime);
		}

		/**
		 * Affects only scrolls that start after the call.
		 */
		public void setmDuration(int time) {
			this.animTime = time;
		}

	}

	public class BannerAdapter extends PagerAdapter {

		private Context context;

		public BannerAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// 1 item gives 1 page, 2 items give 2, and 3 items give 30; the multiplier is what
			// lets scrolling wrap with more than two items.
			return mListItem == null ? 0 : mListItem.size() <= 2 ? mListItem
					.size() : mListItem.size() * 10;

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object; // 判断显示的是否是同一张图片，是在此处处理的
		}

		@Override
		public void destroyItem(final ViewGroup container, final int position,
				final Object object) {

		}

		@Override
		public Object instantiateItem(final ViewGroup container, final int pos) {

			// Maps the page position to a list index; with 3 items, page 14 maps to 14 % 3 = 2.
			final int position = pos % mListItem.size();

			BannerItemInfo item = mListItem.get(position);

			View view = item.imgMain;
			// Each banner has a single view shared by all pages with the same index (pages 1, 4
			// and 7 with 3 items), so it must be removed from its current parent before it is
			// added.
			ViewParent vp = view.getParent();
			if (vp != null) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(view);
			}
			container.addView(view);
			// 为这个ImageView设置点击监听事件
			view.setOnClickListener(new OnClickListener() {
				// 当点击ImageView的时候触发这个事件，获取这个ImageView所在页的索引值，进而获得点击位置上的ImageInfo对象
				@Override
				public void onClick(final View v) {
					if (mListItem == null || mListItem.isEmpty()) {
						return;
					}
					// position is the list index captured when the page was created; it is checked
					// again because a later update may have replaced the list with fewer items.
					if (position < 0 || position >= mListItem.size()) {

						return;
					}
					ContentTextUtils.jumpDetail(
							(BaseActivity) DiscoverBannerView.this.mContext,
							mListItem.get(position).data);

				}
			});
			return view;
		}
	}
}
