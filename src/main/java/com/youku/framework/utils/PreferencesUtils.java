/*
 * Reads and writes single values in the default SharedPreferences of the given context. Each call
 * fetches the preferences anew, and each put or remove opens its own editor and commits it
 * synchronously before returning.
 */
package com.youku.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default SharedPreferences. Getters without a default give null for a string and -1
 * for a number; puts return whether the write was committed.
 */
public class PreferencesUtils {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static boolean putString(Context context, String key, String value) {
        // Putting a null value removes the key, as SharedPreferences treats null that way.
        return prefs(context).edit().putString(key, value).commit();
    }

    public static boolean removeString(Context context, String key) {
        // Removes the key whatever type it holds, not only strings.
        return prefs(context).edit().remove(key).commit();
    }

    public static int getInt(Context context, String key) {
        // A stored -1 and a missing key both give -1.
        return prefs(context).getInt(key, -1);
    }

    public static boolean putInt(Context context, String key, int value) {
        return prefs(context).edit().putInt(key, value).commit();
    }

    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, -1);
    }

    public static boolean putLong(Context context, String key, long value) {
        return prefs(context).edit().putLong(key, value).commit();
    }
}
