/*
 * Adapts ZXing's ResultPointCallback to IViewfinderView, passing each possible result point found
 * during decoding to the viewfinder given at construction.
 */
package com.youku.framework.barcode.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class ViewfinderResultPointCallback implements ResultPointCallback {

	/**
	 * Must be non-null, because foundPossibleResultPoint calls it without a check.
	 */
	private IViewfinderView viewfinderView;

	public ViewfinderResultPointCallback(IViewfinderView viewfinderView) {
		this.viewfinderView = viewfinderView;
	}

	@Override
	public void foundPossibleResultPoint(ResultPoint point) {
		viewfinderView.addPossibleResultPoint(point);
	}

}
