/*
 * Shows a loaded bitmap center-cropped to the target view's aspect ratio. If the view's size is
 * not yet known, the uncropped bitmap is shown at once. The crop is then retried 100 ms later with
 * the size measured by then, and the bitmap stays uncropped if the size is still unknown.
 */
package com.youku.pgc.utils;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class CutBitmapDisplayer implements BitmapDisplayer {
	String TAG = "imageloadercut";

	@Override
	public void display(final Bitmap bitmap, final ImageAware imageAware, LoadedFrom loadedFrom) {
		if (bitmap == null || imageAware.getWrappedView() == null) {
			return ;
		}
		final int desW = imageAware.getWidth();
		final int desH = imageAware.getHeight();
		if (desW <= 0 || desH <= 0) {
			// size not known yet: show as is, crop again after a delay
			imageAware.setImageBitmap(bitmap);
			View v = imageAware.getWrappedView();
			if (v != null) {
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						doDisplay(bitmap, imageAware);
					}
				}, 100);
				return;
			}
		}
		
		doDisplay(bitmap, imageAware);
	}
	
	void doDisplay(Bitmap bitmap, ImageAware imageAware) {
		final int imgW = imageAware.getWidth();
		final int imgH = imageAware.getHeight();
		final int w = bitmap.getWidth();
		final int h = bitmap.getHeight();
		// Cross products compare w/h with imgW/imgH without dividing.
		final int x1 = w * imgH;
		final int x2 = imgW * h;
		
		if (imgW <= 0 || imgH <= 0) {
			imageAware.setImageBitmap(bitmap);
			return;
		}
		
		// crop the center part when the aspect ratios differ
		if (x1 != x2 && !(Math.abs(w/((float)h) - (imgW/((float)imgH))) < 0.0001f)) {
			int xSart = 0;
			int yStart = 0;
			int dw = w;
			int dh = h;
			if (x1 > x2) {
				// Example: a 400x200 bitmap into a 100x100 view gives x1=40000 and x2=20000. Then
				// dw=20000/100=200 and xSart=(400-200)/2=100, so the centered 200x200 square is
				// used.
				dw = x2 / imgH;
				xSart = Math.abs(w - dw) / 2;
			} else {
				dh = x1 / imgW;
				yStart = Math.abs(h - dh) / 2;
			}
			Bitmap outBt = Bitmap.createBitmap(bitmap, xSart, yStart, dw, dh);
			imageAware.setImageBitmap(outBt);
		} else {
			imageAware.setImageBitmap(bitmap);
		}
	}
}
