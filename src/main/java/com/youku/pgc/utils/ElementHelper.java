package com.youku.pgc.utils;

import com.youku.framework.utils.JSONUtils;

import org.json.JSONObject;

/**
 * Reads the picture of a CMS element or comment: the first entry of its url array, or null when
 * the array is missing or empty (callers then fall back to another picture).
 */
public class ElementHelper {

    /** First url of the element's "cover" array. */
    public static String getFirstCover(JSONObject element) {
        return getFirst(element, "cover");
    }

    /** First url of a video comment's "thumbnail_urls" array. */
    public static String getFirstThumb(JSONObject data) {
        return getFirst(data, "thumbnail_urls");
    }

    private static String getFirst(JSONObject obj, String key) {
        return JSONUtils.getArrayString(JSONUtils.getJSONArray(obj, key, null), 0, null);
    }
}
