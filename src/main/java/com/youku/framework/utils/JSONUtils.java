package com.youku.framework.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe JSON readers: each getter returns its default when the object is null, the key or index
 * is missing or holds JSON null, or the value can't be read as the asked type (org.json's coercions
 * apply, e.g. "12" reads as 12 and 12 reads as "12").
 */
public class JSONUtils {

    public static String getString(JSONObject obj, String key, String def) {
        String value = (String) read(obj, key, String.class);
        return value != null ? value : def;
    }

    /** Reads key from a JSON object text. */
    public static String getString(String json, String key, String def) {
        return getString(parseJSONObjct(json, null), key, def);
    }

    public static int getInt(JSONObject obj, String key, int def) {
        return getInt(obj, key, Integer.valueOf(def));
    }

    public static Integer getInt(JSONObject obj, String key, Integer def) {
        Integer value = (Integer) read(obj, key, Integer.class);
        return value != null ? value : def;
    }

    public static long getLong(JSONObject obj, String key, long def) {
        return getLong(obj, key, Long.valueOf(def));
    }

    public static Long getLong(JSONObject obj, String key, Long def) {
        Long value = (Long) read(obj, key, Long.class);
        return value != null ? value : def;
    }

    public static double getDouble(JSONObject obj, String key, double def) {
        Double value = (Double) read(obj, key, Double.class);
        return value != null ? value : def;
    }

    public static boolean getBoolean(JSONObject obj, String key, boolean def) {
        return getBoolean(obj, key, Boolean.valueOf(def));
    }

    public static Boolean getBoolean(JSONObject obj, String key, Boolean def) {
        Boolean value = (Boolean) read(obj, key, Boolean.class);
        return value != null ? value : def;
    }

    /** The value of key as type (with org.json's coercions); null when absent or unreadable. */
    private static Object read(JSONObject obj, String key, Class<?> type) {
        if (obj == null || key == null || obj.isNull(key)) {
            return null;
        }
        try {
            if (type == Integer.class) {
                return obj.getInt(key);
            } else if (type == Long.class) {
                return obj.getLong(key);
            } else if (type == Double.class) {
                return obj.getDouble(key);
            } else if (type == Boolean.class) {
                return obj.getBoolean(key);
            }
            return obj.getString(key);
        } catch (JSONException e) {
            return null;
        }
    }

    public static Object getObject(JSONObject obj, String key, Object def) {
        if (obj == null || key == null || obj.isNull(key)) {
            return def;
        }
        return obj.opt(key);
    }

    public static JSONObject getJSONObject(JSONObject obj, String key, JSONObject def) {
        Object value = getObject(obj, key, null);
        return value instanceof JSONObject ? (JSONObject) value : def;
    }

    public static JSONArray getJSONArray(JSONObject obj, String key, JSONArray def) {
        Object value = getObject(obj, key, null);
        return value instanceof JSONArray ? (JSONArray) value : def;
    }

    /** The array's items as strings; the default when the key holds no array. */
    public static List<String> getStringList(JSONObject obj, String key, List<String> def) {
        JSONArray array = getJSONArray(obj, key, null);
        return array == null ? def : jsonStringArrayToList(array);
    }

    public static String[] getStringArray(JSONObject obj, String key, String[] def) {
        List<String> list = getStringList(obj, key, null);
        return list == null ? def : list.toArray(new String[list.size()]);
    }

    public static String getArrayString(JSONArray array, int index, String def) {
        if (array == null || array.isNull(index)) {
            return def;
        }
        return array.optString(index, def);
    }

    public static int getArrayInt(JSONArray array, int index, int def) {
        return array == null ? def : array.optInt(index, def);
    }

    public static JSONObject getArrayJSONObject(JSONArray array, int index, JSONObject def) {
        Object value = array == null ? null : array.opt(index);
        return value instanceof JSONObject ? (JSONObject) value : def;
    }

    public static JSONObject getJSONObject(JSONArray array, int index, JSONObject def) {
        return getArrayJSONObject(array, index, def);
    }

    /** Parses a JSON object text; the default for null or text that is no JSON object. */
    public static JSONObject parseJSONObjct(String json, JSONObject def) {
        if (json == null) {
            return def;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return def;
        }
    }

    public static JSONObject stringToJSONObject(String json, JSONObject def) {
        return parseJSONObjct(json, def);
    }

    public static JSONArray parseJSONArray(String json, JSONArray def) {
        if (json == null) {
            return def;
        }
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            return def;
        }
    }

    /** A JSON array of the strings; the default when strings is null. */
    public static JSONArray stringsToJSONArray(String[] strings, JSONArray def) {
        if (strings == null) {
            return def;
        }
        JSONArray array = new JSONArray();
        for (String s : strings) {
            array.put(s);
        }
        return array;
    }

    /** The array's items as they are (JSONObject, String, Integer...); null for a null array. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> jsonArrayToList(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<T> list = new ArrayList<T>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add((T) array.opt(i));
        }
        return list;
    }

    /** The array's items as strings (JSON null as null); null for a null array. */
    public static List<String> jsonStringArrayToList(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<String> list = new ArrayList<String>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(getArrayString(array, i, null));
        }
        return list;
    }
}
