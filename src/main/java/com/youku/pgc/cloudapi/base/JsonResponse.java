/*
 * Turns one API reply, either an HttpResponse or a raw JSON string, into an ErrorCode plus a data
 * payload for the request's response object. Each constructor links the request's BaseResp back to
 * this instance and then parses. onParseCode reads the "e" block for the code and message and
 * captures "total" and "data". Parsing then hands "data" to the response object whose kind matches
 * the JSON type.
 */
package com.youku.pgc.cloudapi.base;

import com.youku.framework.entity.HttpResponse;
import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponse {
    public ErrorCode mErrorCode;
    public HttpResponse mHttpResponse;
    public BaseReq mReq;
    public BaseResp mResq;

    final String TAG = "JsonResponse";

    /**
     * Defaults to true. Nothing in this class changes it.
     */
    public Boolean mIsChange = true;

    public String mDataMd5;
    /**
     * 是否拿的是缓存数据
     */
    public boolean mIsUsedCacheData;

    public Long mTotal;
    public Object mObjData;
    /**
     * Starts as an empty object so it is never null. onParseCode also resets it to an empty object
     * when the body is not valid JSON.
     */
    public JSONObject mJsonResponse = new JSONObject();
    public String mDataStr;
    /**
     * 是否是缓存数据
     */
    public boolean mIsFromCache = false;

    /**
     * param must be non-null, because its mResq is read directly. The response object is linked
     * before parse runs, so its parseJSON already sees this instance.
     */
    public JsonResponse(HttpResponse httpResponse, BaseReq param) {
        mIsUsedCacheData = false;
        mHttpResponse = httpResponse;
        mReq = param;
        mResq = param.mResq;
        if (mResq != null) mResq.setJSONResp(this);
        parse(mHttpResponse);
    }

    public JsonResponse(String jsonStr, BaseReq param) {
        mIsUsedCacheData = false;
        mHttpResponse = null;
        mReq = param;
        mResq = param.mResq;
        if (mResq != null) mResq.setJSONResp(this);
        parse(jsonStr);
    }


    /**
     * onParseCode fills mErrorCode, mObjData and mTotal. The body is then dispatched only when
     * both the data and a response object exist. A combination that matches no branch, such as a
     * JSONArray with a BaseRespObj, leaves the response object unparsed while mErrorCode may still
     * report success.
     */
    public void parse(String str) {
        this.mDataStr = str;
        mErrorCode = onParseCode(str);

        if (mObjData != null && mResq != null) {

            // Dispatch is by pair. A JSONObject goes to BaseRespObj, BaseRespArrayInner or
            // BaseRespArraysInner, and a JSONArray goes only to BaseRespArray.
            if (mObjData instanceof JSONObject && mResq instanceof BaseRespObj)
                ((BaseRespObj) mResq).parseJSON((JSONObject) mObjData);
            else if (mObjData instanceof JSONArray && mResq instanceof BaseRespArray)
                ((BaseRespArray) mResq).parseJSON((JSONArray) mObjData);

            else if (mObjData instanceof JSONObject && mResq instanceof BaseRespArrayInner)
                ((BaseRespArrayInner) mResq).parseJSON((JSONObject) mObjData);
            else if (mObjData instanceof JSONObject && mResq instanceof BaseRespArraysInner) {
                ((BaseRespArraysInner) mResq).parseJSON((JSONObject) mObjData);
            }
        }
    }

    public void parse(HttpResponse response) {
        // A missing HTTP response is reported as a connection failure (code 1). mDataStr and
        // mObjData are left untouched.
        if (response == null) {
            Log.e(TAG, mReq.mApi.DESC + " error=> mHttpResponse null ");
            mErrorCode = ErrorCode.DEFAULT_CONNECT;
            return;
        }
        parse(response.getResponseBody());
    }

    /**
     * 解析错误码 e对象 子类可重写
     *
     * @param response
     * @return
     */
    public ErrorCode onParseCode(String response) {
        // Starts from ERR_FAILED. Any body without an "e" object, or whose "e" has no "code", ends
        // as -1.
        int code = ErrorCode.ERR_FAILED;
        String desc = response;
        if (response == null || response.length() <= 0) {
            desc = "Response null";
        } else {
            // Caps the fallback message at 200 characters. A 500-character body keeps its first
            // 200, and a 150-character body is kept whole.
            desc = response.substring(0, response.length() < 201 ? response.length() : 200);
            mJsonResponse = JSONUtils.parseJSONObjct(response, null);//把返回值变成jsonobject
            if (mJsonResponse == null) {
                if (mReq.mApi.isLog()) {
                    Log.d(TAG, mReq.sn + " " + mReq.mApi.toString() + "costtime api2 = " + response);
                }
                mJsonResponse = new JSONObject();
            } else {
                // "cost" is read as seconds and converted to milliseconds. For example, 0.25
                // becomes 250 ms, which is over 100 and so is logged as an error.
                int costTime = Double.valueOf(1000 * JSONUtils.getDouble(mJsonResponse, "cost", 0)).intValue();
                if (mReq != null) {
                    if (costTime > 100) {//耗时超过100ms
                        Log.e(TAG, mReq.sn + " " + mReq.mApi.toString() + "costtime api2 = " + costTime + "ms");
                    } else if (mReq.mApi.isLog()) {
                        Log.d(TAG, mReq.sn + " " + mReq.mApi.toString() + "costtime api2 = " + costTime + "ms");
                    }
                }
                try {
                    // Overwrites the cost in the stored JSON with "0", so later readers of
                    // mJsonResponse see no timing.
                    mJsonResponse.put("cost", "0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONObject e0 = JSONUtils.getJSONObject(mJsonResponse, "e", null);//获取errorcode部分
                if (e0 != null) {
                    code = JSONUtils.getInt(e0, "code", ErrorCode.ERR_FAILED);
                    desc = JSONUtils.getString(e0, "desc", desc);
                    // total and data are captured only when an "e" block exists; otherwise both
                    // keep their prior values.
                    mTotal = JSONUtils.getLong(mJsonResponse, "total", null);
                    mObjData = JSONUtils.getObject(mJsonResponse, "data", null);//获取data部分
                }
            }
        }
        // The two-argument constructor stores the server's "desc" (or the truncated body) in resp.
        // The visible description comes from the code table.
        return new ErrorCode(code, desc);
    }

    public boolean isSuccess() {
        return ErrorCode.isSuccess(mErrorCode);
    }

    public boolean isNoData() {
        return ErrorCode.isNoData(mErrorCode);
    }


}
