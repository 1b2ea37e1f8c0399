/*
 * Base HTTP callback that wraps network or cached payloads in a JsonResponse, keeps the cache in
 * step and reports the outcome through onFinish to onSuccess or onFailed. When cached data arrives
 * through onCacheData, its MD5 is kept in mCacheMd5. onPostGet compares the network payload
 * against that hash to mark the response changed or unchanged and to decide whether to rewrite the
 * cache. Subclasses parse data by overriding OnRespData, and param must be set before any callback
 * because both paths dereference it.
 */
package com.youku.pgc.cloudapi.base;

import android.text.TextUtils;

import com.youku.framework.entity.HttpRequest;
import com.youku.framework.entity.HttpResponse;
import com.youku.framework.utils.HttpUtils;
import com.youku.framework.utils.Log;
import com.youku.framework.utils.MD5Utils;
import com.youku.framework.utils.NetWorkUtils;
import com.youku.framework.utils.ToastUtils;
import com.youku.pgc.R;
import com.youku.pgc.cache.CacheMgr;

import java.util.Map;

import org.json.JSONObject;

public abstract class BaseListener extends HttpUtils.HttpListener {

    private final static String TAG = BaseListener.class.getSimpleName();

    /**
     * Request whose response is handled here; used to build JsonResponse and in the log lines.
     */
    public BaseReq param;
    public HttpRequest httpRequest;
    public String url = "";
    /**
     * MD5 of the last successful cached payload, compared against the network payload in
     * onPostGet.
     */
    public String mCacheMd5;
    /**
     * When true, the no-network toast is suppressed because cached data has already been shown.
     */
    public boolean mIsDataFromCache = false; //数据是否是来源于缓存

    public void onSuccess() {
    }

    public void onFailed(ErrorCode retCode) {
    }

    public void onFinish(ErrorCode retCode) {
        if (ErrorCode.isSuccess(retCode))
            onSuccess();
        else
            onFailed(retCode);
    }

    protected void noticeNetworkError(int httpCode) {
        if(!mIsDataFromCache) {
            // Toast only when the code is 400 or above, or -1, and the device has no internet; a
            // null response passes 0 and never triggers it.
            if((httpCode >= 400 || httpCode==-1) &&
                    !NetWorkUtils.hasInternet()) {
                ToastUtils.showNetworkError(R.string.none_network);
            }
        }
    }

    @Override
    public void onPostGet(HttpResponse httpResponse) {

        JsonResponse jsonResponse = new JsonResponse(httpResponse, param);
        jsonResponse.mIsFromCache = false;

        // Cleared because this callback delivers fresh network data.
        mIsDataFromCache = false;

        noticeNetworkError(httpResponse == null ? 0 : httpResponse.getResponseCode());
        jsonResponse.mDataMd5 = MD5Utils.md5(jsonResponse.mJsonResponse.toString());

        // Cache upkeep runs only when the request supplies both a cache config and a key; BaseReq
        // returns null for both by default.
        if (jsonResponse.mReq.getCacheConfig() != null &&
                jsonResponse.mReq.getKey() != null) {
            // A no-data answer deletes the cached entry, but only after a cached payload was
            // delivered earlier and set mCacheMd5.
            if (ErrorCode.isNoData(jsonResponse.mErrorCode) && mCacheMd5 != null) {
                CacheMgr.delete(jsonResponse.mReq.getCacheConfig());
            } else if (ErrorCode.isSuccess(jsonResponse.mErrorCode)) {
                Log.d(TAG, "api   len " + (jsonResponse.mDataStr == null ? null : jsonResponse.mDataStr.length()));
                Log.d(TAG, "cache md5 " + mCacheMd5);
                Log.d(TAG, "api   md5 " + jsonResponse.mDataMd5);

                // An equal hash marks the response unchanged and skips the write; otherwise
                // mDataStr is stored asynchronously and the response is marked changed.
                if (mCacheMd5 != null && mCacheMd5.equals(jsonResponse.mDataMd5)) {
                    Log.i(TAG, "数据没有变化");
                    jsonResponse.mIsChange = false;
                } else {
                    Log.i(TAG, "数据有变化，保存到缓存");
                    jsonResponse.mIsChange = true;

                    CacheMgr.putAsync(jsonResponse.mReq.getCacheConfig(), jsonResponse.mDataStr);
                }
            }
        }

        if (!ErrorCode.isSuccess(jsonResponse.mErrorCode)) {
            Log.w(TAG, param.mApi.DESC + " error=> " + jsonResponse.mErrorCode.toString() + ",url=>" + (httpRequest == null ? "" : httpRequest.toString()));
            onFinish(jsonResponse.mErrorCode);
        } else {
            // The final code comes from OnRespData, so a subclass can turn a successful response
            // into a failure.
            onFinish(OnRespData(jsonResponse));
        }
    }

    public void onCacheData(String cache) {
        // Empty cache content is ignored and onFinish is not called.
        if (TextUtils.isEmpty(cache)) {
            return;
        }
        mIsDataFromCache = true;
        JsonResponse jsonResponse = new JsonResponse(cache, param);
        jsonResponse.mIsFromCache = true;
        jsonResponse.mDataMd5 = MD5Utils.md5(jsonResponse.mJsonResponse.toString());
        Log.d(TAG, "cache len " + cache.length());
        if (!ErrorCode.isSuccess(jsonResponse.mErrorCode)) {
            Log.w(TAG, param.mApi.DESC + " error => " + jsonResponse.mErrorCode.toString());

            onFinish(jsonResponse.mErrorCode);
        } else {
            Log.i(TAG, param.mApi.DESC + " success => " + jsonResponse.mErrorCode.toString());
            // The hash is recorded only for a successful cached payload.
            mCacheMd5 = jsonResponse.mDataMd5;
            onFinish(OnRespData(jsonResponse));
        }
    }

    @Override
    public void onPreGet() {
        super.onPreGet();
    }

    public ErrorCode OnRespData(JsonResponse jsonResponse) {
        // Delegates to the two-argument overload, with a null header, only when the request has no
        // mResq target and the data is a JSONObject; every other case returns DEFAULT_OK.
        if (jsonResponse != null && jsonResponse.mResq == null) {
            if (jsonResponse.mObjData instanceof JSONObject) {
                return OnRespData((JSONObject) jsonResponse.mObjData, null);
            } else {
                Log.w(TAG, "data is not json object");
            }
        }
        return ErrorCode.DEFAULT_OK;
    }

    public ErrorCode OnRespData(JSONObject data, Map<String, Object> header) {
        return ErrorCode.DEFAULT_OK;
    }

}
