/*
 * Keeps one process-wide stack of Activity instances. Callers register each new screen, read the
 * most recent one, finish and drop a given one, or finish all of them from the top down. The
 * single manager is created eagerly. The stack itself is created lazily on the first push, so
 * every read path treats a null stack as empty.
 */
package com.youku.framework.controller;

import android.app.Activity;

import java.util.Stack;

/**
 * 功能描述：Activiy栈管理 <br>
 */
public class ActivityManager {

    private static ActivityManager instance = new ActivityManager();
    private Stack<Activity> activityStack;

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        return instance;
    }

    public void pushOneActivity(Activity task) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        activityStack.add(task);
    }

    public Activity getLastActivity() {
        if (activityStack == null || activityStack.isEmpty()) {
            return null;
        }
        return activityStack.lastElement();
    }

    public void popOneActivity(Activity task) {
        if (activityStack == null || activityStack.size() <= 0 || task == null) {
            return;
        }
        task.finish();
        activityStack.remove(task);
    }

    public boolean isEmpty() {
        return activityStack == null || activityStack.isEmpty();
    }

    /**
     * Finishes entries from newest to oldest. The break matters when a null entry sits on top:
     * popOneActivity ignores null, so the size would never shrink and the loop would never end.
     */
    public void fininshAllActivity() {
        if (activityStack == null) {
            return;
        }
        while (activityStack.size() > 0) {
            Activity activity = getLastActivity();
            if (activity != null) {
                popOneActivity(activity);
            } else {
                break;
            }
        }
    }

}
