/*
 * Stand-in for the log helper of WeChat's SDK (a sign-in and share service, not rebuilt): writes to android.util.Log.
 */
package com.tencent.mm.sdk.platformtools;

public class Log {

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
