/*
 * Builds the three upgrade-service requests: fetching the latest version, fetching version
 * history, and sending an alive report. Each one sets its API and its response object in the
 * constructor and points at Config.UPGRADE_API_IP. Latest and History turn their public fields
 * into string parameters in toMap, sending enums as ordinal numbers. Alive adds no parameters and
 * ignores the response body. It only passes checkArgs when the identity and network fields it
 * depends on are all non-empty.
 */
package com.youku.pgc.cloudapi.upgrade;

import android.os.Build;

import com.youku.framework.utils.NetWorkUtils;
import com.youku.framework.utils.StringUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.base.BaseReq;
import com.youku.pgc.cloudapi.base.BaseResp;
import com.youku.pgc.cloudapi.base.BaseRespArray;
import com.youku.pgc.cloudapi.base.Config;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.upgrade.UpgradeDefine.ECheckType;
import com.youku.pgc.cloudapi.upgrade.UpgradeDefine.EOsType;
import com.youku.pgc.cloudapi.upgrade.UpgradeDefine.EUpgradeScope;
import com.youku.pgc.qssk.Application;
import com.youku.pgc.utils.DeviceInfo;

import java.util.Map;

public class UpgradeReqs {

	public static class Latest extends BaseReq {
		public String package_name = "";
		public EOsType device_os = EOsType.ANDROID;
		public String os_version = Build.VERSION.RELEASE;
		public String app_version = "";
		/**
		 * Read from the channel string resource when the object is built, so the running
		 * Application instance must already exist.
		 */
		public String channel = com.youku.framework.base.Application.getInstance().getResources()
		        .getString(R.string.umeng_channel);
		public ECheckType check_type = ECheckType.AUTO;
		/**
		 * Defaults to the build-wide Config.APP_VERSION, so each request reports the scope of the
		 * running build unless a caller overrides it.
		 */
		public EUpgradeScope scope = Config.APP_VERSION;
		public Latest() {
			setApi(EApi.UPGRADE_LATEST);
			setResq(new UpgradeResps.Latest());
			// The shortened connect timeout applies only to this request object.
			connectTimeout = 1 * 1000;
		}

		@Override
		public String getIpPreFix() {
			return Config.UPGRADE_API_IP;
		}

		@Override
		protected boolean checkArgs() {
			return true;
		}

		@Override
		protected void toMap(Map<String, String> map) {
			map.put("package", package_name);
			// Enums travel as ordinal strings: ANDROID becomes "1", ECheckType.AUTO becomes "0",
			// and EUpgradeScope.RELEASE becomes "0". Reordering the enum constants therefore
			// changes what the server receives.
			map.put("device_os", String.valueOf(device_os.ordinal()));
			map.put("os_version", os_version);
			map.put("channel", channel);
			map.put("check_type", String.valueOf(check_type.ordinal()));
			map.put("scope", String.valueOf(scope.ordinal()));
		}
	}
	
	public static class History extends BaseReq {
        public String package_name = "";
        public EOsType device_os = EOsType.ANDROID;
        public String os_version = Build.VERSION.RELEASE;
        public int page = 1;
        public int page_length = 10;
        public EUpgradeScope scope = Config.APP_VERSION;

        public History() {
            // History sets the inherited mIpPreFix field instead of overriding getIpPreFix as
            // Latest and Alive do.
            mIpPreFix = Config.UPGRADE_API_IP;
            setApi(EApi.UPGRADE_HISTORY);
            // Each element of the returned array is parsed as an UpgradeResps.Latest, so history
            // entries carry the same fields as the latest-version reply.
            setResq(new BaseRespArray(UpgradeResps.Latest.class));
        }

        @Override
        protected boolean checkArgs() {
            return true;
        }

        @Override
        protected void toMap(Map<String, String> map) {
            map.put("package", package_name);
            map.put("device_os", String.valueOf(device_os.ordinal()));
            // fit_os is sent with the same ordinal as device_os.
            map.put("fit_os", String.valueOf(device_os.ordinal()));
            map.put("os_version", os_version);
            // Paging starts at page 1 with 10 entries per page by default.
            map.put("page", String.valueOf(page));
            map.put("page_length", String.valueOf(page_length));
            map.put("scope", String.valueOf(scope.ordinal()));
        }
    }		
	
	public static class Alive extends BaseReq {

        public Alive() {
            setApi(EApi.UPGRADE_DATAREPORT_ALIVE);
            // The anonymous response leaves setJSONResp empty, so any body the server returns is
            // dropped.
            setResq(new BaseResp(){

                @Override
                public void setJSONResp(JsonResponse resp) {
                }});
            connectTimeout = 1 * 1000;
        }

        @Override
        protected void toMap(Map<String, String> map) {
        }

        @Override
        public String getIpPreFix() {
            return Config.UPGRADE_API_IP;
        }

        @Override
        protected boolean checkArgs() {
            // appid, ip and uid are inherited fields. The request is refused if any of them, the
            // device id, the device type, or the current network type string is null or empty.
            return !(StringUtils.isEmpty(appid) 
                || StringUtils.isEmpty(DeviceInfo.deviceId) 
                || StringUtils.isEmpty(DeviceInfo.BTYPE) 
                || StringUtils.isEmpty(ip) 
                || StringUtils.isEmpty(NetWorkUtils.GetNetworkType234wifi(Application.getInstance())) 
                || StringUtils.isEmpty(uid));
        }
    }	
}
