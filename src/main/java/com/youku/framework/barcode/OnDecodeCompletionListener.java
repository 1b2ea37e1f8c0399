/*
 * Callback that receives a decoded barcode's text, its format name and its image.
 */
package com.youku.framework.barcode;

import android.graphics.Bitmap;

public interface OnDecodeCompletionListener {
	public void onDecodeCompletion(String result,String format,Bitmap bitmap);
}
