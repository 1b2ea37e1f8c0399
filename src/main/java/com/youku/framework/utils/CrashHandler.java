/*
 * The single instance is filled with version and device facts by init, which also installs it as
 * the default handler for every thread. The same map is read again at crash time, so entries put
 * in after init still reach the log. init has to run before a crash, since it sets the log folder
 * and the handler that is chained to.
 */
package com.youku.framework.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Writes each uncaught exception, with the device facts in getDeviceCrashInfo, to
 * "crash_&lt;time in ms&gt;.log" (UTF-8) in the folder given to init, then hands the exception on
 * to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Created eagerly with a private constructor, so the current != this check in init can
     * recognise an earlier install.
     */
    private static final CrashHandler sInstance = new CrashHandler();

    /** Device facts for the crash logs; others add their own (memory sizes and such). */
    private final Map<String, String> mDeviceCrashInfo = new ConcurrentHashMap<String, String>();
    /**
     * Null when no handler was installed before; nothing is then called after the log is written.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private String mCrashDir;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return sInstance;
    }

    public Map<String, String> getDeviceCrashInfo() {
        return mDeviceCrashInfo;
    }

    /** Installs this handler; crash logs go to crashDir. */
    public void init(Context context, String crashDir) {
        mCrashDir = crashDir;
        try {
            // A failing lookup is only logged, so the device facts below are still stored and the
            // handler is still installed.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // String.valueOf turns a null into the text "null", since ConcurrentHashMap throws on
            // a null value.
            mDeviceCrashInfo.put("versionName", String.valueOf(info.versionName));
            mDeviceCrashInfo.put("versionCode", String.valueOf(info.versionCode));
        } catch (Exception e) {
            Log.e("CrashHandler", "package info: " + e.getMessage());
        }
        mDeviceCrashInfo.put("brand", String.valueOf(Build.BRAND));
        mDeviceCrashInfo.put("model", String.valueOf(Build.MODEL));
        mDeviceCrashInfo.put("release", String.valueOf(Build.VERSION.RELEASE));
        mDeviceCrashInfo.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init finds this handler already installed and keeps the earlier one, so
        // mDefaultHandler never points back at this object and chaining cannot loop.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The log comes first because the handler passed on to may end the process.
        writeCrashLog(thread, ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void writeCrashLog(Thread thread, Throwable ex) {
        long now = System.currentTimeMillis();
        File file = new File(mCrashDir, "crash_" + now + ".log");
        PrintWriter writer = null;
        try {
            Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            writer = new PrintWriter(out);
            writer.println("time=" + TimeUtils.getDateStrWithPattern(now, "yyyy-MM-dd HH:mm:ss"));
            writer.println("thread=" + thread.getName());
            // ConcurrentHashMap iteration has no fixed order and tolerates entries added by other
            // threads meanwhile.
            for (Map.Entry<String, String> entry : mDeviceCrashInfo.entrySet()) {
                writer.println(entry.getKey() + "=" + entry.getValue());
            }
            writer.println();
            ex.printStackTrace(writer);
        } catch (IOException e) {
            Log.e("CrashHandler", "can't write " + file + ": " + e.getMessage());
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}
