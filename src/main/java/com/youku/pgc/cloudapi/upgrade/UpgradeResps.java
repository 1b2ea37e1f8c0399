/*
 * Turns one upgrade-version JSON object into typed fields, used both for the latest-version reply
 * and for each history entry. parseJSON keeps the original object so toJSON can hand it back
 * unchanged. It reads each key with a default, so missing keys leave empty strings or zeros. The
 * numeric version_type is mapped onto EUpgradeType by position.
 */
package com.youku.pgc.cloudapi.upgrade;

import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.cloudapi.base.BaseRespObj;
import com.youku.pgc.cloudapi.upgrade.UpgradeDefine.EUpgradeType;

import org.json.JSONObject;

public class UpgradeResps {

	public static class Latest extends BaseRespObj {

		public String appid = "";
		public String package_name = "";
		public int version_code = 0;
		public String version_name = "";
		public String desc = "";
		public String apk_name = "";
		public String url = "";
		public EUpgradeType version_type = EUpgradeType.AUTO;
		public String md5= "";
		public String software_name = "";
		public String device_os = "";
		public String os_version = "";
		public long create_time = 0;
		
		/**
		 * Stays null until parseJSON receives a non-null object, so toJSON returns null before
		 * that.
		 */
		private JSONObject mRawData = null;
		
		@Override
		public JSONObject toJSON() {
			return mRawData;
		}

		@Override
		public BaseRespObj parseJSON(JSONObject respJSON) {
			// A null input leaves every field at its current value and still returns this.
			if(respJSON != null) {
				mRawData = respJSON;
				
				appid = JSONUtils.getString(mRawData, "appid", "");
				// The server key is "package" and the description key is "description". These
				// differ from the field names.
				package_name = JSONUtils.getString(mRawData, "package", "");
				
				version_code = JSONUtils.getInt(mRawData, "version_code", 0);
                version_name = JSONUtils.getString(mRawData, "version_name", "");
                desc = JSONUtils.getString(mRawData, "description", "");
                apk_name = JSONUtils.getString(mRawData, "apk_name", "");
                url = JSONUtils.getString(mRawData, "url", "");
                
                // A missing version_type defaults to 2, which is FORCE. A value in range indexes
                // the enum: 1 gives OPTIONAL. Anything outside 0..2, such as 5, leaves the field
                // at its previous value, which starts as AUTO.
                int ut = JSONUtils.getInt(mRawData, "version_type", 2);
                if (ut >= 0 && ut < EUpgradeType.values().length) {
                    version_type = EUpgradeType.values()[ut];
                }
                md5 = JSONUtils.getString(mRawData, "md5", "");
                device_os = JSONUtils.getString(mRawData, "device_os", "");
                os_version = JSONUtils.getString(mRawData, "os_version", "");
                create_time = JSONUtils.getLong(mRawData, "create_time", 0);
			}
			
			return this;
		}

		@Override
		public String getObjectId() {
			// The identity is create_time as text, so entries with the same create_time share an
			// id, and an unparsed object reports "0".
			return String.valueOf(create_time);
		}
	}
}
