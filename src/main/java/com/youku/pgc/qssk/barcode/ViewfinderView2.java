package com.youku.pgc.qssk.barcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.youku.pgc.R;

/**
 * Dims the camera preview outside a centred square frame, the area to hold the code in, and runs a scan line
 * through the frame.
 */
public class ViewfinderView2 extends View {
    private static final long ANIMATION_DELAY = 50;
    private static final int LASER_STEP = 5;

    private final Paint mPaint = new Paint();
    private final Rect mFrame = new Rect();
    private int mLaserY;

    public ViewfinderView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int side = Math.min(w, h) * 2 / 3;
        mFrame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        mLaserY = mFrame.top;
    }

    /**
     * The frame in the coordinates of a camera image of width x height, which the portrait screen shows turned a
     * quarter clockwise: the view's height runs along the image's width.
     */
    public Rect getScanImageRect(int width, int height) {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return new Rect(0, 0, width, height);
        }
        return new Rect(mFrame.top * width / h, height - mFrame.right * height / w,
                mFrame.bottom * width / h, height - mFrame.left * height / w);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(getResources().getColor(R.color.viewfinder_mask));
        canvas.drawRect(0, 0, w, mFrame.top, mPaint);
        canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mPaint);
        canvas.drawRect(mFrame.right, mFrame.top, w, mFrame.bottom, mPaint);
        canvas.drawRect(0, mFrame.bottom, w, h, mPaint);

        mPaint.setColor(getResources().getColor(R.color.viewfinder_laser));
        canvas.drawRect(mFrame.left + 2, mLaserY - 1, mFrame.right - 2, mLaserY + 1, mPaint);
        mLaserY = mLaserY + LASER_STEP >= mFrame.bottom ? mFrame.top : mLaserY + LASER_STEP;

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);
        mPaint.setColor(getResources().getColor(R.color.viewfinder_frame));
        canvas.drawRect(mFrame, mPaint);

        postInvalidateDelayed(ANIMATION_DELAY, mFrame.left, mFrame.top, mFrame.right, mFrame.bottom);
    }
}
