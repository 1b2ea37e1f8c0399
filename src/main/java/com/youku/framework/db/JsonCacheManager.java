/*
 * Public entry point for the JSON cache. It stores a JSONObject or a raw string under a name and
 * an optional second id, and reads back the string, the parsed object or the save time. Every call
 * passes through JsonCacheDatabaseApi to the SQLite-backed JsonDatabaseHelper.
 */
package com.youku.framework.db;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * JSON缓存接口
 *
 */
public class JsonCacheManager {

    public static void setJsonObject(final String name, final JSONObject json, String second_id) {
        // json must not be null, since toString is called on it before anything is stored.
        JsonCacheDatabaseApi.setJsonString(name, json.toString(), second_id);
    }

    /**
     * 功能说明：返回由URL取得的缓存JSONObject <br>
     */
    public static JSONObject getJsonObject(final String name, String second_id) {
        // Returns null when nothing is cached, which arrives as an empty string, or when the
        // stored text fails to parse. The string is fetched a second time for parsing, so two
        // queries run.
        JSONObject json = null;
        try {
            String nameString = JsonCacheDatabaseApi.getJsonString(name, second_id);
            if (!TextUtils.isEmpty(nameString)) {
                json = new JSONObject(JsonCacheDatabaseApi.getJsonString(name, second_id));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    public static void setJsonString(final String name, final String jsonString, String second_id) {
        JsonCacheDatabaseApi.setJsonString(name, jsonString, second_id);
    }

    public static String getJsonString(final String name, String second_id) {
        return JsonCacheDatabaseApi.getJsonString(name, second_id);
    }

    /**
     * 功能说明：返回由URL取得的缓存更新时间戳 <br>
     */
    public static long getUpdataTime(final String name, String second_id) {
        return JsonCacheDatabaseApi.getJsonCacheTime(name, second_id);
    }

}
