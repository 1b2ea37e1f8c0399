/*
 * Lays out its children as a LinearLayout reduced by an adjustable height hg, and softens sudden
 * shrinks of the available height. onMeasure remembers the tallest height it has seen. When a
 * later measure is at least notice_diff pixels shorter, it adds reSizeOffset back to the height
 * passed to LinearLayout.
 */
package com.youku.pgc.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.youku.framework.utils.Log;

/**
 * The three-argument LinearLayout constructor needs API 11.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class OffsetLinearLayout extends LinearLayout {
	private final static String TAG = "OffsetLinearLayout";
	private int notice_diff = DEFAULT_NOTICE_DIFF;// 高度差达到这个值，才重设高度
	private int reSizeOffset = 140;// 每次调整的高度单位
	/**
	 * Pixels taken off the measured height and the layout bottom; set through setHg.
	 */
	private int hg = 0;
	private int maxHeight = 0;
	private int reSizeHeight = 0;
	public static final int DEFAULT_NOTICE_DIFF = 100;

	public OffsetLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public OffsetLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OffsetLinearLayout(Context context) {
		super(context);
	}

	public void setHg(int hg) {
		this.hg = hg;
	}

	public int getReSizeOffset() {
		return reSizeOffset;
	}

	public void setReSizeOffset(int reSizeOffset) {
		this.reSizeOffset = reSizeOffset;
	}

	/**
	 * Example with hg 0 and defaults: a first pass of 1000 sets maxHeight to 1000, and a later
	 * pass of 600 differs by 400, which is at least 100, so the children are measured against 740.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mode = View.MeasureSpec.getMode(heightMeasureSpec);
		int height = View.MeasureSpec.getSize(heightMeasureSpec) - hg;
		if (height > maxHeight) {
			Log.i(TAG, "maxHeight " + maxHeight + " " + hg);
			// maxHeight only ever grows, so each shrink is judged against the tallest height seen
			// so far.
			maxHeight = height;
		}
		if (maxHeight - height >= notice_diff) {
			reSizeHeight = maxHeight - height;
			height = height + reSizeOffset;
			Log.i(TAG , "heightSize " + height + " " + hg);
		}
		// The original mode is kept, so only the size changes.
		heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, mode);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The bottom edge is reduced by hg to match the reduced height used in onMeasure.
		super.onLayout(changed, l, t, r, b - hg);
	}
}
