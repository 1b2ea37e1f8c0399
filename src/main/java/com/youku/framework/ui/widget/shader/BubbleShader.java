/*
 * Draws a bitmap through a BitmapShader so that only the inside of a bubble path is painted. The
 * path is a rounded rectangle inset by the arrow width on the arrow side, plus a triangle pointing
 * out from that side. Sizes are given in dp and turned into pixels once in the constructor. The
 * paint, path and rect are reused on every draw, and only the shader is made anew.
 */
package com.youku.framework.ui.widget.shader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Paints a bitmap inside a chat bubble: a rounded rectangle with a small arrow on its left or right
 * side, near the top.
 */
public class BubbleShader {

    public enum ArrowPosition {
        LEFT, RIGHT
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private final float mArrowWidth;
    private final float mArrowTop;
    private final float mRadius;
    private ArrowPosition mArrowPosition = ArrowPosition.LEFT;

    public BubbleShader(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        mArrowWidth = 8 * density;
        mArrowTop = 12 * density;
        mRadius = 6 * density;
    }

    public void setArrowPosition(ArrowPosition arrowPosition) {
        mArrowPosition = arrowPosition;
    }

    /**
     * Draws the bitmap, placed by matrix, clipped to a bubble of the given size.
     */
    public void draw(Canvas canvas, Bitmap bitmap, Matrix matrix, int width, int height) {
        // CLAMP stretches the bitmap's edge pixels over any part of the bubble that the matrix
        // leaves uncovered.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        mPaint.setShader(shader);
        boolean left = mArrowPosition == ArrowPosition.LEFT;
        // edge is the x where the rectangle meets the arrow's base. On a view 100 px wide at
        // density 2 the arrow is 16 px, so edge is 16 on the left and 84 on the right.
        float edge = left ? mArrowWidth : width - mArrowWidth;
        mRect.set(left ? edge : 0, 0, left ? width : edge, height);
        mPath.reset();
        mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
        // The triangle's base runs down the edge line from mArrowTop for twice the arrow width,
        // and its tip sits midway at x 0 or x width.
        mPath.moveTo(edge, mArrowTop);
        mPath.lineTo(left ? 0 : width, mArrowTop + mArrowWidth);
        mPath.lineTo(edge, mArrowTop + 2 * mArrowWidth);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
    }
}
