/*
 * Base for cloud-video requests: targets Config.CLOUD_VIDEO_API_IP, accepts any arguments and adds
 * no parameters of its own.
 */
package com.youku.pgc.cloudapi.video;

import com.youku.pgc.cloudapi.base.BaseReq;
import com.youku.pgc.cloudapi.base.Config;

import java.util.Map;

public class CloudVideoBaseReqs extends BaseReq{

	@Override
	public String getIpPreFix() {
		return Config.CLOUD_VIDEO_API_IP;
	}

	@Override
	protected boolean checkArgs() {
		return true;
	}

	@Override
	protected void toMap(Map<String, String> map) {
	}
}
