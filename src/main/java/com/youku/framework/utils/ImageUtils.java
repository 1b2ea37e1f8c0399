package com.youku.framework.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.util.Locale;
import java.util.regex.Pattern;

public class ImageUtils {

    private static final String TAG = "ImageUtils";

    /** ".gif" ending a path, or a query value such as fid=x.gif. */
    private static final Pattern GIF = Pattern.compile("\\.gif($|[?&#])");

    /** Whether a local path or URL names a GIF image. */
    public static boolean isGifUrl(String url) {
        return url != null && GIF.matcher(url.toLowerCase(Locale.US)).find();
    }

    public static boolean saveBitMapJpeg(Bitmap bitmap, String path, int quality) {
        return FileUtils.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG, quality);
    }

    /** Copies an image file to newFile and adds it to the gallery. */
    public static boolean saveToAlbum(Context context, File imageFile, String desc, String newFile) {
        return FileUtils.copyFile(imageFile.getPath(), newFile) && addToGallery(context, newFile, desc);
    }

    /** Saves the image the view shows to newFile as JPEG and adds it to the gallery. */
    public static boolean saveToAlbum(Context context, ImageView view, String desc, String newFile) {
        Drawable drawable = view == null ? null : view.getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return false;
        }
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Rect bounds = new Rect(drawable.getBounds());
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            drawable.setBounds(bounds);
        }
        return saveBitMapJpeg(bitmap, newFile, 100) && addToGallery(context, newFile, desc);
    }

    /** Registers the saved file with the media store, so the gallery lists it. */
    private static boolean addToGallery(Context context, String path, String desc) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.TITLE, new File(path).getName());
        values.put(MediaStore.Images.Media.DESCRIPTION, desc);
        values.put(MediaStore.Images.Media.MIME_TYPE, isGifUrl(path) ? "image/gif" : "image/jpeg");
        try {
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            // the file is saved; only the gallery entry is missing
            Log.e(TAG, "addToGallery " + path + ": " + e.getMessage());
        }
        return true;
    }

    /**
     * A width x height placeholder: the colour with the logo drawn in the middle, at most half the
     * shorter side in size.
     */
    public static Drawable test3(Resources res, int color, int width, int height, int logoResId) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        Drawable logo = res.getDrawable(logoResId);
        int max = Math.min(width, height) / 2;
        int w = logo.getIntrinsicWidth();
        int h = logo.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            w = max;
            h = max;
        }
        float scale = Math.min(1f, (float) max / Math.max(w, h));
        w = Math.round(w * scale);
        h = Math.round(h * scale);
        int left = (width - w) / 2;
        int top = (height - h) / 2;
        logo.setBounds(left, top, left + w, top + h);
        logo.draw(canvas);
        return new BitmapDrawable(res, bitmap);
    }
}
