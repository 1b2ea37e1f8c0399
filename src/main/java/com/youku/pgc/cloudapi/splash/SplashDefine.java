/*
 * Models the splash-screen resources delivered by the server and turns one of them into
 * navigation. Resource parses and serialises each item, mapping numeric status and type codes
 * through the two enums. It decides whether the item should be shown from its md5, expiry and
 * status. The resource type picks the destination: a subject home opened by numeric id, a content
 * detail, a user home built from a uid, or an external link viewed through a browser intent.
 * jumpDetail starts that screen at once, while getIntent only builds the intent, and both need an
 * Activity context.
 */
package com.youku.pgc.cloudapi.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.TextUtils;

import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.Log;
import com.youku.pgc.cloudapi.base.BaseRespObj;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.qssk.activity.ContentDetailActivity;
import com.youku.pgc.qssk.activity.UserHomeActivity;
import com.youku.pgc.qssk.chat.SubjectHomeActivity;

import org.json.JSONObject;

public class SplashDefine {

	public enum EStatus {
		DRAFT(1, "草稿"), PUBLISHED(2, "发布"), OFFLINE(3, "下线"), DELETED(4, "删除");
		public int type;
		public String desc;

		EStatus(int type, String desc) {
			this.type = type;
			this.desc = desc;
		}

		/**
		 * Unknown codes, including 0 from a missing field, fall back to DRAFT, which isNeedShow
		 * treats as not shown.
		 */
		public static EStatus toEnum(int type) {
			for (int i = 0; i < EStatus.values().length; i++) {
				if (EStatus.values()[i].type == type) {
					return EStatus.values()[i];
				}
			}
			return DRAFT;
		}
	};

	public static class ResourceDisplayCache extends BaseRespObj {
		/**
		 * Holds a last id and time as a small two-field JSON record, with both values defaulting
		 * to 0 when absent.
		 */
		public long last_id;
		public long last_time;

		@Override
		public JSONObject toJSON() {
			JSONObject ret = new JSONObject();
			try {
				ret.put("last_id", last_id);
				ret.put("last_time", last_time);
			} catch (Exception e) {
			}
			return ret;
		}

		@Override
		public ResourceDisplayCache parseJSON(JSONObject obj) {
			last_id = JSONUtils.getLong(obj, "last_id", 0);
			last_time = JSONUtils.getLong(obj, "last_time", 0);
			return this;
		}
	}

	public enum EResourceType {
		/**
		 * Codes 1 to 3 are screens inside the app and 1001 is an external link. Only
		 * INNER_SUBJECT_HOME has needLogin set, and openDirectly is false for every constant.
		 */
		UNKNOWN(0, false, ""), INNER_SUBJECT_HOME(1, true, ""), INNER_MESSAGE(
				2, false, ""), INNER_USER(3, false, ""), OUTER_LINK(1001,
				false, false, "");
		public int value;
		public boolean needLogin;
		public boolean openDirectly;
		public String desc;

		EResourceType(int value, boolean needLogin, String desc) {
			// The three-argument form leaves openDirectly false.
			this(value, needLogin, false, desc);
		}

		EResourceType(int value, boolean needLogin, boolean openDirectly,
				String desc) {
			this.value = value;
			this.needLogin = needLogin;
			this.openDirectly = openDirectly;
			this.desc = desc;
		}

		public static EResourceType toEnum(int value) {
			for (int i = 0; i < EResourceType.values().length; i++) {
				if (EResourceType.values()[i].value == value) {
					return EResourceType.values()[i];
				}
			}
			// Unmatched values map to UNKNOWN, which both jump methods handle by doing nothing.
			return UNKNOWN;
		}

	};

	public static class Resource extends BaseRespObj {
		public long id; // id
		public String uri; // 资源URL
		public String md5; // 文件md5
		public EResourceType type; // 点击对应的跳转页面类型
		public long expire; // 过期时间
		public EStatus status;
		public int weight; // 权重
		public long ctime; // 创建时间
		public String creator; // 创建人
		public String ip; // 创建人IP
		public String content; // 页面参数
		public int delay; // 显示后暂停x ms才允许跳转

		@Override
		public Resource parseJSON(JSONObject obj) {
			super.parseJSON(obj);
			id = JSONUtils.getLong(obj, "id", 0);
			uri = JSONUtils.getString(obj, "uri", "");
			md5 = JSONUtils.getString(obj, "md5", "");
			// A missing type reads as 0 and becomes UNKNOWN. A missing status reads as 0 and
			// becomes DRAFT, so an incomplete record is never shown.
			type = EResourceType.toEnum(JSONUtils.getInt(obj, "type", 0));
			expire = JSONUtils.getLong(obj, "expire", 0);
			status = EStatus.toEnum(JSONUtils.getInt(obj, "status", 0));
			weight = JSONUtils.getInt(obj, "weight", 0);
			ctime = JSONUtils.getLong(obj, "ctime", 0);
			creator = JSONUtils.getString(obj, "creator", "");
			ip = JSONUtils.getString(obj, "ip", "");
			content = JSONUtils.getString(obj, "content", "");
			// A missing delay defaults to 2000 ms, unlike the other numeric fields, which default
			// to 0.
			delay = JSONUtils.getInt(obj, "delay", 2000);
			return this;
		}

