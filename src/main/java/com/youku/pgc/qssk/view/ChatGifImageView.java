/*
 * Sizes the chat GIF bubble from the drawable's minimum size each time a drawable is set.
 * wrapContent first enlarges the size to at least 100dp on each side and then, on API 16 and
 * later, shrinks it to fit the view's max width and height, keeping the aspect ratio apart from
 * integer rounding.
 */
package com.youku.pgc.qssk.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.youku.framework.utils.DisplayUtil;
import com.youku.pgc.qssk.view.chat.BubbleImageView;

/**
 * chat:社群GIF图片显示控件
 * 按最小尺寸放大、按控件最大宽高缩小，保持原图比例
 */
public class ChatGifImageView extends BubbleImageView {

    boolean mIsWrapContent = true;

    public ChatGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Example at density 2 (floor 200px) with a 50x80 input and 300x300 max: width 50<200 gives
     * height 80*200/50=320 and width 200; height 320 exceeds 300, so width becomes 200*300/320=187
     * and height 300. Integer division truncates.
     */
    public static void wrapContent(ImageView iv, int mWidth, int mHeight) {
        ViewGroup.LayoutParams p = iv.getLayoutParams();
        if (p != null) {
            int i2MaxWidth = DisplayUtil.dip2px(100);
            int i2MaxHeight = DisplayUtil.dip2px(100);
            if (i2MaxWidth > 0 && i2MaxHeight > 0 && mWidth > 0 && mHeight > 0) {
                if (mWidth < i2MaxWidth) {
                    mHeight = mHeight * i2MaxWidth / mWidth;
                    mWidth = i2MaxWidth;
                }
                if (mHeight < i2MaxHeight) {
                    mWidth = mWidth * i2MaxHeight / mHeight;
                    mHeight = i2MaxHeight;
                }

                p.width = mWidth;
                p.height = mHeight;
            }

            if (android.os.Build.VERSION.SDK_INT >= 16) {
                int maxWidth = iv.getMaxWidth();
                int maxHeight = iv.getMaxHeight();
                // A max of 0 or less skips the shrink, so the enlarged size from the first step
                // stays.
                if (maxWidth > 0 && maxHeight > 0 && mWidth > 0 && mHeight > 0) {
                    if (mWidth > maxWidth) {
                        mHeight = mHeight * maxWidth / mWidth;
                        mWidth = maxWidth;
                    }
                    if (mHeight > maxHeight) {
                        mWidth = mWidth * maxHeight / mHeight;
                        mHeight = maxHeight;
                    }

                    p.width = mWidth;
                    p.height = mHeight;
                }
            }

            iv.setLayoutParams(p);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        ViewGroup.LayoutParams p = getLayoutParams();
        // Only runs when layout params already exist, because wrapContent writes into them; it
        // runs before super so the new size and image are applied together.
        if (p != null && mIsWrapContent && drawable != null) {
            wrapContent(this, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
        }
        super.setImageDrawable(drawable);
    }
}
