/*
 * Shows an image loader's bitmap cropped around its center to a target width-to-height ratio. If
 * the bitmap's own ratio is within 0.1 of the target, it is shown unchanged. Otherwise only the
 * side that is too long is trimmed, by equal amounts at both ends.
 */
package com.youku.pgc.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.youku.framework.utils.Log;

public class RateCutBitmapDisplayer implements BitmapDisplayer {
	String TAG = "imageloadercutrate";
	
    /**
     * The target is width divided by height, e.g. 16/9 is about 1.78. The default of 1 is always
     * replaced by the constructor.
     */
    float rate = 1;
    public RateCutBitmapDisplayer(float rate){
    	this.rate = rate;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware,
            LoadedFrom loadedFrom) {
        // Nothing is shown when the bitmap is null or the wrapped view is no longer available.
        if (bitmap != null && imageAware.getWrappedView() != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            float irate = (float)w/h;
            
            // Tolerance check: a 1.0 target accepts any ratio strictly between 0.9 and 1.1.
            if(Math.abs(rate-irate) < 0.1f){
            	Log.d(TAG,"display do not cut image size match");
            	imageAware.setImageBitmap(bitmap);
            	return;
            }
            
            int xSart = 0;
            int	ySrart = 0;
            int dw=w;
            int dh=h;
            
            // 居中裁剪为目标宽高比
            if(irate > rate){
            	// The bitmap is wider than the target, so full height is kept. For 1000x500 with
            	// rate 1.0, dw becomes 500 and xSart becomes 250.
            	dw = Math.round(h * rate);
            	xSart = Math.abs(w-dw)/2;
            }else{
            	// The bitmap is as tall as or taller than the target, so full width is kept. For
            	// 600x1000 with rate 1.5, dh becomes 400 and ySrart becomes 300.
            	dh = Math.round(w / rate);
            	ySrart= Math.abs(h-dh)/2;
            }
            
            Log.d(TAG,"display " + w + " " + h + " " + xSart + " " + ySrart + " " + dw + " " + dh + "　");
            
            // createBitmap returns a bitmap covering only the centered region; the source bitmap
            // is left as it is here.
            imageAware.setImageBitmap(Bitmap.createBitmap(bitmap, xSart, ySrart, dw, dh));

        }
    }
}
