/*
 * Defines the table and column names, attribute-key enums and SQL text for a local database of
 * per-user key/value data. The data sits in two tables, each keyed by user id plus attribute name.
 * The enums supply the attr_name strings used as the second key, and EUserInfoAttr also keeps a
 * reverse lookup from a stored name back to its constant. The REPLACE INTO statements rely on the
 * composite primary key to overwrite an existing row. The SELECT builders take user id and
 * attribute name as bound parameters, in that order.
 */
package com.youku.pgc.qssk.database;

import com.youku.pgc.cloudapi.base.Config;

import java.util.HashMap;

public class UserDatabaseStatement {
	
	static final String _ID			= "_id";
	static final String USER_ID		= "user_id";
	static final String APP	= "_app_";
	static final String ATTR_VALUE	= "attr_value";
	/**
	 * Rows with this column set to 1 are the ones returned by the changed-info queries.
	 */
	static final String SYNC_TO_SERVER	= "sync";

	static final String ATTR_NAME	= "attr_name";
	
	static final String NAME_TABLE_USER_INFO = "info";
	static final String NAME_TABLE_USER_SETTING = "setting";
	
	/**
	 * 用户设置项枚举
	 *
	 */
	public static enum ESetting {
		IGNORE_VERSION_CODE("ignore_version_code", "用户忽略的升级最新版本号"),
		DEFAULT_VIDEO_QUALITY("default_video_quality", "用户默认视频清晰度"),
		NOWIFI_PLAY_FLAG("no_wifi_play_flag", "仅wifi情况下播放视频"),
		NEW_MSG_NOTICE_DISABLE("new_msg_notice_enable", "新消息提醒"),
		ACCEPT_STRANGER_MSG_DISABLE("accept_stranger_msg_enable", "授受陌生人笃信"),
		AUTO_PLAY_VIDEO_ENABLE("auto_play_video_enable", "打开详情页自动播放"),
		LAST_CHECK_IN_POP_TIME("check_in_time", "用户弹出签到对话框时间"),
		NEXT_UPDATE_NOTICE_TIME("next_update_notice_time", "下次更新提示时间"),
		;
		
		/**
		 * This is the attr_name key written to the setting table, and desc is descriptive text.
		 */
		public final String name;
		public final String desc;
		
		private ESetting(String name, String desc) {
			this.name = name;
			this.desc = desc;
		}
	}
	
	/**
	 * Keys for the info table; each constant registers its name in mNameMap while it is being
	 * constructed, so getByName can resolve names as soon as the enum class is initialised.
	 */
	public static enum EUserInfoAttr {
		UNKNOWN("","未知字段"),
		AVATAR_URL("avatar_url", "用户头像"),
		BACKGROUND_URL("background", "用户主页背景"),
		USER_NAME("user_name", "用户昵称"),
		GENDER("gender", "用户性别"),
		SIGNATURE("signature", "用户签名"),
		USER_MOBILE("user_mobile", "用户手机号"),
		AREA("area", "用户所在地区"),
		CITY("city", "用户所在城市"),
		CERTIFICATION("certify", "认证级别"),
		MESSAGE_PO("msg_po", "最后一条信息"),
		COMMENT_PO("comment_po", "最后一条评论信息"),
		/**
		 * The key embeds Config.APP_ID, so splash rows are stored separately for each app id.
		 */
		SPLASH_INFO("splash_"+Config.APP_ID, "splash信息"),
		SPLASH_INFO_EX("splashex_"+Config.APP_ID, "splashex信息"),
		LAST_SEND_CRASH_LOG("last_send_crash_log", "最近上传crash_log时间"),
		VERSION_CODE("version_code","版本信息"),
		;
		
		public final String name;
		public final String desc;
		
		private EUserInfoAttr(String name, String desc) {
			this.name = name;
			this.desc = desc;
			// put() runs inside the constructor, before any static field declared after the
			// constants is initialised; mNameMap therefore must have no initializer, since one
			// would replace the map after all constants had been added.
			put();
		}
		
