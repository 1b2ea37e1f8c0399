/*
 * Parses the same e.code envelope as SimpleJsonResponse, but expects data to be an object holding
 * an items array. The items are exposed as a list through BaseResponse, along with layout,
 * display-time and create-time strings and the whole data object. An error code of -1 means no
 * parsable code was found. A 0 code whose data or items is missing is turned into -6, and the
 * getters then return their defaults.
 */
package com.youku.pgc.cloudapi.cloudcommunity;

import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.cloudapi.base.BaseResponse;
import com.youku.pgc.cloudapi.base.ErrorCode;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TmplJsonResponse implements BaseResponse {

    private int mErrorCode = -1;
    private List mData;
    private String mLayoutId = "";
    private String mDiscTime = "";
    private String mCreateTime = "";
   
   private JSONObject mAllData;
    
    private TmplJsonResponse(){
    }

    public TmplJsonResponse(JSONObject response) {
        parse(response);
    }

    public void parse(JSONObject response) {

        if (response != null) {

            JSONObject e = JSONUtils.getJSONObject(response, "e", null);
            if (e != null) {

                String sCode = JSONUtils.getString(e, "code", null);
                if (sCode != null) {

                    try {
                        mErrorCode = Integer.valueOf(sCode);
                    } catch (NumberFormatException e1) {
                        e1.printStackTrace();
                    }

                    if (mErrorCode == 0) {

                        JSONObject data = JSONUtils.getJSONObject(response, "data", null);
                        // Both checks return before any field is set, so a failed parse leaves the
                        // list and mAllData null.
                        if (data == null) {
                            mErrorCode = -6;
                            return;
                        }

                        JSONArray modules = JSONUtils.getJSONArray(data, "items", null);
                        if (modules == null) {
                            mErrorCode = -6;
                            return;
                        }
                        
                        mLayoutId = JSONUtils.getString(data, "layout_id", "");
                        // Defaults to the string "false", not to an empty string, when disp_time
                        // is absent.
                        mDiscTime = JSONUtils.getString(data, "disp_time", "false");
                        mCreateTime = JSONUtils.getString(data, "create_time", "");

                        mData = JSONUtils.jsonArrayToList(modules);
                        // Assigned only after every check passed, so a non-null value means the
                        // list was built as well.
                        mAllData = data;
                    }
                }
            }
        }
    }

    public JSONObject getmAllData() {
        return mAllData;
    }
    
    /**
     * Returns the raw List from jsonArrayToList typed as Object, or null when parsing failed.
     */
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
        return ErrorCode.getDesc(mErrorCode);
    }

    public String getLayoutId() {
        return mLayoutId;
    }

    public String getmDiscTime() {
        return mDiscTime;
    }

    public String getmCreateTime() {
        return mCreateTime;
    }
}
