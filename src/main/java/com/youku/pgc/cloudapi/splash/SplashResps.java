/*
 * Parses and serialises the splash resource list: a version number plus an array of Resource
 * items, each parsed and written by Resource itself. The version also serves as the object id, so
 * two lists with the same version share an id. toJSON writes "res" only when the array is
 * non-null, and any exception while building leaves whatever was put before it.
 */
package com.youku.pgc.cloudapi.splash;

import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.cloudapi.base.BaseRespObj;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashResps {

	public static class ListResource extends BaseRespObj {

		public long version = 0;
		public SplashDefine.Resource[] res;

		@Override
		public JSONObject toJSON() {
			JSONObject ret = new JSONObject();
			try {
				ret.put("version", version);
				if (null != res) {
					JSONArray array = new JSONArray();
					for (int k = 0; k < res.length; k++) {
						array.put(res[k].toJSON());
					}
					ret.put("res", array);
				}
			} catch (Exception ee) {
			}
			return ret;
		}

		@Override
		public ListResource parseJSON(JSONObject obj) {
			// A null object leaves version and res as they were.
			if (null != obj) {
				version = JSONUtils.getLong(obj, "version", 0);
				JSONArray array = JSONUtils.getJSONArray(obj, "res",
						new JSONArray());
				// An empty or missing array leaves res untouched, either null or holding an
				// earlier parse's items, rather than setting it to an empty array.
				if (array.length() > 0) {
					res = new SplashDefine.Resource[array.length()];
					for (int k = 0; k < array.length(); k++) {
						// An entry that is not an object is parsed from an empty object, which
						// gives a Resource with default fields and DRAFT status.
						res[k] = new SplashDefine.Resource()
								.parseJSON(JSONUtils.getArrayJSONObject(array,
										k, new JSONObject()));
					}
				}
			}
			return this;
		}

		@Override
		public String getObjectId() {
			// For example, version 12 gives the id "12".
			return String.valueOf(version);
		}
	}
}
