/*
 * Sends HTTP requests through HttpUtils and turns each response body into a JSONObject. The
 * asynchronous path wraps the caller's JsonRequestCallback in a JSONHttpListener. That listener
 * forwards the pre-request hook, then passes on either the parsed object or null when the response
 * is missing, not code 200, or not valid JSON. A non-empty parameter map selects POST and a null
 * or empty one selects GET, while the synchronous path posts in every case.
 */
package com.youku.framework.dao;

import com.youku.framework.entity.HttpRequest;
import com.youku.framework.entity.HttpResponse;
import com.youku.framework.utils.HttpUtils;
import com.youku.framework.utils.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestHelper {

    public static interface JsonRequestCallback {
        public void onPreRequest();

        public void onPostRequest(JSONObject jo);
    }

    private static class JSONHttpListener extends HttpUtils.HttpListener {

        private JsonRequestCallback mCallback;

        public JSONHttpListener(JsonRequestCallback callback) {
            mCallback = callback;
        }

        @Override
        protected void onPreGet() {
            if (mCallback != null) {
                mCallback.onPreRequest();
            }
        }

        @Override
        protected void onPostGet(HttpResponse httpResponse) {
            // Stays null on every failure, so the callback is still invoked once, with null,
            // instead of being skipped.
            JSONObject jo = null;

            if (mCallback != null) {
                if (httpResponse != null && 200 == httpResponse.getResponseCode()) {
                    try {
                        jo = new JSONObject(httpResponse.getResponseBody());
                    } catch (JSONException e) {
                        Log.e(TAG, httpResponse.getUrl() + ":" + e.getMessage());
                    }
                }
                mCallback.onPostRequest(jo);
            }
        }

    }

    private static final String TAG = "HttpRequestHelper";

    /**
     * 异步请求
     */
    public static void asyncRequestJson(String url, Map<String, String> parasMap, JsonRequestCallback callback) {
        HttpRequest request = new HttpRequest(url, parasMap);
        // The 20000 ms connect timeout is set only here; requestJson leaves whatever HttpRequest
        // sets on its own.
        request.setConnectTimeout(20000);

        JSONHttpListener listener = new JSONHttpListener(callback);
        // Example: {"a":"1"} posts and logs url + "a=1&", while a null or {} map issues a GET and
        // logs the bare url.
        if (parasMap != null && !parasMap.isEmpty()) {
            HttpUtils.httpPost(request, listener);
            Log.d(TAG, url + buildHttpQuery(parasMap));
        } else {
            HttpUtils.httpGet(request, listener);
            Log.d(TAG, url);
        }
    }

    /**
     * Joins entries as key=value& with a trailing ampersand and no URL encoding. Entries with null
     * values are skipped and a null map gives an empty string; in this class the result only feeds
     * the debug log.
     */
    public static String buildHttpQuery(Map<String, String> params) {
        if (params == null) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                sb.append(entry.getKey())
                        .append("=")
                        .append(entry.getValue().toString())
                        .append("&");
            }
        }

        return sb.toString();
    }

    /**
     * 同步请求
     */
    public static JSONObject requestJson(String url, Map<String, String> parasMap) {
        HttpRequest request = new HttpRequest(url, parasMap);
        // Posts even when parasMap is null or empty, unlike the asynchronous path, and returns
        // once HttpUtils hands back the response.
        HttpResponse httpResponse = HttpUtils.httpPost(request);
        JSONObject jo = null;
        try {
            jo = new JSONObject(httpResponse.getResponseBody());
        } catch (JSONException e) {
            Log.e(TAG, httpResponse.getUrl() + ":" + e.getMessage());
        }
        return jo;
    }
}
