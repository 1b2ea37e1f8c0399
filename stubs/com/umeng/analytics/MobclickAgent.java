/*
 * Stand-in for Umeng's MobclickAgent (an analytics service, not rebuilt): BaseActivity reports each resume and pause;
 * nothing is recorded or sent.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
