package com.youku.pgc.qssk.view.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.youku.framework.ui.widget.shader.BubbleShader;

/**
 * Chat image cut to a bubble whose arrow points at the sender's side. Images that are not plain
 * bitmaps (GIFs), or with the cut disabled, are drawn whole.
 */
public class BubbleImageView extends ImageView {

    private final BubbleShader mShader;
    private final Matrix mMatrix = new Matrix();
    private boolean mCut = true;

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShader = new BubbleShader(context);
    }

    public void setArrowPosition(BubbleShader.ArrowPosition arrowPosition) {
        mShader.setArrowPosition(arrowPosition);
        invalidate();
    }

    public void enableCut(boolean cut) {
        mCut = cut;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        if (!mCut || bitmap == null) {
            super.onDraw(canvas);
            return;
        }
        // bitmap pixels -> drawable bounds -> the view's image matrix -> padding
        mMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(drawable.getBounds()), Matrix.ScaleToFit.FILL);
        mMatrix.postConcat(getImageMatrix());
        mMatrix.postTranslate(getPaddingLeft(), getPaddingTop());
        mShader.draw(canvas, bitmap, mMatrix, getWidth(), getHeight());
    }
}
