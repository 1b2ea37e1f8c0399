/*
 * Shows one drawable from an ordered list as this view's background, picking the index either from
 * an integer value mapped into the min–max range or from a pluggable Locater. Drawables are
 * appended through the add methods. showAt turns a value into an index, and showItem clamps that
 * index, records it and displays it. At least one drawable must be added before showing anything,
 * because on an empty list the clamp yields -1.
 */
package com.youku.pgc.qssk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.youku.framework.utils.Log;

import java.util.ArrayList;

public class ProgressImageView extends ImageView {
	final String TAG = "ProgressImageView";
	/**
	 * Ordered frames. The position in this list is the index passed to showItem, and its size is
	 * the step count used by showAt.
	 */
	ArrayList<Drawable> mImageDrawables = new ArrayList<Drawable>();

	int mMax = 100; 
	int mMin = 0;
	int itemId ;
	
	private Context mContent;
	
	Locater locater;
	
	public ProgressImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContent = context;
	
	}

	public ProgressImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContent = context;
	}

	public ProgressImageView(Context context) {
		super(context);
		mContent = context;
	}
	
	/**
	 * 设置显示最大值
	 * @param max
	 */
	public void setMax(int max){
		// A max that is not above mMin is ignored, and setMin holds the mirror rule, so mMax -
		// mMin stays positive for the division in showAt.
		if(max>mMin){
			mMax = max;
		}
	}
	
	public void setMin(int min){
		if(min<mMax){
			mMin = min;
		}
	}
	
	

	public void showItem(int pos){
		if(pos <0)pos = 0;
		// Out-of-range indexes snap to the nearest end. On an empty list, size()-1 is -1 and
		// get(-1) throws.
		if(pos>= mImageDrawables.size()) pos = mImageDrawables.size()-1;
		itemId = pos;
		Log.i(TAG,"show "+pos);
		setBackgroundDrawable(mImageDrawables.get(pos));
	}
	
	public void showAt(int value){
		int pos = 0;
		if(locater != null){
			// A custom Locater bypasses the range clamp, but showItem still clamps whatever index
			// it returns.
			pos = locater.onLocation(value);
		}else{
			Log.i(TAG,"show value="+value+"max="+mMax+" min="+mMin);
			if(value <mMin)value = mMin;
			if(value > mMax) value = mMax;
			// Multiplying before dividing keeps integer precision. With min 0, max 100 and 5
			// drawables: value 50 gives 50*5/100-1 = 1, value 100 gives 4, and value 0 gives -1,
			// which showItem clamps to 0.
			pos = ((value - mMin)* mImageDrawables.size()/(mMax-mMin)) -1;
		}
		
		showItem(pos);
	}
	
	public int getShowedItem(){
		return this.itemId;
	}
	
	public int getMaxItem(){
		return mImageDrawables.size();
	}
	
	public void addImageRsids(int[] resIds){
		for( int id: resIds){
			addImageRsid(id);
		}
	}

	public void addImageRsid(int resid){
		Drawable drawable = mContent.getResources().getDrawable(resid);
		mImageDrawables.add(drawable);
	}
	
	public void addImageDrawAble(Drawable drawable){
		mImageDrawables.add(drawable);
	}
	
	public void addImageBitmap(Bitmap bitmap){
		Drawable drawable = new BitmapDrawable(null, bitmap);
		mImageDrawables.add(drawable);
	}
	
	/**
	 * 自定义的定位算法
	 * @param locater
	 */
	public void setLocater(Locater locater){
		this.locater = locater;
	}
	public interface Locater{
		/**
		 * 根据一个值算出应该展示的第几个位置 
		 * @param value
		 * @return
		 */
		public int  onLocation(int value);
	}
	

	
}
