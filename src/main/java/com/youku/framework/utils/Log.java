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
        println(android.util.Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        println(android.util.Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        println(android.util.Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        println(android.util.Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        println(android.util.Log.ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        println(android.util.Log.ERROR, tag, msg + '\n' + android.util.Log.getStackTraceString(tr));
    }

    private static void println(int priority, String tag, String msg) {
        if (priority >= sLogLevel) {
            android.util.Log.println(priority, tag, String.valueOf(msg));
        }
    }
}