		@Override
		public JSONObject toJSON() {
			JSONObject res = new JSONObject();
			try {
				res.put("id", id);
				res.put("uri", uri);
				res.put("md5", md5);
				res.put("type", null == type ? EResourceType.UNKNOWN : type.value);
				res.put("expire", expire);
				res.put("status", status.type);
				res.put("weight", weight);
				res.put("ctime", ctime);
				res.put("creator", creator);
				res.put("ip", ip);
				res.put("content", content);
				res.put("delay", delay);
			} catch (Exception ee) {
			}
			return res;
		}

		@Override
		public boolean isNeedShow() {
			// expire is compared with the current time in milliseconds after being multiplied by
			// 1000. For example, expire 1000 stays shown only while the clock reads below
			// 1,000,000 ms. An empty md5 or any status other than PUBLISHED hides the resource.
			return !TextUtils.isEmpty(md5) && expire * 1000 > System.currentTimeMillis()
					&& EStatus.PUBLISHED.equals(status);
		}
	}
	
	public static void jumpDetail(Context context, Resource subTopicInfo) {
		// A non-Activity context or a null resource is ignored, because the subject and user
		// branches cast the context to Activity.
		if (!(context instanceof Activity) || subTopicInfo == null) {
			return;
		}
		try {
			long pgcId = 0;
			CommunityDefine.UserBaseInfo userInfo = null;
			switch (subTopicInfo.type) {
			case INNER_SUBJECT_HOME: 
				// Here content must hold the numeric subject id. A non-numeric value throws
				// NumberFormatException, which the catch below logs, so nothing opens.
				pgcId = Long.parseLong(subTopicInfo.content);				
				SubjectHomeActivity.startMe((Activity) context, pgcId, true);
				break;
			case INNER_MESSAGE:
				ContentDetailActivity.openActivity(context, subTopicInfo.content);
				break;
			case INNER_USER:
				userInfo = new CommunityDefine.UserBaseInfo();
				// content is wrapped as the uid of a one-field JSON string, so 42 becomes
				// {"uid":"42"}, and that string is parsed into the user record passed to the user
				// home.
				userInfo.parseJSON(JSONUtils.parseJSONObjct(String.format("{\"uid\":\"%s\"}", subTopicInfo.content), new JSONObject()));
				UserHomeActivity.startMe((Activity) context, userInfo);
				break;
			case OUTER_LINK:
				Uri uri = Uri.parse(subTopicInfo.content);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
				context.startActivity(intent);
				break;
			case UNKNOWN:
				break;
			}
		} catch (Exception e) {
			// Any failure in a branch, such as a bad id or no activity able to handle the intent,
			// is only logged, and the caller gets no signal.
			Log.e(SplashDefine.class.getSimpleName(), e.getLocalizedMessage());
		}
	}
	
	/**
	 * Mirrors jumpDetail branch for branch but returns the intent without starting it. It returns
	 * null for a non-Activity context, a null resource, the UNKNOWN type, or any exception.
	 */
	public static Intent getIntent(Context context, Resource subTopicInfo) {
		if (!(context instanceof Activity) || subTopicInfo == null) {
			return null;
		}
		Intent intent = null;
		try {
			long pgcId = 0;
			CommunityDefine.UserBaseInfo userInfo = null;
			switch (subTopicInfo.type) {
			case INNER_SUBJECT_HOME:
				pgcId = Long.parseLong(subTopicInfo.content);
				intent = SubjectHomeActivity.makeIntent((Activity) context,
						pgcId, true);
				break;
			case INNER_MESSAGE:
				intent = ContentDetailActivity.getIntent(context, subTopicInfo.content);
				break;
			case INNER_USER:
				userInfo = new CommunityDefine.UserBaseInfo();
				userInfo.parseJSON(JSONUtils.parseJSONObjct(String.format(
						"{\"uid\":\"%s\"}", subTopicInfo.content),
						new JSONObject()));
				intent = UserHomeActivity.makeIntent((Activity) context, userInfo);
				break;
			case OUTER_LINK:
				Uri uri = Uri.parse(subTopicInfo.content);
				intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.putExtra(Browser.EXTRA_APPLICATION_ID,
						context.getPackageName());
				break;
			case UNKNOWN:
				break;
			}
		} catch (Exception e) {
			Log.e(SplashDefine.class.getSimpleName(), e.getLocalizedMessage());
		}		
		return intent;
	}

}
