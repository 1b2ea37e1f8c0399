package com.youku.framework.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import com.youku.framework.base.Application;

/**
 * Short toasts, shown on the main thread whatever thread calls. Without a context the application's
 * is used.
 */
public class ToastUtils {

    /** A network error toast shows at most once in this time, however many requests fail. */
    private static final long NETWORK_ERROR_GAP = 2000;

    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static long sLastNetworkError = -NETWORK_ERROR_GAP;

    public static void show(final Context context, final CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    /** duration goes to Toast as it is: any value but Toast.LENGTH_LONG shows a short toast. */
    public static void show(int resId, int duration) {
        Context context = Application.getInstance();
        show(context, context.getString(resId), duration);
    }

    private static void show(final Context context, final CharSequence text, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, duration).show();
        } else {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, duration).show();
                }
            });
        }
    }

    public static void show(CharSequence text) {
        show(Application.getInstance(), text);
    }

    /** Shows String.format(format, args). */
    public static void show(String format, Object... args) {
        show(String.format(format, args));
    }

    public static void show(int resId) {
        Context context = Application.getInstance();
        show(context, context.getString(resId));
    }

    public static synchronized void showNetworkError(int resId) {
        long now = SystemClock.elapsedRealtime();
        if (now - sLastNetworkError >= NETWORK_ERROR_GAP) {
            sLastNetworkError = now;
            show(resId);
        }
    }
}
