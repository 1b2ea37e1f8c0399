package com.youku.framework.utils;

/**
 * android.util.Log behind a level: messages below the level set by setLogLevel (android.util.Log's
 * VERBOSE 2 to ASSERT 7) are dropped. Everything is logged until a level is set.
 */
public class Log {

    private static int sLogLevel = android.util.Log.VERBOSE;

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static void v(String tag, String msg) {
        if (sLogLevel <= android.util.Log.VERBOSE) {
            android.util.Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (sLogLevel <= android.util.Log.DEBUG) {
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (sLogLevel <= android.util.Log.INFO) {
            android.util.Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (sLogLevel <= android.util.Log.WARN) {
            android.util.Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (sLogLevel <= android.util.Log.ERROR) {
            android.util.Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (sLogLevel <= android.util.Log.ERROR) {
            android.util.Log.e(tag, String.valueOf(msg), tr);
        }
    }
}
