/*
 * Builds the splash resource-list request. It is sent to the upgrade API host with a connect
 * timeout of 1000 and the client's current resource version in cur_res_ver, and the reply is
 * parsed into a SplashResps.ListResource.
 */
package com.youku.pgc.cloudapi.splash;

import com.youku.pgc.cloudapi.base.BaseReq;
import com.youku.pgc.cloudapi.base.Config;
import com.youku.pgc.cloudapi.base.EApi;

import java.util.Map;

public class SplashReqs {
	
	public static class ListResource extends BaseReq {

		public long cur_res_ver = 0;

		public ListResource() {
			setApi(EApi.RESOURCE_LIST);
			setResq(new SplashResps.ListResource());
			super.connectTimeout = 1000;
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
		protected void toMap(Map<String, String> args) {
			args.put("cur_res_ver", String.valueOf(cur_res_ver));
		}
	}
}
