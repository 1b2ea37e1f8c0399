/*
 * Turns an upgrade record into notification fields for display: an id, a title and a formatted
 * time, with the record itself kept in rawObj.
 */
package com.youku.pgc.qssk.domain;

import com.youku.framework.utils.TimeUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.base.BaseRespObj;
import com.youku.pgc.cloudapi.upgrade.UpgradeResps;
import com.youku.pgc.qssk.Application;

public class NotificationInfo {
	public String noId = "";
	public String noTitle = "";
	public String noTime = "";
	public BaseRespObj rawObj = null;

	/**
	 * A null record leaves all three strings empty and rawObj null. create_time is multiplied by
	 * 1000, so 1,500,000,000 seconds becomes 1,500,000,000,000 ms before formatting.
	 */
	public NotificationInfo(UpgradeResps.Latest app) {
		if (null != app) {
			noId = app.getObjectId();
			noTitle = Application.getInstance().getResources()
					.getString(R.string.app_name) + app.version_name + "主要更新";
			noTime = TimeUtils.formatCreateTime(app.create_time * 1000L);
		}
		rawObj = app;
	}
}
