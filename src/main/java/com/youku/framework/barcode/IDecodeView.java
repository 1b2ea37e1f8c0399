/*
 * Contract for the screen hosting a barcode scan: it receives each decoded result with its image,
 * exposes its handler, viewfinder and orientation, and redraws the viewfinder.
 */
package com.youku.framework.barcode;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.youku.framework.barcode.view.IViewfinderView;

public interface IDecodeView {
	public void handleDecode(Result obj, Bitmap barcode);
	public Handler getHandler();
	public IViewfinderView getViewfinderView();
	public int getOrientation();
	public void drawViewfinder();
}
