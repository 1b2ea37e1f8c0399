/*
 * Receives candidate ZXing result points found while a frame decodes.
 */
package com.youku.framework.barcode.view;

import com.google.zxing.ResultPoint;

public interface IViewfinderView   {
	public void addPossibleResultPoint(ResultPoint point);
}
