/*
 * Uploads locally stored counters while on Wi-Fi. For each database record whose value exceeds its
 * sent value, it builds a JSON object holding the difference, a timestamp in seconds and the user
 * id. It records the new sent value as each item is added, before the request is made. All items
 * go out together in one StatisPush request.
 */
package com.youku.pgc.utils;

import com.youku.framework.db.StatisDatabaseHelper;
import com.youku.framework.db.StatisDto;
import com.youku.framework.utils.NetWorkUtils;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.hlog.HLogReqs;
import com.youku.pgc.qssk.user.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisUtils {

	private static String namespace;
	private static String category;

	public static void sendStatisLog() {
		if (isWifi()) {
			String dataInfo = getHlogDatainfo();
			// "[]" means nothing to send
			if (dataInfo.length() > 2) {
				HLogReqs.StatisPush statisPush = new HLogReqs.StatisPush();
				statisPush.setData_info(dataInfo);
				CloudApi.sendReq(statisPush, new BaseListener() {});
			}
		}
	}
	
	public static void sendSplashLog() {
		if (isWifi()) {

		}
	}

	private static boolean isWifi() {
		boolean wifi = false;
		if (NetWorkUtils.isWifi()) {
			wifi = true;
		}
		return wifi;
	}

	private static String getHlogDatainfo() {
		// The sent value is written back inside this loop, so the database already treats each
		// item as sent before sendStatisLog issues the request.
		ArrayList<StatisDto> statisDtoList = (ArrayList<StatisDto>) StatisDatabaseHelper.getAll();
		JSONArray dataInfoArray = new JSONArray();
		for (StatisDto dto : statisDtoList) {
			if (isSend(dto)) {
				namespace = dto.getNamespace();
				category = dto.getCategory();
				try {
					JSONObject dataInfo = new JSONObject();
					String item = dto.getItem();
					// isSend has already parsed both strings, so these calls succeed; for example,
					// value "12" with sent value "5" puts 7 under the item key.
					int value = Integer.parseInt(dto.getValue());
					int sendValue = Integer.parseInt(dto.getSended_value());
					int summissVal = value - sendValue;
					dataInfo.put(item, summissVal);
					dataInfo.put("push_timestamp", String.valueOf((System.currentTimeMillis() / 1000)));
					dataInfo.put("uid", User.getUserId());
					StatisDatabaseHelper.updateSendValue(namespace, category,
							item, String.valueOf(value));
					dataInfoArray.put(dataInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
		return dataInfoArray.toString();
	}

	/**
	 * True only when both fields parse as integers and value exceeds the sent value; a malformed
	 * number is logged and the record is skipped.
	 */
	private static boolean isSend(StatisDto dto) {
		boolean isSend = false;
		try {
			int value = Integer.parseInt(dto.getValue());
			int sendValue = Integer.parseInt(dto.getSended_value());
			int summissVal = value - sendValue;

			if (summissVal > 0) {
				isSend = true;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return isSend;
	}

}
