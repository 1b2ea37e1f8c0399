/*
 * Shows a looping banner of covers from the "elements" array of a JSON object or CMS feed item,
 * using one ImageSwitcher instead of a view per item. mPictureIndex is the current position;
 * setImageBackground wraps it into range, lights the matching indicator dot, shows the title and
 * asks the image loader for that cover. The loader callback only displays the bitmap if its URL
 * still belongs to the current item. Advancing happens either through mAutoScroll, posted on a
 * Handler every 5000 ms, or through a horizontal fling longer than 120 px detected by a
 * GestureDetector. The timer is restarted on every data update and on attach, and cancelled on
 * detach.
 */
package com.youku.pgc.qssk.view.discover;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.youku.framework.base.BaseView;
import com.youku.framework.base.activity.BaseActivity;
import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.Log;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.cms.CmsResps;
import com.youku.pgc.utils.ContentTextUtils;
import com.youku.pgc.utils.ElementHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoverBanner3View extends BaseView implements 
		GestureDetector.OnGestureListener, View.OnTouchListener {
    public static final String TAG = DiscoverBanner3View.class.getSimpleName();
    private GestureDetector mGestureDetector;
	private Context mContext;
	private ViewGroup mLayoutBannerInfo;
	/**
	 * Keyed by position in the "elements" array; only the indicator dots are cached, since the
	 * image view is shared.
	 */
	private HashMap<Integer, BannerItemInfo> mBannerItemCache;
	private ImageSwitcher mViewBannerImg;
	private TextView mTxtVwTitle;
	private View mRootView;
	private JSONArray mElements = null;
	private ArrayList<BannerItemInfo> mListItem;
	/**
	 * Created with the view, so the auto-scroll runnable runs on the looper of the constructing
	 * thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Kept in [0, size) by setImageBackground, by the fling handler and by the auto-scroll step.
	 */
	private int mPictureIndex;
	private final int AUTO_SCROLL_DELAY = 5 * 1000;

	public DiscoverBanner3View(Context context) {
		super(context);		
	}

	@Override
	public void inflater(Context context) {
		mContext = context;	
		mRootView = LayoutInflater.from(context).inflate(R.layout.discover_banner3, this); 	
	}

	@Override
	protected void initView() {
		super.initView();
		// Must exist before initImageSwitcher installs this as the touch listener, as onTouch
		// forwards to it.
		mGestureDetector = new GestureDetector(mContext, this);
		mViewBannerImg = (ImageSwitcher)mRootView.findViewById(R.id.viewpagerFindTabImg);
		mLayoutBannerInfo = (ViewGroup)mRootView.findViewById(R.id.layoutIndicator);
		mTxtVwTitle = (TextView)mRootView.findViewById(R.id.txtTitle);
		
		mPictureIndex = 0;
		
		initImageSwitcher();
	}
	
	/**
	 * Moves one item forward with push-left animations and reposts itself, so it repeats until
	 * removed; e.g. with 3 items the index goes 2 to 0. Stops silently, without reposting, once
	 * the list is empty.
	 */
	private Runnable mAutoScroll = new Runnable() {
		
		@Override
		public void run() {
			if(mListItem == null || mListItem.isEmpty() == true) return;
			mViewBannerImg.setInAnimation(AnimationUtils.loadAnimation(mContext,
							R.anim.push_left_in));
			mViewBannerImg.setOutAnimation(AnimationUtils.loadAnimation(mContext,
							R.anim.push_left_out));
			mPictureIndex = (mPictureIndex + 1) % mListItem.size() ;
			setImageBackground(mPictureIndex);
			// Removing before posting keeps exactly one pending copy even if this runs while
			// another post is queued.
			mHandler.removeCallbacks(mAutoScroll);
			mHandler.postDelayed(this, AUTO_SCROLL_DELAY);
		}
	};
	
	
	@Override
	public void updateData(Object entity) {
		super.updateData(entity);
		if(entity instanceof JSONObject == true) {
			updateUIByData((JSONObject)entity);
		} else if(entity instanceof CmsResps.FeItem == true) {
			CmsResps.FeItem data = (CmsResps.FeItem)entity;
			updateUIByData(data.data);
		}
	}
	
	private void updateUIByData(JSONObject data) {
		
		
		// A missing "elements" key gives an empty array, which clears the dots and leaves no items
		// to show.
		mElements = JSONUtils.getJSONArray(data, "elements", new JSONArray());
		mListItem = new ArrayList<BannerItemInfo>(mElements.length());
		
		for(int i=0; i<mElements.length(); i++) {
			JSONObject element = JSONUtils.getArrayJSONObject(mElements, i, null);
			// Skipped elements make later list indexes smaller than their cache keys.
			if(element == null) continue;		
			
			String imgUrl = ElementHelper.getFirstCover(element);
			String tip = JSONUtils.getString(element, "title", "");
			BannerItemInfo item = createBannerItemInfo(i, imgUrl, tip, element);
			
			mListItem.add(item);
			
		}
		
		imgData(mListItem);
	}
	
	/**
	 * Only the indicator row is rebuilt; the switcher keeps the two image views made in
	 * initImageSwitcher.
	 */
	private void imgData(List<BannerItemInfo> listItem) {
		// Needed because cached dots may still be attached from the last update and a View can
		// have only one parent.
		mLayoutBannerInfo.removeAllViews();
		
		boolean bFursttab = true;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		params.leftMargin = 5;
		params.rightMargin = 5;
		params.gravity = Gravity.CENTER_VERTICAL;
		
		for(final BannerItemInfo item : listItem) {
			item.imgTip.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
			if(bFursttab == true) {
				item.imgTip.setBackgroundResource(R.drawable.bg_firsttab_focused);
				bFursttab = false;

			} else {
				item.imgTip.setBackgroundResource(R.drawable.bg_firsttab_unfocused);
			}
			
			mLayoutBannerInfo.addView(item.imgTip, params);
		}		
		
		// Re-shows the current position on the new data; a shrunk list wraps it, e.g. index 4 with
		// 3 items shows item 1.
		setImageBackground(mPictureIndex);
		// Restarts the timer so the first automatic advance comes a full delay after the update.
		mHandler.removeCallbacks(mAutoScroll);
		mHandler.postDelayed(mAutoScroll, AUTO_SCROLL_DELAY);

	}
	
	/**
	 * Caches only the dot; the cover is loaded later, one at a time, by setImageBackground.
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
			mBannerItemCache.put(index, item);
		} 
		item.imgUrl = imgUrl;
		item.tip = tip;
		item.data = data;		
		
		
		return item;
	}
	
	private void setImageBackground(int index) {

		if(mListItem == null || mListItem.isEmpty() == true) return;
		if(index < 0) return;
		
		index %= mListItem.size();
		// Writes the wrapped index back, so every caller leaves mPictureIndex in range.
		mPictureIndex = index;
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
		
		// The load is asynchronous, so the result may arrive after the index has moved on; the
		// listener checks for that.
		ImageLoader.getInstance().loadImage(mListItem.get(mPictureIndex).imgUrl, mImageLoadingListener);
	}
	
	//实现图片切换  
    void initImageSwitcher() { 

        // An ImageSwitcher holds exactly two children and alternates between them on each
        // setImageDrawable, so two views are added.
        obtainView();  
        obtainView();  
        mViewBannerImg.setOnTouchListener(this);  
    }  
    /** 
     * 获得View 
     */  
    private View obtainView() {  
        View view = this.makeView();  
        // Views from makeView carry no layout params yet, so the full-size default is used.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();  
        if(lp == null)  
            lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,  
                     FrameLayout.LayoutParams.MATCH_PARENT);  
      
        // Set on the switcher itself; opens the item at the current position after checking the
        // index is in range.
        mViewBannerImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListItem != null && mListItem.isEmpty() == false && 
						mPictureIndex >= 0 && mPictureIndex < mListItem.size()) {
					ContentTextUtils.jumpDetail((BaseActivity)mContext, mListItem.get(mPictureIndex).data);
				}
				
			}
		});

        mViewBannerImg.addView(view, lp);  
          
        return view;  
    }  
    /** 
     * 创建一个铺满显示的ImageView 
     */  
    public View makeView() {  
        ImageView imageView = new ImageView(mContext);  
        imageView.setScaleType(ImageView.ScaleType.FIT_XY); 
          
        return imageView;  
    }  

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.e(TAG, "onTouch:" + event.getAction());
		// Returning false on a down event lets the switcher's own click handling still receive the
		// gesture, so both clicks and flings work.
		return mGestureDetector.onTouchEvent(event);
	}

    @Override  
    public boolean onDown(MotionEvent e) {  
        return false;
    }  
  
    @Override  
    public void onShowPress(MotionEvent e) {  
          
    }  
  
    @Override  
    public boolean onSingleTapUp(MotionEvent e) {  
        return false;
    }  
  
    @Override  
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {  
        // Claims scroll events so the gesture stays with this view until it ends.
        return true;
    }  
  
    @Override  
    public void onLongPress(MotionEvent e) {  
          
    }  
  
    @Override  
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,  
            float velocityY) {  
        Log.e(TAG, "onScroll:" + (e2.getX() - e1.getX()) + String.format("(%f,%f)", velocityX, velocityY));
        if(mListItem == null || mListItem.isEmpty() == true) return true;
        // A swipe right of more than 120 px goes back one item, wrapping from 0 to the last item,
        // using push-right animations.
        if (e2.getX() - e1.getX() > 120) {  
        	mPictureIndex--;
        	if(mPictureIndex < 0) 
        		mPictureIndex = mListItem.size() - 1;
            mViewBannerImg.setInAnimation(AnimationUtils.loadAnimation(mContext,  
                            R.anim.push_right_in));  
            mViewBannerImg.setOutAnimation(AnimationUtils.loadAnimation(mContext,  
                            R.anim.push_right_out));  
            setImageBackground(mPictureIndex);
        } else if (e2.getX() - e1.getX() < -120) {  
        	mPictureIndex = (mPictureIndex + 1) % mListItem.size();
            mViewBannerImg.setInAnimation(AnimationUtils.loadAnimation(mContext,  
                            R.anim.push_left_in));  
            mViewBannerImg.setOutAnimation(AnimationUtils.loadAnimation(mContext,  
                            R.anim.push_left_out));  
            setImageBackground(mPictureIndex);
        }  
        // The fling is consumed even when it was too short to change the item.
        return true;
    } 
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts auto-scroll only when there is data, since the runnable would stop at once
		// otherwise.
		if(mListItem != null && mListItem.isEmpty() == false) {
			mHandler.removeCallbacks(mAutoScroll);
			mHandler.postDelayed(mAutoScroll, AUTO_SCROLL_DELAY);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancelling here stops the runnable from reposting itself and holding this view once it
		// leaves the window.
		mHandler.removeCallbacks(mAutoScroll);
		super.onDetachedFromWindow();
	}

	class BannerItemInfo {
		String imgUrl;
		String tip;
		JSONObject data;
		ImageView imgTip;
	}
	
	private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Drops results whose URL is not the current item's, such as covers still loading
			// after a quick series of flings.
			if(imageUri.equals(mListItem.get(mPictureIndex).imgUrl) == true) {
				// Passing the resources lets the drawable scale by the screen density.
				Drawable draw = new BitmapDrawable(getResources(), loadedImage);
				mViewBannerImg.setImageDrawable(draw);
			}
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

}
