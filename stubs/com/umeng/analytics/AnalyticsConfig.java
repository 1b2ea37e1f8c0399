/*
 * Stand-in for Umeng's analytics configuration (an analytics service, not rebuilt): takes the settings that
 * Application gives and sends nothing anywhere.
 */
package com.umeng.analytics;

import android.content.Context;

public class AnalyticsConfig {

    public static void setAppkey(Context context, String appkey) {
    }

    public static void setChannel(String channel) {
    }

    public static void enableEncrypt(boolean enable) {
    }
}
