/*
 * Parses one pushed real-push message. It keeps the raw JSON so that toJSON returns exactly what
 * was received, and it reads cmd and data as strings that default to empty.
 */
package com.youku.pgc.cloudapi.realpush;

import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.cloudapi.base.BaseRespObj;

import org.json.JSONObject;

public class RealPushRsps {

	public static class Message extends BaseRespObj {
		public String cmd;
		public String data;
		public JSONObject jsonMsg;

		@Override
		public JSONObject toJSON() {
			return jsonMsg;
		}

		@Override
		public BaseRespObj parseJSON(JSONObject obj) {
			// A null object leaves every field as it was, so toJSON returns null if nothing was
			// ever parsed.
			if (obj != null) {
				jsonMsg = obj;
				cmd = JSONUtils.getString(obj, "cmd", "");
				data = JSONUtils.getString(obj, "data", "");
			}
			return this;
		}
	}
}
