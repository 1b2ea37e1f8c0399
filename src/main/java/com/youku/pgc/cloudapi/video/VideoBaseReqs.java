/*
 * Base for video-API requests: targets Config.VIDEO_API_IP, turns isUseSafeApi off, accepts any
 * arguments and adds no parameters of its own.
 */
package com.youku.pgc.cloudapi.video;

import com.youku.pgc.cloudapi.base.BaseReq;
import com.youku.pgc.cloudapi.base.Config;

import java.util.Map;

public class VideoBaseReqs extends BaseReq{

	@Override
	public String getIpPreFix() {
		return Config.VIDEO_API_IP;
	}

	@Override
	public boolean isUseSafeApi() {
		return false;
	}

	@Override
	protected boolean checkArgs() {
		return true;
	}

	@Override
	protected void toMap(Map<String, String> map) {
	}
}
