/*
 * Stand-in for android-gif-drawable's GifDrawable (the served AAR decodes with a native library that does not load on
 * the host JVM): a Drawable that shows a GIF file, decoded with Android's own classes. android.graphics.Movie animates
 * it where the platform decodes movies; elsewhere (the host) BitmapFactory gives the first frame.
 */
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

public class GifDrawable extends Drawable implements Runnable {
    private static final int FRAME_DELAY = 20;

    private final Movie mMovie;
    private final Bitmap mFirstFrame;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final long mStart = SystemClock.uptimeMillis();

    public GifDrawable(File file) throws IOException {
        Movie movie = Movie.decodeFile(file.getPath());
        mMovie = movie != null && movie.width() > 0 && movie.height() > 0 ? movie : null;
        // Without a playable Movie only the first frame shows, while the library animates every
        // GIF natively.
        mFirstFrame = mMovie == null ? BitmapFactory.decodeFile(file.getPath()) : null;
        if (mMovie == null && mFirstFrame == null) {
            throw new IOException("cannot decode " + file);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        canvas.scale(bounds.width() / (float) getIntrinsicWidth(), bounds.height() / (float) getIntrinsicHeight());
        if (mMovie != null) {
            int duration = mMovie.duration();
            mMovie.setTime(duration > 0 ? (int) ((SystemClock.uptimeMillis() - mStart) % duration) : 0);
            mMovie.draw(canvas, 0, 0, mPaint);
            if (duration > 0) {
                // Redraws every 20 ms and loops endlessly, unlike the library, which waits each
                // frame's own delay and honours the GIF's loop count.
                scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
            }
        } else {
            canvas.drawBitmap(mFirstFrame, 0, 0, mPaint);
        }
        canvas.restore();
    }

    /** Next animation frame. */
    @Override
    public void run() {
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return mMovie != null ? mMovie.width() : mFirstFrame.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mMovie != null ? mMovie.height() : mFirstFrame.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
