/*
 * Parses a comment list response. The error code comes from e.code as a decimal string, and
 * data.items, min_id and max_id are read only when that code is 0. Each failed check returns early
 * and leaves the remaining fields at their defaults.
 */
package com.youku.pgc.cloudapi.cloudcommunity;

import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.cloudapi.base.BaseResponse;
import com.youku.pgc.cloudapi.base.ErrorCode;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentJsonResponse implements BaseResponse {
    /**
     * Stays -1 when the response, "e" or its code is missing, or when the code is not numeric. It
     * becomes -6 when code 0 arrives without data or items.
     */
    private int mErrorCode = -1;
    private List mData;
    private String mMinId = "";
    private String mMaxId = "";
    private JSONObject mRawData;

    private CommentJsonResponse() {
    }

    public CommentJsonResponse(JSONObject response) {
        parse(response);
    }

    public void parse(JSONObject response) {
        if (null == response) {
            return;
        }
        JSONObject e = JSONUtils.getJSONObject(response, "e", null);
        if (null == e) {
            return;
        }

        String sCode = JSONUtils.getString(e, "code", null);
        if (null == sCode) {
            return;
        }

        try {
            mErrorCode = Integer.valueOf(sCode);
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
        }

        if (mErrorCode != 0) {
            return;
        }
        JSONObject data = JSONUtils.getJSONObject(response, "data", null);
        if (null == data) {
            mErrorCode = -6;
            return;
        }

        JSONArray jsonArray = JSONUtils.getJSONArray(data, "items", null);
        if (null == jsonArray) {
            mErrorCode = -6;
            return;
        }
        mRawData = data;
        mMinId = JSONUtils.getString(data, "min_id", "");
        mMaxId = JSONUtils.getString(data, "max_id", "");
        // For example, {"e":{"code":"0"},"data":{"items":[],"max_id":"9"}} gives code 0, an empty
        // list, a min id of "" and a max id of "9".
        mData = JSONUtils.jsonArrayToList(jsonArray);
    }

    @Override
    public Object getListData() {
        return mData;
    }

    @Override
    public int getErrorCode() {
        return mErrorCode;
    }

    @Override
    public String getMessage() {
        // The text comes from ErrorCode.getDesc, including for the locally set codes -1 and -6.
        return ErrorCode.getDesc(mErrorCode);
    }

    public String getMinId() {
        return mMinId;
    }

    public String getMaxId() {
        return mMaxId;
    }

    public JSONObject getRawData() {
        return mRawData;
    }
}