		private void put() {
			if(mNameMap == null) {
				mNameMap = new HashMap<String, EUserInfoAttr>();
			}
			// A later constant with the same name would replace an earlier one in the map.
			mNameMap.put(name, this);
		}
		private static HashMap<String, EUserInfoAttr> mNameMap;
		/**
		 * Never returns null: a null name or any name not registered by a constant gives UNKNOWN.
		 */
		public static EUserInfoAttr getByName(String name) {
			if(name == null) {
				return UNKNOWN;
			} else {
				return mNameMap.containsKey(name)? 
						mNameMap.get(name) : UNKNOWN;
			}
		}
	}
	
	static final String sql_create_table_user_info =
		" CREATE TABLE IF NOT EXISTS " + 
		NAME_TABLE_USER_INFO + " ( " +
		USER_ID + " VARCHAR, " +
		ATTR_NAME + " VARCHAR, " +
		ATTR_VALUE + " VARCHAR, " +
		SYNC_TO_SERVER + " SMALLINT, " +
		"PRIMARY KEY(" + USER_ID + "," + ATTR_NAME + ")" +		
		" )";

	static final String sql_create_table_user_setting =
		" CREATE TABLE IF NOT EXISTS " + 
		NAME_TABLE_USER_SETTING + " ( " +
		USER_ID + " VARCHAR, " +
		ATTR_NAME + " VARCHAR, " +
		ATTR_VALUE + " VARCHAR," +
		"PRIMARY KEY(" + USER_ID + "," + ATTR_NAME + ")" +		
		" )";
	
	/**
	 * Bind order is user id, attribute name, value, then the sync flag.
	 */
	static final String sql_update_userinfo = 
		"REPLACE INTO " + 
		NAME_TABLE_USER_INFO + 		
		" ( " +
		USER_ID + " , " +
		ATTR_NAME + " , " +
		ATTR_VALUE + " , " +
		SYNC_TO_SERVER +
		" ) " +
		" VALUES ( ? , ? , ?, ?) ";
	
	static final String sql_upsert_setting =
		"REPLACE INTO " + 
		NAME_TABLE_USER_SETTING + 		
		" ( " +
		USER_ID + " , " +
		ATTR_NAME + " , " +
		ATTR_VALUE + 
		" ) " +
		" VALUES ( ? , ? , ?) ";
	
	static final String sql_update_sync = 
		"REPLACE INTO " + 
		NAME_TABLE_USER_INFO + 		
		" ( " +
		SYNC_TO_SERVER +
		" ) " +
		" VALUES ( ? ) ";
	
	/**
	 * Binds user id and then attribute name; the primary key limits the result to at most one row.
	 */
	static String getUserInfoSql(){
		return "SELECT " 
				+ ATTR_VALUE
				+ " FROM " 
				+ NAME_TABLE_USER_INFO 
				+ " WHERE "
				+ " ( " +
				  USER_ID + " = ? AND " +
				  ATTR_NAME + " = ?  " +
				")";
	}
	
	/**
	 * Returns name/value pairs of every row for the bound user whose sync flag is 1.
	 */
	static String getChangedUserInfosSql(){
		return "SELECT " 
				+ ATTR_NAME + "," + ATTR_VALUE
				+ " FROM " 
				+ NAME_TABLE_USER_INFO 
				+ " WHERE "
				+ " ( " +
				  USER_ID + " = ? AND " +
				  SYNC_TO_SERVER + " = 1  " +
				")";
	}
	
	static String getUserChangeInfo(){
		return "SELECT " + ATTR_VALUE + " FROM " + NAME_TABLE_USER_INFO 
				+ " WHERE " + " ( " +
				  USER_ID + " = ? AND " +
				  SYNC_TO_SERVER + " = 1  " +
				")";
	}
	
	static String getSetting(){
		return "SELECT " 
				+ ATTR_VALUE
				+ " FROM " 
				+ NAME_TABLE_USER_SETTING 
				+ " WHERE "
				+ " ( " +
				  USER_ID + " = ? AND " +
				  ATTR_NAME + " = ?  " +
				")";
	}
}
