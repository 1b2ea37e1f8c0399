/*
 * Parses a reply whose "e.code" is carried as a string and, on success, whose "data" is a JSON
 * array turned into a list. The code defaults to -1 and changes only when a parsable code is
 * found. getMessage resolves it through the ErrorCode table.
 */
package com.youku.pgc.cloudapi.base;

import com.youku.framework.utils.JSONUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SimpleJsonResponse implements BaseResponse {
    /**
     * Stays -1 (ERR_FAILED) until parse finds a numeric "e.code".
     */
    private int mErrorCode;

    private List mListData;

    private SimpleJsonResponse() {
        mErrorCode = -1;
    }

    public SimpleJsonResponse(JSONObject response) {
        mErrorCode = -1;
        parse(response);
    }

    public void parse(JSONObject response) {
        if (response != null) {

            JSONObject e = JSONUtils.getJSONObject(response, "e", null);

            if (e != null) {
                // The code is read as text and converted below. A non-numeric value is printed and
                // leaves mErrorCode at its previous value.
                String sCode = JSONUtils.getString(e, "code", null);
                if (sCode != null) {
                    try {
                        mErrorCode = Integer.valueOf(sCode);
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }

                    // Data is read only on success. A missing "data" array downgrades the result
                    // to DATA_ERROR (-6), and mListData stays null for any non-zero code.
                    if (mErrorCode == ErrorCode.ERR_OK) {
                        JSONArray data = JSONUtils.getJSONArray(response, "data", null);
                        if (data == null)
                            mErrorCode = ErrorCode.DATA_ERROR;
                        mListData = JSONUtils.jsonArrayToList(data);
                    }
                }
            }
        }
    }

    @Override
    public Object getListData() {
        return mListData;
    }

    @Override
    public int getErrorCode() {
        return mErrorCode;
    }

    @Override
    public String getMessage() {
        // Codes without a table entry, such as DATA_ERROR (-6), return the fallback unknown-error
        // text, while -1 maps to the failure message.
        return ErrorCode.getDesc(mErrorCode);
    }

}
