/*
 * Shows a looping image banner built from the "elements" array of a JSON object, or of a CMS feed
 * item's data. Each element becomes a BannerItemInfo holding a stretched image for the
 * GestureViewFlipper and a small dot for the indicator row. updateData passes the JSON to
 * updateUIByData, which builds the item list; imgData then rebuilds both containers and starts
 * flipping every 3000 ms. Item views are cached by element position and reused on later updates.
 * Each flip repaints the dots, shows the new item's title and records the position in
 * mCurrentItem.
 */
package com.youku.pgc.qssk.view.discover;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.youku.framework.base.BaseView;
import com.youku.framework.base.activity.BaseActivity;
import com.youku.framework.ui.widget.view.GestureViewFlipper;
import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.cms.CmsResps;
import com.youku.pgc.utils.ContentTextUtils;
import com.youku.pgc.utils.ElementHelper;
import com.youku.pgc.utils.ImageDisplayHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoverBanner2View extends BaseView implements View.OnTouchListener{
	private Context mContext;
	private ViewGroup mLayoutBannerInfo;
	/**
	 * Keyed by position in the "elements" array, not by list index; entries persist across updates
	 * so the same ImageViews are reused for the same position.
	 */
	private HashMap<Integer, BannerItemInfo> mBannerItemCache;
	private GestureViewFlipper mViewBannerImg;
	private TextView mTxtVwTitle;
	/**
	 * Survives updateUIByData, so after a data refresh the flipper is asked to show the same
	 * position again.
	 */
	private int mCurrentItem = 0;
	private View mRootView;
	private JSONArray mElements = null;
	/**
	 * Holds only object elements, in array order; a skipped element makes later list indexes
	 * smaller than their cache keys.
	 */
	private ArrayList<BannerItemInfo> mListItem;

	public DiscoverBanner2View(Context context) {
		super(context);		
	}

	@Override
	public void inflater(Context context) {
		mContext = context;	
		// With attachToRoot set, inflate returns this view itself, so mRootView and this are the
		// same object.
		mRootView = LayoutInflater.from(context).inflate(R.layout.discover_banner2, this); 	
	}

	@Override
	protected void initView() {
		super.initView();
		mViewBannerImg = (GestureViewFlipper)mRootView.findViewById(R.id.viewpagerFindTabImg);
		mLayoutBannerInfo = (ViewGroup)mRootView.findViewById(R.id.layoutIndicator);
		mTxtVwTitle = (TextView)mRootView.findViewById(R.id.txtTitle);
		
		// The dots are repainted before mCurrentItem is updated, so the field always ends up
		// holding the child now shown.
		mViewBannerImg.setOnFocusChangedListener(new GestureViewFlipper.FlipperFocusChangedListener() {
			@Override
			public void onFlipperChanged(int index) {
				setImageBackground(mCurrentItem, index);
				mCurrentItem = index;				
			}
		});
		
		// Touches are routed through onTouch straight back to the flipper's own touch handling.
		mViewBannerImg.setOnTouchListener(this);

	}
	
	@Override
	public void updateData(Object entity) {
		super.updateData(entity);
		// Any entity that is neither a JSONObject nor a FeItem is ignored after the base class has
		// seen it.
		if(entity instanceof JSONObject == true) {
			updateUIByData((JSONObject)entity);
		} else if(entity instanceof CmsResps.FeItem == true) {
			CmsResps.FeItem data = (CmsResps.FeItem)entity;
			updateUIByData(data.data);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mViewBannerImg.onTouch(v, event);
	}
	
	private void updateUIByData(JSONObject data) {
		
		
		// A missing "elements" key yields an empty array, so the banner is emptied rather than
		// left showing old items.
		mElements = JSONUtils.getJSONArray(data, "elements", new JSONArray());
		mListItem = new ArrayList<BannerItemInfo>(mElements.length());
		
		for(int i=0; i<mElements.length(); i++) {
			JSONObject element = JSONUtils.getArrayJSONObject(mElements, i, null);
			if(element == null) continue;		
			
			String imgUrl = ElementHelper.getFirstCover(element);
			String tip = JSONUtils.getString(element, "title", "");
			BannerItemInfo item = createBannerItemInfo(i, imgUrl, tip, element);
			
			mListItem.add(item);
			
		}
		
		imgData(mListItem);
	}
	
	private void imgData(List<BannerItemInfo> listItem) {
		// Both containers must be cleared first, because the cached ImageViews may still be
		// attached from the last update and a View can have only one parent.
		mLayoutBannerInfo.removeAllViews();
		mViewBannerImg.removeAllViews();
		
		// Marks the first dot as focused; setImageBackground below then corrects this to match
		// mCurrentItem.
		boolean bFursttab = true;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Margins are raw pixels, not dp.
		params.leftMargin = 5;
		params.rightMargin = 5;
		params.gravity = Gravity.CENTER_VERTICAL;
		
		// Stops the banner images from taking focus themselves.
		mViewBannerImg.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		
		for(final BannerItemInfo item : listItem) {
			item.imgTip.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
			if(bFursttab == true) {
				item.imgTip.setBackgroundResource(R.drawable.bg_firsttab_focused);
				bFursttab = false;

			} else {
				item.imgTip.setBackgroundResource(R.drawable.bg_firsttab_unfocused);
			}
			
			item.imgMain.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Requires the context passed to the constructor to be a BaseActivity, or this
					// cast fails on click.
					ContentTextUtils.jumpDetail((BaseActivity)mContext, item.data);
				}
			});

			mLayoutBannerInfo.addView(item.imgTip, params);	
			mViewBannerImg.addView(item.imgMain);
		}		
		
		mViewBannerImg.setAutoStart(true);
		mViewBannerImg.setFlipInterval(3000);
		mViewBannerImg.setDisplayedChild(mCurrentItem);
		// Passing -1 as the old index repaints every dot; an out-of-range mCurrentItem wraps, e.g.
		// 5 with 3 items lights dot 2.
		setImageBackground(-1, mCurrentItem);
		
		// Starting only when not already flipping keeps repeated updates from restarting the
		// timer.
		if (mViewBannerImg.isAutoStart() && !mViewBannerImg.isFlipping()) {
			mViewBannerImg.startFlipping();
        }

	}
	
	/**
	 * Reuses the cached views for this position when present, but always overwrites URL, title and
	 * data and starts a new image load into imgMain.
	 */
	private BannerItemInfo createBannerItemInfo(int index, String imgUrl, String tip, JSONObject data) {
		if(mBannerItemCache == null) {
			mBannerItemCache = new HashMap<Integer, BannerItemInfo>();
		}
		BannerItemInfo item;
		if(mBannerItemCache.containsKey(index) == true) {
			item = mBannerItemCache.get(index);
		} else {
			item = new BannerItemInfo();
			item.imgTip = new ImageView(mContext);
			item.imgMain = new ImageView(mContext);
			// FIT_XY stretches the cover to fill the banner, ignoring its aspect ratio.
			item.imgMain.setScaleType(ImageView.ScaleType.FIT_XY);
			mBannerItemCache.put(index, item);
		} 
		item.imgUrl = imgUrl;
		item.tip = tip;
		item.data = data;		
		
		ImageDisplayHelper.displayImage(item.imgUrl, item.imgMain, ImageDisplayHelper.EImageType.TYPE_BANNER);			
		
		return item;
	}
	
	/**
	 * Lights the dot at index and shows that item's title, unlighting all others.
	 */
	private void setImageBackground(int selectItems, int index) {

		if(mListItem == null || mListItem.isEmpty() == true) return;
		if(index < 0) return;
		
		// Wraps the index into the list, e.g. index 7 with 3 items selects item 1.
		index %= mListItem.size();
		for(int j = 0; j < mListItem.size(); j++) {
			BannerItemInfo item = (BannerItemInfo)mListItem.get(j);
			if(item == null) continue;
			
			if (j == index) {
				item.imgTip.setBackgroundResource(R.drawable.bg_firsttab_focused);
				mTxtVwTitle.setText(item.tip);
			} else {
				item.imgTip.setBackgroundResource(R.drawable.bg_firsttab_unfocused);
			}
			
		}
	}
	
	class BannerItemInfo {
		String imgUrl;
		String tip;
		JSONObject data;
		ImageView imgMain;
		ImageView imgTip;
	}
	
	private ImageLoadingListener mEmptyImageLoadingListener = new ImageLoadingListener() {
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

}
