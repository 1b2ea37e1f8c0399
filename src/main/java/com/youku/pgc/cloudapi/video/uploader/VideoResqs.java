/*
 * Holds the upload response. Its one field, fid, is read by parseJSON with an empty-string default
 * and written back by toJSON.
 */
package com.youku.pgc.cloudapi.video.uploader;

import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.cloudapi.base.BaseRespObj;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoResqs {
	public static class VideoPutResp extends BaseRespObj {
		public String fid;

		@Override
		public JSONObject toJSON() {
			JSONObject object = new JSONObject();
			try {
				object.put("fid", fid);
			} catch (JSONException e) {
				// A put failure is only printed; the object is still returned.
				e.printStackTrace();
			}
			return object;
		}

		@Override
		public BaseRespObj parseJSON(JSONObject json) {
			fid = JSONUtils.getString(json, "fid", "");
			return this;
		} 
	}
}
