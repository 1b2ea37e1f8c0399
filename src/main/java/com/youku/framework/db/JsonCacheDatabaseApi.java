/*
 * Forwards JSON cache reads and writes, keyed by a name plus an optional second id, straight to
 * JsonDatabaseHelper's static methods and adds no logic of its own.
 */
package com.youku.framework.db;

/**
 * JSON缓存接口
 *
 */
class JsonCacheDatabaseApi {

    protected static void setJsonString(final String name, final String jsonString, String second_id) {
        JsonDatabaseHelper.setCacheJsonString(name, jsonString, second_id);
    }

    protected static String getJsonString(final String name, String second_id) {
        return JsonDatabaseHelper.getCacheJsonString(name, second_id);
    }

    protected static long getJsonCacheTime(final String name, String second_id) {
        return JsonDatabaseHelper.getCacheJsonTime(name, second_id);
    }

}
