/*
 * Shows one photo full size, loading it through Universal Image Loader and switching between two
 * image views: one for ordinary bitmaps and one that takes a GifDrawable when the loaded file
 * turns out to be a GIF. After a load ends, exactly one of the two views is visible, and
 * getContentView returns that one. Touches on either image view are copied into this layout's own
 * onTouchEvent. Taps on any child go to one stored click listener, which always gets the bitmap
 * view as its argument. The spinner stays up until loading completes, fails or is cancelled.
 */
package com.youku.pgc.photoselector.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.youku.framework.utils.ImageUtils;
import com.youku.framework.utils.Log;
import com.youku.pgc.R;
import com.youku.pgc.photoselector.model.PhotoModel;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class PhotoPreview extends LinearLayout implements View.OnClickListener {

	/**
	 * ivContent holds decoded bitmaps and the load-failed drawable; ivContentN holds animated GIFs
	 * when the layout makes it a GifImageView.
	 */
	private ImageView ivContent, ivContentN;
	private View pbLoading;
	/**
	 * Kept here rather than handed to the superclass, because setOnClickListener is overridden;
	 * only onClick reads it.
	 */
	private OnClickListener onClickListener;
	
	public PhotoPreview(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_photopreview, this, true);
		pbLoading = findViewById(R.id.progLoading);
		
		ivContent = (ImageView) findViewById(R.id.iv_content_vpp);
		ivContentN= (ImageView) findViewById(R.id.iv_content_vpp_n);
		ivContent.setOnClickListener(this);
		ivContentN.setOnClickListener(this);
		
		
		pbLoading.setOnClickListener(this);
		
		findViewById(R.id.layout).setOnClickListener(this);
		// One listener shared by both image views; it always returns true, so the framework never
		// runs the views' own touch handling and this code decides what each view receives.
		OnTouchListener touchListener = new OnTouchListener() {
			// Copy of the last ACTION_DOWN, kept to tell a tap from a drag.
			MotionEvent downEvent;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(downEvent != null) {
					Log.e(PhotoPreview.class.getSimpleName(), String.format("action(%f, %f),(%f, %f): %d", event.getX(), event.getY(), downEvent.getX(), downEvent.getY(), event.getAction()));
				}
				if(event.getPointerCount() == 1) {
					// A copy is edited and recycled so the original event, still owned by the
					// framework, stays unchanged.
					MotionEvent me = MotionEvent.obtain(event);
					if(me.getAction() == MotionEvent.ACTION_DOWN) {
						Log.e(PhotoPreview.class.getSimpleName(), "down");
						downEvent = MotionEvent.obtain(event);
					} else {
						// a moved finger cancels the click on this view
						if(me.getAction() == MotionEvent.ACTION_MOVE && downEvent != null) {
							// Any movement beyond the isFloatEqual tolerance counts, e.g. down at
							// (100,200) then a move to (100,203) reaches the layout as
							// ACTION_CANCEL.
							if(!isFloatEqual(downEvent.getX(), me.getX()) || !isFloatEqual(downEvent.getY(), me.getY())) {
								me.setAction(MotionEvent.ACTION_CANCEL);
								Log.e(PhotoPreview.class.getSimpleName(), "cancel");
							}
						}
					}
					PhotoPreview.this.onTouchEvent(me);
					me.recycle();
					// The GIF view also gets the unmodified event, so its own onTouchEvent still
					// runs.
					if(v.getId() == R.id.iv_content_vpp_n) {
						v.onTouchEvent(event);
					}
				} else {
					// With two or more fingers the layout only ever receives a cancel.
					MotionEvent me = MotionEvent.obtain(event);
					me.setAction(MotionEvent.ACTION_CANCEL);
					PhotoPreview.this.onTouchEvent(me);
					me.recycle();
				}
				return true;
			}
		};
		
		ivContent.setOnTouchListener(touchListener);
		ivContentN.setOnTouchListener(touchListener);
		
	}

	/**
	 * The tolerance is 0.00001: 10.0 and 10.000005 count as equal, 10.0 and 10.01 do not.
	 */
	boolean isFloatEqual(float a, float b) {
		float d = Math.abs(a - b);
		if(d < 0.00001)
			return true;
		return false;
	}
	
	public ImageView getContentView() {
		return ivContent.getVisibility() == View.VISIBLE ? ivContent:ivContentN;
	}
	
	public PhotoPreview(Context context, AttributeSet attrs, int defStyle) {
		this(context);
	}

	public PhotoPreview(Context context, AttributeSet attrs) {
		this(context);
	}

	public void loadImage(PhotoModel photoModel) {
		loadImage("file://" + photoModel.getOriginalPath());
	}
	
	/**
	 * If the cached file cannot be opened as a GIF, setNormalImage swaps the visibility back and
	 * shows the bitmap the loader already decoded.
	 */
	private void setGifImage(File file,Bitmap loadedImage) {
		ivContent.setVisibility(View.GONE);
		ivContentN.setVisibility(View.VISIBLE);
		try {
			GifDrawable gifDrawable = new GifDrawable( file );
			ivContentN.setImageDrawable(gifDrawable);
		} catch (IOException e) {
			setNormalImage(loadedImage);
		}
	
	}
	
	private void setNormalImage(Bitmap bitmap) {
		ivContentN.setVisibility(View.GONE);
		ivContent.setVisibility(View.VISIBLE);
		ivContent.setImageBitmap(bitmap);
	}
	
	private void setNormalDrawable(Drawable drawable) {
		ivContentN.setVisibility(View.GONE);
		ivContent.setVisibility(View.VISIBLE);
		ivContent.setImageDrawable(drawable);
	}
	

	public void loadImage(String filePath) {
		ImageLoader.getInstance().loadImage(filePath, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				// A cancelled load is shown the same way as a failed one.
				setNormalDrawable(getResources().getDrawable(R.drawable.ic_picture_loadfailed));
				pbLoading.setVisibility(View.GONE);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				
				// The GIF is played from the disk cache file, so without a cached file the bitmap
				// path is taken.
				File file = ImageLoader.getInstance().getDiskCache().get(imageUri);
				boolean isGif = false;
				// GIF detection runs only when the second view is a GifImageView.
				if (ivContentN instanceof GifImageView) {
					if (ImageUtils.isGifUrl(imageUri) && file!=null) {
						isGif = true;
					}else{
						if (file!=null) {
							// When the URL does not look like a GIF, decoding only the bounds
							// fills outMimeType without allocating pixels, so a GIF stored under
							// another extension is still animated.
							BitmapFactory.Options opt = new BitmapFactory.Options();
							opt.inJustDecodeBounds = true;//只解析图片边沿，获取宽高 
							BitmapFactory.decodeFile(file.getAbsolutePath(),
									opt);
							com.youku.framework.utils.Log.d("PhotoPreview", "file mime type:"+opt.outMimeType);
							if (opt.outMimeType!=null && opt.outMimeType.toLowerCase().equals("image/gif")) {
								isGif = true;
							}
						}
					}
				}
				
				if (isGif) {
					setGifImage(file,loadedImage);
				}else{
					setNormalImage(loadedImage);
				}
				
				
				// Each of the three end callbacks hides the spinner.
				pbLoading.setVisibility(View.GONE);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				setNormalDrawable(getResources().getDrawable(R.drawable.ic_picture_loadfailed));
				pbLoading.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		onClickListener = l;
	}
	
	/**
	 * Taps on the layout, the spinner, either image view or this view itself all count; the
	 * listener receives ivContent even when the GIF view was tapped.
	 */
	@Override
	public void onClick(View v) {
		boolean isClick = false;
		if(v.getId() == getId())
			isClick = true;
		else {
			switch (v.getId()) {
			case R.id.layout:
			case R.id.progLoading:
			case R.id.iv_content_vpp:
			case R.id.iv_content_vpp_n:
				isClick = true;
				break;

			default:
				break;
			}
		}
		if(isClick && onClickListener != null) {
			onClickListener.onClick(ivContent);
		}
	}
	
	
}
