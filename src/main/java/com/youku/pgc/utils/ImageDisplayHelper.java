package com.youku.pgc.utils;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.tencent.mm.sdk.platformtools.Log;
import com.youku.framework.utils.DisplayUtil;
import com.youku.framework.utils.ImageUtils;
import com.youku.framework.utils.ScreenUtils;
import com.youku.pgc.R;
import com.youku.pgc.qssk.Application;
import com.youku.pgc.qssk.view.ChatGifImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;
import pl.droidsonroids.gif.GifImageView;

/**
 * 用于配置imageloader的显示属性
 */
public class ImageDisplayHelper {
    /**
     * Log tag shared by the static helpers and the nested processor and listener classes.
     */
    static String TAG = "ImageDisplayHelper";

    /**
     * Displayers are built once and shared by every EImageType constant that names them, so they
     * must hold no per-request state.
     */
    protected static BitmapDisplayer cutBitmapDisplayer = new CutBitmapDisplayer();
    protected static BitmapDisplayer simpleBitmapDisplayer = new SimpleBitmapDisplayer();
    /**
     * RoundedBitmapDisplayer takes a corner radius in pixels, so images shown through
     * TYPE_AVATAR_27 get 54 px rounded corners.
     */
    protected static BitmapDisplayer roundedBitmapDisplayer_27 = new RoundedBitmapDisplayer(
            54);

    /**
     * Center-crops to a 1:1 ratio and recycles the source bitmap whenever the crop produced a new
     * one, because isPre is true.
     */
    public static BitmapProcessor cutSquarePreProcessor = new CutBitmapProcessor(
            true, 1.0f);
    /**
     * Byte budgets for CutBitmapProcessor2, compared with the JPEG-encoded length: 8096 bytes
     * here, 102400 for the 100kb variant and 32768 for the 32kb variant.
     */
    public static BitmapProcessor cutSquarePreProcessor2 = new CutBitmapProcessor2(
            8096);
    public static BitmapProcessor cutSquarePreProcessor100kb = new CutBitmapProcessor2(
            100 * 1024);
    public static BitmapProcessor cutSquarePreProcessor32kb = new CutBitmapProcessor2(
            32 * 1024);

    /**
     * Fixed-ratio croppers; each float is width divided by height, for example 16f / 9 is about
     * 1.778 and 165f / 93 is about 1.774.
     */
    public static BitmapProcessor cut16_9PreProcessor = new CutBitmapProcessor(
            true, 16f / 9);
    public static BitmapProcessor cut165_93PreProcessor = new CutBitmapProcessor(
            true, 165f / 93);
    public static BitmapProcessor cut112_66PreProcessor = new CutBitmapProcessor(
            true, 112f / 66);
    public static BitmapProcessor cut108_67PreProcessor = new CutBitmapProcessor(
            true, 108f / 67);
    /**
     * The ratio used here is 110:88, that is 1.25, and it matches the 110 x 88 view size given to
     * TYPE_DISCOVER_108_88.
     */
    public static BitmapProcessor cut108_88PreProcessor = new CutBitmapProcessor(
            true, 110f / 88);
    public static BitmapProcessor cut4_3PreProcessor = new CutBitmapProcessor(
            true, 4f / 3);
    /**
     * Read when the EImageType constants are built, so changing it afterwards does not alter the
     * delay in their options.
     */
    public static int delayLoading = 0;
    /**
     * Taken from the Application instance when this class initialises, so that instance must
     * already exist; the enum constants also read drawables and colours through it.
     */
    public static Resources res = Application.getInstance().getResources();
    /**
     * Screen size in dp, computed once from DeviceInfo.pixW and pixH at class initialisation;
     * later changes to DeviceInfo, such as after a rotation, are not picked up.
     */
    public static int screenW = (int) ScreenUtils.pxToDp(
            Application.getInstance(), DeviceInfo.pixW);
    public static int screenH = (int) ScreenUtils.pxToDp(
            Application.getInstance(), DeviceInfo.pixH);

    /**
     * Full-width croppers whose ratio depends on the screen: with screenW = 360 dp, cutw_176 crops
     * to 360 / 176, about 2.045, so the image fills the screen width at a height of 176.
     */
    public static BitmapProcessor cutw_176PreProcessor = new CutBitmapProcessor(
            true, screenW / 176f);
    public static BitmapProcessor cutw_220PreProcessor = new CutBitmapProcessor(
            true, screenW / 220f);
    public static BitmapProcessor cutw_150PreProcessor = new CutBitmapProcessor(
            true, screenW / 150f);
    public static BitmapProcessor cutw_187PreProcessor = new CutBitmapProcessor(
            true, screenW / 187f);
    
    public static BitmapProcessor cutw_585PreProcessor = new CutBitmapProcessor(
            true, screenW / 585f);

