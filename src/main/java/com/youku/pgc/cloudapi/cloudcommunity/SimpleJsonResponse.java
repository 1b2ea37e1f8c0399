/*
 * Reads a response envelope whose e object carries a numeric code string. It keeps the code and,
 * only when the code is 0, the untyped data value; getMessage maps the code to a description.
 */
package com.youku.pgc.cloudapi.cloudcommunity;

import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.cloudapi.base.ErrorCode;

import org.json.JSONObject;

public class SimpleJsonResponse {

	/**
	 * Stays -1 when the response, e or code is missing, or when the code is not a number, for
	 * example the code "abc".
	 */
	private int mErrorCode = -1;
	private Object mData;
	
	private SimpleJsonResponse(){
		
	}
	
	public SimpleJsonResponse(JSONObject response) {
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
                        mData = JSONUtils.getObject(response, "data", null);
					}
				}
				
			}
		}
	}

	public Object getData() {
		return mData;
	}
	
	public int getErrorCode() {
		return mErrorCode;
	}
	
	public String getMessage() {
		return ErrorCode.getDesc(mErrorCode);
	}
}
