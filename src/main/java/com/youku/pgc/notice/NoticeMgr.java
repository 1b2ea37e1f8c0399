package com.youku.pgc.notice;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.cache.CacheMgr;
import com.youku.pgc.cache.ECacheList;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeMgr {
	private static String TAG = "NoticeMgr";
	private static JSONObject json;
	private static Context context;
	private static Map<String, NoticeData> map = new HashMap<String, NoticeData>();
	private static long appStartTime = 0;
	private static boolean appStartLateLy;
	
	public static void init(Context tContext){
		context = tContext;
		Utils.init(context);
		load();
		OrderNotice.start();
		NoticeBroadRecvr.start(context);
		resetStartTime();
	}
	
	public static void resetStartTime(){
		appStartTime = System.currentTimeMillis();
	}
	
	public static NoticeData noticeBindTextView(ENoticeType type, String tag, TextView textView){
		NoticeData noticeData;
		NoticeData root =  null;
		NoticeData parent = null;
		String k = getKey(type, tag);
		noticeData = map.get(k);
		if(noticeData == null){
			if(type.root != null && type.parent != null){
				root = map.get(type.root.key);
				if(root == null){
					root = noticeBindTextView(type.root, null, null);
				}
				parent = map.get(type.parent.key);
				if(parent == null){
					parent = noticeBindTextView(type.parent, null, null);
				}
			}
			noticeData = new NoticeData(root, parent, type.isShowNum);
			noticeData.key = k;
			map.put(k, noticeData);
			noticeData.setNum(JSONUtils.getInt(json, k, 0), false);
		}
		if(textView != null )
			noticeData.setTextView(textView);
		return noticeData;
	}

	public static int incrNoticeNum(ENoticeType type, String tag, int num){
		String k = getKey(type, tag);
		NoticeData noticeData = map.get(k);
		if(noticeData == null){
			noticeData = noticeBindTextView(type, tag, null);
		}
		int count = noticeData.incrNum(num);
		saveAll();
		return count;
	}
	
	public static void setNoticeNum(ENoticeType type, String tag, int num){
		String k = getKey(type, tag);
		NoticeData noticeData = map.get(k);
		if(noticeData == null){
			noticeData = noticeBindTextView(type, tag, null);
		}
		noticeData.setNum(num, true);
		
		if(num <= 0){
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(tag,type.ordinal());
		}
		saveAll();
	}
	
	public static int getNoticeNum(ENoticeType type,String tag){
		NoticeData noticeData = noticeBindTextView(type, tag, null);
		return ((noticeData == null) ? 0 : noticeData.num);
	}
	
	public static String getKey(ENoticeType type, String tag){
		return ((tag != null) ? (type.key + tag) : (type.key));
	}

	public static void save(final NoticeData data, int num){
		if(data == null)
			return;
		final JSONObject _json = CacheMgr.get(ECacheList.NOTICE_NUM, JSONObject.class);
		if(_json == null)
			return;
		try {
			if(num <= 0){
				_json.remove(data.key);
			}
			else{
				_json.put(data.key, num);
			}

			if(data.root != null){
				if(data.root.num <= 0){
					_json.remove(data.root.key);
				}
				else{
					_json.put(data.root.key, data.root.num);
				}
			}

			CacheMgr.put(ECacheList.NOTICE_NUM, _json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public static void load(){
		json = CacheMgr.get(ECacheList.NOTICE_NUM, JSONObject.class);
		if(json == null){
			json = new JSONObject();
			CacheMgr.put(ECacheList.NOTICE_NUM, json);
		}
	}

	public static void clearAll(){
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();

		// clearing the top-level entries clears their children as well
		Iterator<Entry<String,NoticeData>> iterator=map.entrySet().iterator();
		while(iterator.hasNext()){
			Entry<String,NoticeData> entry = iterator.next();
			if(entry.getValue().root == null){
				entry.getValue().clear();
			}
		}
		saveAll();
	}

	protected static void saveAll(){
		final JSONObject _json = CacheMgr.get(ECacheList.NOTICE_NUM, JSONObject.class);
		if(_json == null)
			return;
		int num = 0;
		NoticeData data;
		try {
			Iterator<Entry<String, NoticeData>> it = map.entrySet().iterator();
			while (it.hasNext()) {
				Entry<String, NoticeData> entry = it.next();
				data = entry.getValue();
				num = data.num;
				if(num <= 0){
					_json.remove(data.key);
				}
				else{
					_json.put(data.key, num);
				}
			}
			CacheMgr.put(ECacheList.NOTICE_NUM, _json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static boolean isAppStartLateLy(){
		return System.currentTimeMillis() - appStartTime < 2000;
	}
}
