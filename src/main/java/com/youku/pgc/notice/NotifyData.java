package com.youku.pgc.notice;

import com.youku.framework.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyData{	
	public String tickerText = "消息提示";
	public String title;
	public String text;
	public String action;
	public ENoticeType type;
	public String notifyTag;
	public Integer number;//消息条数
	
	public NotifyData parseJson(JSONObject json){
		if(json != null){
			type = ENoticeType.values()[JSONUtils.getInt(json, "type", ENoticeType.ENOTICE_NONE.ordinal())];
			notifyTag = JSONUtils.getString(json, "notifyTag", null);
		}
		return this;
	}
	
	@Override
	public String toString(){
		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			json.put("notifyTag", notifyTag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json.toString();
	}
};