    /**
     * 根据imageUrl的规则重置图片view外观大小。
     * 
     * <p>
     * 规则为：<br>
     * bla&nbsp;bla&nbsp;&size=34x30
     */
    public static void wrapImageContent(ImageView imageView, String imageUrl) {
        // Only a ChatGifImageView is resized; for any other view, or a URL without the marker, the
        // view is left as it is.
        if (imageView instanceof ChatGifImageView) {
            if (imageUrl != null) {
                // Everything after the first "&size=" is parsed. For "…a.gif&size=34x30" the parts
                // are "34" and "30", and each is converted with dip2px.
                int index = imageUrl.indexOf("&size=");
                if (index >= 0) {
                    String s = imageUrl.substring(index
                            + "&size=".length());
                    // A trailing parameter breaks the parse: "34x30&k=1" splits into "34" and
                    // "30&k=1", parseInt throws, and the catch leaves the view size unchanged.
                    String[] sizes = s.split("x");
                    if (2 <= sizes.length) {
                        try {
                            // Only the first two parts are used, so "34x30x5" still sizes the view
                            // to 34 by 30 before conversion.
                            ChatGifImageView.wrapContent(imageView,
                                    DisplayUtil.dip2px(Integer
                                            .parseInt(sizes[0])),
                                    DisplayUtil.dip2px(Integer
                                            .parseInt(sizes[1])));
                        } catch (NumberFormatException e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Shorthand for the full overload with no listener; loading then goes through the shared
     * mylistener, which only handles out-of-memory failures.
     */
    public static void displayImage(String imageUrl, ImageView imageView,
            EImageType type) {
        displayImage(imageUrl, imageView, type, null, null);
    }

    /**
     * Shows imageUrl in imageView with the options and decode size of type, where a null type
     * means TYPE_NONE. Loading is asynchronous, and the listener, if given, is wrapped so that
     * out-of-memory failures also clear the memory cache.
     */
    public static void displayImage(String imageUrl, ImageView imageView,
            EImageType type, ImageLoadingListener listener,
            ImageLoadingProgressListener progressListener) {
        wrapImageContent(imageView, imageUrl);

        // The GIF path needs both a GifImageView and a GIF URL; any other pairing goes through the
        // normal bitmap loader. On this path a null type is defaulted to TYPE_NONE before
        // displayGifImage reads type.targetSize.
        if (imageView instanceof GifImageView && ImageUtils.isGifUrl(imageUrl)) {
            displayGifImage(transUrl(imageUrl), (GifImageView) imageView,
                    type == null ? EImageType.TYPE_NONE : type,
                    listener, progressListener);
        } else {
            if (imageView != null
                    && imageView.getScaleType() != ImageView.ScaleType.FIT_XY) {

            }
            // Defaulting here is needed because type.option and type.targetSize are read below.
            if (type == null) {
                type = EImageType.TYPE_NONE;
            }
            if (!TextUtils.isEmpty(imageUrl) && imageUrl.startsWith("/")) {
                imageUrl = "file://" + imageUrl;
            }
            Log.i(TAG, "displayImage " + imageUrl);
            try {
                // The explicit targetSize from the type sets the decode size instead of one
                // measured from the view, and any exception the loader throws is printed and
                // dropped, leaving the view as it was.
                ImageLoader.getInstance().displayImage(transUrl(imageUrl),
                        new ImageViewAware(imageView), type.option, type.targetSize,
                        listener == null ? mylistener
                                : new MyImageLoadingListener(
                                        listener), progressListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    static String transUrl(String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl)) {
            if (imageUrl.startsWith("/")) {
                imageUrl = "file://" + imageUrl;
            }
        } else {
            imageUrl = "";
        }
        return imageUrl;
    }

    /**
     * type must not be null here because type.targetSize is read directly; displayImage
     * substitutes TYPE_NONE before calling in.
     */
    public static void displayGifImage(String imageUrl,
            final GifImageView imageView, EImageType type,
            final ImageLoadingListener listener,
            ImageLoadingProgressListener progressListener) {
        // A non-GIF URL goes back to displayImage, which sends it through the bitmap path.
        if (!ImageUtils.isGifUrl(imageUrl)) {
            displayImage(imageUrl, imageView, type, listener, progressListener);
            return;
        }
        // Repeats the local-path rewrite because this method can also be called directly rather
        // than through displayImage.
        if (!TextUtils.isEmpty(imageUrl) && imageUrl.startsWith("/")) {
            imageUrl = "file://" + imageUrl;
        }
        Log.i(TAG, "displayGifImage " + imageUrl);

        try {
            // loadImage is not bound to a view, so each callback below hands the caller's listener
            // the GifImageView in place of the callback's own view argument.
            ImageLoader.getInstance().loadImage(imageUrl, type.targetSize,
                    type.option, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            if (listener != null) {
                                listener.onLoadingStarted(imageUri, imageView);
                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri,
                                View view, FailReason failReason) {
                            if (listener != null) {
                                listener.onLoadingFailed(imageUri, imageView,
                                        failReason);
                            }
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                View view, Bitmap loadedImage) {
                            // The decoded bitmap is not shown; the GIF is built from the file the
                            // loader keeps in its disk cache under imageUri. With a type whose
                            // options skip the disk cache, or when no file is found, targetFile is
                            // null, nothing is set on the view and only the listener is told.
                            File targetFile = ImageLoader.getInstance()
                                    .getDiskCache().get(imageUri);
                            if (targetFile != null) {
                                try {
                                    // 如果是第一次成功，就用setTag存储起来赋值给下次用
                                    GifDrawable gifDrawable;
                                    // Two view tags carry state between loads of the same view:
                                    // extra_argv1 holds the GifDrawableBuilder and extra_argv2
                                    // holds the last GifDrawable shown.
                                    Object obj1 = imageView
                                            .getTag(R.string.extra_argv1);
                                    Object obj2 = imageView
                                            .getTag(R.string.extra_argv2);
                                    // On a repeat load the previous drawable is passed to the
                                    // builder's with(...), which lets the gif library reuse it
                                    // when building the new drawable; the new drawable then
                                    // replaces the old one in the tag.
                                    if (obj1 instanceof GifDrawableBuilder
                                            && obj2 instanceof GifDrawable) {
                                        GifDrawableBuilder builder = (GifDrawableBuilder) obj1;
                                        GifDrawable drawable = (GifDrawable) obj2;
                                        gifDrawable = builder.with(
                                                drawable).from(targetFile)
                                                .build();
                                        imageView.setTag(
                                                R.string.extra_argv2,
                                                gifDrawable);
                                    } else {
                                        // First load on this view, or the tags hold something
                                        // else: a plain GifDrawable is built from the file and a
                                        // fresh builder is stored for the next load.
                                        GifDrawableBuilder builder = new GifDrawableBuilder();
                                        gifDrawable = new GifDrawable(
                                                targetFile);
                                        imageView.setTag(
                                                R.string.extra_argv1, builder);
                                        imageView.setTag(
                                                R.string.extra_argv2,
                                                gifDrawable);
                                    }
                                    // If building the drawable throws, for example because the
                                    // cached file is not a readable GIF, the exception is printed,
                                    // the view keeps its old content and the listener below is
                                    // still told the load completed.
                                    imageView.setImageDrawable(gifDrawable);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The listener gets the decoded first-frame bitmap, not the
                            // GifDrawable.
                            if (listener != null) {
                                listener.onLoadingComplete(imageUri,
                                        imageView, loadedImage);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri,
                                View view) {
                            if (listener != null) {
                                listener.onLoadingCancelled(imageUri,
                                        imageView);
                            }
                        }
                    }, progressListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asynchronous load with no view. w and h override the type's target size only when both are
     * given: w = 100 with h = null still uses type.targetSize. Exceptions thrown by the loader are
     * printed and swallowed.
     */
    public static void loadImage(String imageUrl, Integer w, Integer h,
            EImageType type, ImageLoadingListener listener) {
        if (type == null) {
            type = EImageType.TYPE_NONE;
        }
        try {
            // type has already been defaulted above, so the null check on it here always takes the
            // type.option branch.
            ImageLoader.getInstance()
                    .loadImage(
                            transUrl(imageUrl),
                            (w == null || h == null) ? type.targetSize
                                    : new ImageSize(w, h),
                            type == null ? null : type.option, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking counterpart of loadImage with the same size rule. It returns the decoded bitmap, or
     * null when the loader throws or returns nothing.
     */
    public static Bitmap loadImageSync(String imageUrl, Integer w, Integer h,
            EImageType type) {
        Bitmap bitmap = null;
        if (type == null) {
            type = EImageType.TYPE_NONE;
        }
        try {
            // Any exception leaves bitmap at its initial null, which is what the caller receives.
            bitmap = ImageLoader.getInstance().loadImageSync(
                    transUrl(imageUrl),
                    (w == null || h == null) ? type.targetSize
                            : new ImageSize(w, h),
                    type == null ? null : type.option);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Sets a view's background from a URL and falls back to defaultDrawable when the URL is empty
     * or the load fails or is cancelled. A null background makes the call a no-op.
     */
    public static void loadBackgroundImage(String url, final View background,
            final Drawable defaultDrawable, EImageType type) {
        if (background != null) {
            if (TextUtils.isEmpty(url)) {
                // An empty URL shows the default at once, with no load started.
                background.setBackgroundDrawable(defaultDrawable);
            } else {
                // transUrl is applied again inside loadImage; that is harmless because the rewrite
                // is idempotent.
                loadImage(transUrl(url), null, null, type,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                    View view, Bitmap loadedImage) {
                                // The BitmapDrawable is built with the app Resources so the bitmap
                                // is scaled for the screen density.
                                background.setBackgroundDrawable(new BitmapDrawable(
                                        res, loadedImage));
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri,
                                    View view) {
                                background.setBackgroundDrawable(defaultDrawable);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri,
                                    View view, FailReason failReason) {
                                background.setBackgroundDrawable(defaultDrawable);
                            }
                        });
            }
        }
    }

    /**
     * Resource-id variant of the method above. It passes no options, so the loader uses its
     * configured default display options and decode size rather than an EImageType's.
     */
    public static void loadBackgroundImage(String url, final View background,
            final int defaultResId) {
        if (background != null) {
            if (TextUtils.isEmpty(url)) {
                // Empty URL: the default resource is applied immediately, as on failure or
                // cancellation.
                background.setBackgroundResource(defaultResId);
            } else {
                ImageLoader.getInstance().loadImage(transUrl(url),
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                    View view, Bitmap loadedImage) {
                                background.setBackgroundDrawable(new BitmapDrawable(
                                        loadedImage));
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri,
                                    View view) {
                                background.setBackgroundResource(defaultResId);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri,
                                    View view, FailReason failReason) {
                                background.setBackgroundResource(defaultResId);
                            }
                        });
            }
        }
    }

    /**
     * Copies the file at osPath into the loader's disk cache under the key imageUrl, so a later
     * load of imageUrl through ImageLoader can find this file there. Failures to open or save are
     * printed and ignored, and the stream is closed in the finally block either way.
     */
    public static void saveToDiskCache(String imageUrl, String osPath) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(osPath);
            // The null passed as the last argument means no copy-progress listener is used.
            ImageLoader.getInstance().getDiskCache().save(imageUrl, in, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            SplashUtils.closeSilently(in);
        }
    }
    
    /**
     * Center-crops a bitmap to the width-to-height ratio rate. It skips the crop when the current
     * ratio is within 0.1 of the target, a looser tolerance than CutBitmapProcessor's 0.0001.
     * maxKb is stored but not read in process.
     */
    public static class CutBitmapProcessor3 implements BitmapProcessor {
        // 图像长宽比例
        float rate;
        boolean isPre;
        int maxKb;

        public CutBitmapProcessor3(boolean isPre, float rate, int maxKb) {
            this.rate = rate;
            this.isPre = isPre;
            this.maxKb = maxKb;
        }

        @Override
        public Bitmap process(Bitmap bitmap) {
            // A null input is returned as null.
            if (bitmap != null) {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                float r = ((float) w) / h;
                // Example: a 1000 x 560 bitmap has r of about 1.786, within 0.1 of 16/9, so it is
                // returned uncropped.
                if (Math.abs(r - rate) < 0.1f) {
                    // rate相近
                } else {
                    int xSart = 0;
                    int yStart = 0;
                    int dw = w;
                    int dh = h;
                    // For 1000 x 500 with rate 1.0: r = 2 > rate, dw = 500, xSart = 250, giving
                    // the middle 500 x 500.
                    if (r > rate) {
                        // 比目标宽，要切割宽。(剪掉宽的左右两边)
                        dw = Math.round(h * rate);
                        xSart = Math.abs(w - dw) / 2;
                    } else {
                        // 比目标高，要切割高。(剪掉高的上下两边)
                        dh = Math.round(w / rate);
                        yStart = Math.abs(h - dh) / 2;
                    }
                    Bitmap bm = Bitmap.createBitmap(bitmap, xSart, yStart, dw,
                            dh);

                    // The source is recycled only when isPre is set and a new bitmap was produced,
                    // so the caller must not use the input bitmap after that.
                    if (bm != bitmap && isPre) {
                        bitmap.recycle();
                    }
                    bitmap = bm;
                }
            }
            return bitmap;
        }
    }

    /**
     * Re-encodes a bitmap as JPEG at lower and lower quality until the encoded bytes fit maxSize,
     * then decodes the result. The pixel size is kept and only the encoding quality drops. The
     * default of 10240 is always replaced by the constructor argument.
     */
    public static class CutBitmapProcessor2 implements BitmapProcessor {
        int maxSize = 10240;
        float rate;
        boolean isPre;

        /**
         * maxSize is measured in bytes of JPEG output in process, but compared with KiB of pixel
         * memory in process2.
         */
        public CutBitmapProcessor2(int maxSize) {
            this.maxSize = maxSize;
        }

        /**
         * Scales the bitmap down when its in-memory size in KiB exceeds maxSize. It returns null
         * if scaling throws, and recycles the input only when a new bitmap was created.
         */
        @TargetApi(12)
        public Bitmap process2(Bitmap bitmap) {
            if (bitmap != null) {
                // getByteCount needs API level 12, which is why the method is annotated that way.
                int size = bitmap.getByteCount() / 1024;
                if (size > maxSize) {
                    // The same factor is applied to both axes, so memory falls by its square: 400
                    // KiB with maxSize 100 gives r = 0.25 and about 25 KiB.
                    float r = ((float) maxSize) / size;
                    Matrix matrx = new Matrix();
                    matrx.setScale(r, r);
                    try {
                        Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0,
                                bitmap.getWidth(), bitmap.getHeight(),
                                matrx, false);
                        if (bm != bitmap) {
                            bitmap.recycle();
                        }
                        bitmap = bm;
                    } catch (Exception e) {
                        e.printStackTrace();
                        bitmap = null;
                    }
                }
            }
            return bitmap;
        }

        /**
         * Returns null for null input. Otherwise the caller's bitmap is recycled after decoding,
         * so only the returned bitmap may be used afterwards.
         */
        @Override
        public Bitmap process(Bitmap image) {
            if (null == image) {
                return null;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The first encode at quality 100 gives the starting size; the loop then re-encodes at
            // 100, 90, … 0, stopping early once an encode fits, and ends after quality 0 even if
            // that is still too large.
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int options = 100;
            int size = baos.toByteArray().length;
            // Lower the JPEG quality step by step until the output fits maxSize bytes or quality 0
            // has been tried
            while (size > maxSize && options >= 0) {
                baos.reset();
                image.compress(Bitmap.CompressFormat.JPEG, options, baos);
                options -= 10;
                size = baos.toByteArray().length;
            }
            // The JPEG bytes are decoded back into a Bitmap because BitmapProcessor must return a
            // Bitmap; the decoded copy carries the compression loss.
            Bitmap bitmap = null;
            try {
                ByteArrayInputStream isBm = new ByteArrayInputStream(
                        baos.toByteArray());
                bitmap = BitmapFactory.decodeStream(isBm, null, null);
                // The decode always yields a different object or null, so the input is recycled in
                // both cases; a failed decode therefore returns null with the source already
                // recycled.
                if (bitmap != image) {
                    image.recycle();
                }
                try {
                    isBm.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                bitmap = null;
            }
            return bitmap;
        }

    }

    /**
     * Center-crops a bitmap to the width-to-height ratio rate, keeping the middle and cutting
     * equally from both sides of the longer dimension. An image whose ratio is within 0.0001 of
     * rate is returned as is.
     */
    public static class CutBitmapProcessor implements BitmapProcessor {
        // 图像长宽比例
        double rate;
        boolean isPre;

        /**
         * isPre controls whether the input bitmap is recycled after a crop, and is true for every
         * shared instance declared above.
         */
        public CutBitmapProcessor(boolean isPre, double rate) {
            this.rate = rate;
            this.isPre = isPre;
        }

        /**
         * getByteCount, used in the log lines, requires API level 12.
         */
        @TargetApi(12)
        @Override
        public Bitmap process(Bitmap bitmap) {
            if (bitmap != null) {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                Log.i(TAG, "bitmap size = " + w * h / 8 + " "
                        + bitmap.getByteCount() / 8);
                // Integer width over integer height would truncate, so width is cast to float
                // first: 16 / 9 would give 1, while 16f / 9 gives about 1.778.
                float r = ((float) w) / h;
                if (Math.abs(r - rate) < 0.0001f) {
                    // rate相近
                } else {
                    int xSart = 0;
                    int yStart = 0;
                    int dw = w;
                    int dh = h;
                    // Example with rate 16/9 and a 400 x 400 bitmap: r = 1 < rate, so dh =
                    // round(400 / 1.778) = 225 and yStart = 175 / 2 = 87, keeping rows 87 to 311.
                    if (r > rate) {
                        // 比目标宽，要切割宽。(剪掉宽的左右两边)
                        dw = (int) Math.round(h * rate);
                        xSart = Math.abs(w - dw) / 2;
                    } else {
                        // 比目标高，要切割高。(剪掉高的上下两边)
                        dh = (int) Math.round(w / rate);
                        yStart = Math.abs(h - dh) / 2;
                    }
                    try {
                        Bitmap bm = Bitmap.createBitmap(bitmap, xSart, yStart,
                                dw, dh);

                        // The input is recycled only when a new bitmap was created and isPre is
                        // set; otherwise the caller keeps ownership of it.
                        if (bm != bitmap && isPre) {
                            bitmap.recycle();
                        }
                        Log.i(TAG, "bitmap size = " + bm.getWidth()
                                * bm.getHeight() / 8 + " "
                                + bm.getByteCount() / 8);
                        bitmap = bm;
                    } catch (Exception e) {
                        // If createBitmap throws, for example from running out of memory, the
                        // processor returns null instead of the source.
                        e.printStackTrace();
                        bitmap = null;
                    }
                }
            }
            return bitmap;
        }
    }

    /**
     * Each constant is one preset for a kind of image in the app, passed by callers to choose
     * cache, placeholder, crop, decode size and display settings. Constants are built the first
     * time the enum is used and are shared by all later requests.
     */
    public static enum EImageType {
        /**
         * Argument order: memory cache, disk cache, reset view, view width and height,
         * pre-processor, delay in ms, loading res, loading drawable, fail res, fail drawable,
         * decode width and height, displayer and scale type. For example, TYPE_BANNER is cached in
         * both caches, sized screenW x 176, cropped to that ratio, delayed 300 ms and decoded
         * toward 400 x 400.
         */
        TYPE_NONE(false, true, true, 0, 0, null, 0, R.color.image_loading,
                null, 0, res.getDrawable(R.drawable.default_image_156_156),
                300, 300, simpleBitmapDisplayer, ImageScaleType.NONE), TYPE_NONE2(
                true, true, false, 0, 0, null, 0, R.color.image_loading, null,
                0, res.getDrawable(R.drawable.default_image_156_156), 300, 300,
                simpleBitmapDisplayer, ImageScaleType.NONE), TYPE_SQUARE_78(
                true, true, true, 78, 78, cutSquarePreProcessor, delayLoading,
                R.color.image_loading, null, R.color.image_loading,
                res.getDrawable(R.drawable.default_image_156_156), 160, 160,
                simpleBitmapDisplayer, ImageScaleType.IN_SAMPLE_INT), TYPE_PHOTO_160(
                true, true, true, 160, 160, cutSquarePreProcessor, delayLoading,
                R.color.image_loading, null, R.color.image_loading,
                res.getDrawable(R.drawable.default_image_156_156), 320, 320,
                simpleBitmapDisplayer, ImageScaleType.IN_SAMPLE_INT), TYPE_BANNER(
                true, true, true, screenW, 176, cutw_176PreProcessor, 300,
                R.color.image_loading, null, R.color.image_loading,
                null, 400, 400, simpleBitmapDisplayer,
                ImageScaleType.IN_SAMPLE_INT), TYPE_DISCOVER(
                true, true, true, 0, 0, null, delayLoading,
                R.color.image_loading, null, R.color.image_loading,
                null, 200, 200, cutBitmapDisplayer,
                ImageScaleType.IN_SAMPLE_INT), TYPE_HOT_VIDEO_COVER(
                true, true, true, 165, 93, cut165_93PreProcessor,
                delayLoading, R.color.image_loading, null,
                R.color.image_loading, null, 200, 200, simpleBitmapDisplayer,
                ImageScaleType.IN_SAMPLE_INT), TYPE_BIG_VIDEO_COVER(true, true,
                true, screenW, 187, cutw_187PreProcessor, delayLoading,
                R.color.image_loading, null, R.color.image_loading,
                res.getDrawable(R.drawable.default_video_184_144), 362, 362,
                simpleBitmapDisplayer, ImageScaleType.IN_SAMPLE_INT), TYPE_DISCOVER_SQUARE_50(
                true, true, true, 50, 50, cutSquarePreProcessor, delayLoading,
                R.color.image_loading, null, R.color.image_loading, null, 162, 162,
                simpleBitmapDisplayer, ImageScaleType.IN_SAMPLE_INT), TYPE_DISCOVER_SQUARE_108(
                true, true, true, 108, 108, cutSquarePreProcessor, delayLoading,
                R.color.image_loading, null, R.color.image_loading, null, 165, 165,
                simpleBitmapDisplayer, ImageScaleType.IN_SAMPLE_INT), TYPE_DISCOVER_SQUARE_78(
                true, true, true, 78, 78, cutSquarePreProcessor, delayLoading,
                R.color.image_loading, null, R.color.image_loading, null, 164, 164,
                simpleBitmapDisplayer, ImageScaleType.IN_SAMPLE_INT), TYPE_DISCOVER_108_67(
                true, true, true, 108, 67, cut108_67PreProcessor, delayLoading,
                R.color.image_loading, null, R.color.image_loading, null, 168,
                168, simpleBitmapDisplayer, ImageScaleType.IN_SAMPLE_INT), TYPE_DISCOVER_112_60(
                true, true, true, 112, 66, cut112_66PreProcessor, delayLoading,
                R.color.image_loading, null, R.color.image_loading, null, 161,
                161, simpleBitmapDisplayer, ImageScaleType.IN_SAMPLE_INT), TYPE_DISCOVER_108_88(
                true, true, true, 110, 88, cut108_88PreProcessor, delayLoading,
                R.color.image_loading, null, R.color.image_loading, null, 163,
                163, simpleBitmapDisplayer, ImageScaleType.IN_SAMPLE_INT), TYPE_VIDEO_200_150(
                true, true, true, 200, 150, cut16_9PreProcessor, delayLoading,
                R.color.image_loading, null, R.color.image_loading, res.getDrawable(R.drawable.default_video_184_144), 180,
                180, simpleBitmapDisplayer, ImageScaleType.IN_SAMPLE_INT), TYPE_VIDEO_160_90(
                true, true, true, 160, 90, cut16_9PreProcessor, delayLoading,
                R.color.image_loading, null, R.color.image_loading, res.getDrawable(R.drawable.default_video_184_144), 182,
                182, simpleBitmapDisplayer, ImageScaleType.IN_SAMPLE_INT), TYPE_VIDEO_160_120(
                true, true, true, 160, 120, cut16_9PreProcessor, delayLoading,
                R.color.image_loading, null, R.color.image_loading, res.getDrawable(R.drawable.default_video_184_144), 183,
                183, simpleBitmapDisplayer, ImageScaleType.IN_SAMPLE_INT), TYPE_VIDEO_128_72(
                true, true, true, 128, 72, cut16_9PreProcessor, delayLoading,
                R.color.image_loading, null, R.color.image_loading, res.getDrawable(R.drawable.default_video_184_144), 184,
                184, simpleBitmapDisplayer, ImageScaleType.IN_SAMPLE_INT), TYPE_VIDEO_BIG_4_3(
                false, true, true, screenW, screenW * 3 / 4, cut16_9PreProcessor, 0,
                R.color.image_loading, null, R.color.image_loading, res.getDrawable(R.drawable.default_video_184_144), 360,
                360, simpleBitmapDisplayer, ImageScaleType.IN_SAMPLE_INT), TYPE_VIDEO_BIG_16_9(
                false, true, true, screenW, screenW * 9 / 16, cut16_9PreProcessor, 0,
                R.color.image_loading, null, R.color.image_loading, res.getDrawable(R.drawable.default_video_184_144),
                361, 361, simpleBitmapDisplayer, ImageScaleType.IN_SAMPLE_INT), TYPE_AVATAR(
                true, true, true, 160, 160, cutSquarePreProcessor, 0, 0,
                res.getDrawable(R.drawable.default_user_64_64), 0, res.getDrawable(R.drawable.default_user_64_64),
                100, 100, simpleBitmapDisplayer, ImageScaleType.IN_SAMPLE_INT), TYPE_EMOTIONS(
                        true, false, true, 0, 0, cutSquarePreProcessor, 0, 0, null, 0, null,
                        200, 200, simpleBitmapDisplayer, ImageScaleType.IN_SAMPLE_INT), TYPE_AVATAR_27(
                true, true, true, 27, 27, cutSquarePreProcessor, 0, 0,
                res.getDrawable(R.drawable.default_user_64_64), 0, res.getDrawable(R.drawable.default_user_64_64),
                100, 100, roundedBitmapDisplayer_27, ImageScaleType.IN_SAMPLE_INT), TYPE_SUBJECT_SQUARE(
                true, true, false, 100, 100, cutSquarePreProcessor, 0,
                R.color.image_loading, null, R.color.image_loading, null, 100,
                100, simpleBitmapDisplayer, ImageScaleType.IN_SAMPLE_INT), TYPE_PHOTO_THUMB(false,
                        false, false, 0, 0, cutSquarePreProcessor, 0, 0, null, 0,
                        null, 480, 480, simpleBitmapDisplayer, ImageScaleType.EXACTLY), TYPE_GIF_THUMB(
                                true, true, true, 160, 160, null, delayLoading,
                                R.color.image_loading, null, R.color.image_loading, res.getDrawable(R.drawable.default_image_156_156), 320, 320,
                                simpleBitmapDisplayer, ImageScaleType.IN_SAMPLE_INT), TYPE_WX_THUMB(false,
                        false, false, 0, 0, null, 0, 0, null, 0,
                        null, 120, 120, simpleBitmapDisplayer, ImageScaleType.IN_SAMPLE_INT), TYPE_PHOTO_PUBLISH(
                                false, false, false, 0, 0, null, 0, 0, null, 0,
                                null, 480, 480, simpleBitmapDisplayer, ImageScaleType.EXACTLY), TYPE_HOME_BACKGROUND(
                true, true, false, 0, 0, null, 0, 0, null, 0,
                res.getDrawable(R.drawable.bg_user_default), 320, 320,
                simpleBitmapDisplayer, ImageScaleType.EXACTLY), 
                TYPE_SUBJECT_HOME_BACKGROUND_220(true, true, true, screenW, 220, cutw_220PreProcessor, 0, R.color.image_loading, null, R.color.image_loading, null,
                                320, 320, simpleBitmapDisplayer, ImageScaleType.EXACTLY), 
                TYPE_SUBJECT_HOME_BACKGROUND_150(true, true, true, screenW, 150, cutw_150PreProcessor, 0, R.color.image_loading, null, R.color.image_loading, null,
                                320, 320, simpleBitmapDisplayer, ImageScaleType.EXACTLY), 
                TYPE_SUBJECT_HOME_BACKGROUND_176(true, true, true, screenW, 176, cutw_176PreProcessor, 0, R.color.image_loading, null, R.color.image_loading, null,
                                320, 300, simpleBitmapDisplayer, ImageScaleType.EXACTLY), TYPE_CHAT_BACKGROUND(false, true, true, 0, 0, null, 0, R.color.image_loading, null,
                                        R.color.image_loading, null, 480, 480, cutBitmapDisplayer,ImageScaleType.EXACTLY), MAX;

        /**
         * Decode size handed to the loader with every request of this type; null only for MAX.
         */
        public ImageSize targetSize;
        /**
         * Options built once in the constructor; null only for MAX, so passing MAX to the display
         * or load helpers gives the loader null options and size.
         */
        public DisplayImageOptions option;

        /**
         * Used only by MAX, which leaves targetSize and option unset.
         */
        EImageType() {

        }

        /**
         * Builds the options for one constant. When a view size and a failure colour are given, a
         * generated placeholder replaces both the failure and loading images.
         */
        EImageType(boolean isCacheInMemory, boolean isCacheInDB,
                boolean resetViewBeforeLoading, int viewWidth, int viewHeight,
                BitmapProcessor preBitmapProcessor, int delayBeforeLoading,
                int loadingImageRes, Drawable loadingImageDrawable,
                int failImageRes, Drawable failImageDrawable, int qualityWidth,
                int qualityHeight, BitmapDisplayer bitmapDisplayer, ImageScaleType scaleType) {
            // Resource ids are positive, so this branch runs only for constants with a nonzero
            // view size and a fail resource. Every such constant passes R.color.image_loading as
            // loadingImageRes, which res.getColor needs to be a colour id.
            if (viewHeight > 0 && viewWidth > 0 && failImageRes > 0) {
                failImageDrawable = ImageUtils.test3(
                        res,
                        res.getColor(loadingImageRes),
                        viewWidth,
                        viewHeight,
                        R.drawable.logo_gray);
                // In the loader a nonzero resource id takes precedence over a drawable, so the id
                // is cleared to let the generated drawable take effect.
                failImageRes = 0;
                // The loading placeholder is replaced only if one was requested, so the same
                // generated drawable shows while loading and on failure.
                if (loadingImageRes > 0) {
                    loadingImageRes = 0;
                    loadingImageDrawable = failImageDrawable;
                }
            }
            // The decode size is independent of the view size: TYPE_SQUARE_78 shows at 78 x 78 but
            // decodes toward 160 x 160.
            this.targetSize = new ImageSize(qualityWidth, qualityHeight);
            // Both the int and the Drawable forms of the loading and fail images are set, and the
            // zeroing above decides which one the loader uses. RGB_565 uses two bytes per pixel
            // and has no alpha channel.
            this.option = new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(resetViewBeforeLoading)
                    .showImageOnFail(failImageRes)
                    .showImageOnFail(failImageDrawable)
                    .showImageOnLoading(loadingImageRes)
                    .showImageOnLoading(loadingImageDrawable)
                    .cacheInMemory(isCacheInMemory)
                    .cacheOnDisk(isCacheInDB)
                    .delayBeforeLoading(delayBeforeLoading)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(bitmapDisplayer).preProcessor(preBitmapProcessor).imageScaleType(scaleType)
                    .build();
        }
    }

    /**
     * Wraps a caller's listener, or null, and forwards every callback to it. The only added
     * behaviour is clearing the memory cache on out-of-memory failures.
     */
    public static class MyImageLoadingListener implements ImageLoadingListener {
        ImageLoadingListener listener;

        public MyImageLoadingListener(ImageLoadingListener listener) {
            super();
            this.listener = listener;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            if (listener != null) {
                listener.onLoadingStarted(imageUri, view);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view,
                FailReason failReason) {
            // The try also covers a null failReason or a null cause, so a failure here never
            // blocks forwarding.
            try {
                if (failReason.getType() == FailReason.FailType.OUT_OF_MEMORY) {
                    // Dropping every cached bitmap frees memory for later loads, at the cost of
                    // reloading images that were already shown.
                    ImageLoader.getInstance().clearMemoryCache();
                    Log.e(TAG, "clearMemoryCache");
                    failReason.getCause().printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The wrapped listener is told about every failure, including out-of-memory ones,
            // after the cache has been cleared.
            if (listener != null) {
                listener.onLoadingFailed(imageUri, view, failReason);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view,
                Bitmap loadedImage) {
            if (listener != null) {
                listener.onLoadingComplete(imageUri, view, loadedImage);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            if (listener != null) {
                listener.onLoadingCancelled(imageUri, view);
            }
        }

    }

    /**
     * Shared instance with no delegate, used by displayImage when the caller passes no listener;
     * it keeps only the out-of-memory handling.
     */
    static MyImageLoadingListener mylistener = new MyImageLoadingListener(null);

}
