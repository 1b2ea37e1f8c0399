/*
 * Holds the SQL text for a local SQLite store of user data: names of the users, user_token and
 * json_cache tables and their columns, the statements that create them, and the parameterized
 * queries run against them. Each string is built once by joining the column constants, so renaming
 * a constant changes the schema and every query that uses it together. Nothing here executes SQL.
 * A caller must run the table statements before the queries, and sql_create_table_user_token
 * before sql_create_uniq_index_user_token, since an index cannot be built on a missing table. Each
 * CREATE uses IF NOT EXISTS, so re-running it on an existing database leaves the old table
 * unchanged, including lacking any column added here later.
 */
package com.youku.pgc.qssk.user;

final class UserDatabaseStatement {

	static final String NAME_TABLE_USERS = "users";
	/**
	 * The type column of this table is declared UNIQUE, so it keeps at most one token per type no
	 * matter which user_id a row carries.
	 */
	static final String NAME_TABLE_USER_TOKEN = "user_token";
	/**
	 * Cached JSON keyed by URL; a row whose json_user_id is NULL is shared, while a row with a
	 * value belongs to that one user.
	 */
	static final String NAME_TABLE_JSON_CACHE = "json_cache";

	/**
	 * Booleans are stored as INTEGER 1 or 0, and these values are also written into the users
	 * table as column defaults.
	 */
	static final int DB_TRUE = 1;
	static final int DB_FALSE = 0;

	static final int GENDER_MALE = 1;

	final static String _ID = "_id";

	/**
	 * Declared UNIQUE in users, so a second insert with the same id fails with a constraint error;
	 * in user_token the same column is not unique.
	 */
	final static String USER_ID = "user_id";
	final static String USER_NAME = "user_name";
	final static String LOGIN_ACCOUNT = "login_account";
	final static String LOGIN_HASH = "login_hash";
	final static String COOKIE = "cookie";
	final static String COOKIE_SESSION_ID = "cookie_session_id";
	final static String USER_ACCESS_TOKEN = "user_access_token";
	final static String USER_EXPIRES_IN = "user_expires_in";
	final static String USER_REFRESH_TOKEN = "user_refresh_token";
	final static String WEB_TOKEN = "web_token";

	final static String JSON_USER_ID = "json_user_id";
	final static String JSON_URL = "json_url";
	final static String JSON_CACHE_TIME = "json_cache_time";
	final static String JSON_CACHE_STRING = "json_cache_string";

	final static String TOKEN_TYPE = "type";
	final static String TOKEN = "token";
	final static String TOKEN_STATUS = "status";

	final static String SIGNATURE = "signature";
	final static String AVATAR_URL = "avatar_url";
	final static String VIDEO_COUNT = "video_count";
	final static String DYNAMIC_COUNT = "dynamic_count";
	final static String LIKES_COUNT = "likes_count";
	final static String FANS_COUNT = "fans_count";
	final static String ATTENTION_COUNT = "attention_count";
	final static String GENDER = "gender";
	final static String AREA = "area";
	final static String CITY = "city";
	final static String BG_URL = "bg_url";
	final static String USER_MOBILE = "user_mobile";
	final static String IS_SINA_BIND = "is_sina_bind";
	final static String IS_SINA_UPLOAD_SHARE_OPEN = "is_sina_upload_share_open";
	final static String IS_SINA_COMMENT_SHARE_OPEN = "is_sina_comment_share_open";
	final static String IS_SINA_RETWEET_SHARE_OPEN = "is_sina_retweet_share_open";
	final static String SINA_ID = "sina_id";
	final static String SINA_EXPIRED = "sina_expired";
	final static String IS_QQ_BIND = "is_qq_bind";
	final static String IS_QQ_UPLOAD_SHARE_OPEN = "is_qq_upload_share_open";
	final static String IS_QQ_COMMENT_SHARE_OPEN = "is_qq_comment_share_open";
	final static String IS_QQ_RETWEET_SHARE_OPEN = "is_qq_retweet_share_open";
	final static String QQ_EXPIRED = "qq_expired";
	final static String IS_TENCENTWEIBO_BIND = "is_tencentweibo_bind";
	final static String IS_TENCENTWEIBO_UPLOAD_SHARE_OPEN = "is_tencentweibo_upload_share_open";
	final static String IS_TENCENTWEIBO_COMMENT_SHARE_OPEN = "is_tencentweibo_comment_share_open";
	final static String IS_TENCENTWEIBO_RETWEET_SHARE_OPEN = "is_tencentweibo_retweet_share_open";
	final static String TENCENTWEIBO_EXPIRED = "tencentweibo_expired";
	final static String IS_RENREN_BIND = "is_renren_bind";
	final static String IS_RENREN_UPLOAD_SHARE_OPEN = "is_renren_upload_share_open";
	final static String IS_RENREN_COMMENT_SHARE_OPEN = "is_renren_comment_share_open";
	final static String IS_RENREN_RETWEET_SHARE_OPEN = "is_renren_retweet_share_open";
	final static String RENREN_EXPIRED = "renren_expired";
	final static String IS_KAIXIN_BIND = "is_kaixin_bind";
	final static String IS_KAIXIN_UPLOAD_SHARE_OPEN = "is_kaixin_upload_share_open";
	final static String IS_KAIXIN_COMMENT_SHARE_OPEN = "is_kaixin_comment_share_open";
	final static String IS_KAIXIN_RETWEET_SHARE_OPEN = "is_kaixin_retweet_share_open";
	final static String KAIXIN_EXPIRED = "kaixin_expired";
	final static String IS_TUDOU_BIND = "is_tudou_bind";
	final static String IS_TUDOU_UPLOAD_SHARE_OPEN = "is_tudou_upload_share_open";
	final static String IS_TUDOU_COMMENT_SHARE_OPEN = "is_tudou_comment_share_open";
	final static String IS_TUDOU_RETWEET_SHARE_OPEN = "is_tudou_retweet_share_open";
	final static String TUDOU_EXPIRED = "tudou_expired";
	final static String USER_GROUP = "user_group";

	final static String IS_FAST_LOGIN = "is_fast_login";
	final static String USER_CREATE_TIME = "user_create_time";

	final static String INDEX_USER_TOKEN = "uni_idx_user_token";

	/**
	 * 创建 用户json String cache表
	 */
	final static String sql_create_table_json_cache = " CREATE TABLE IF NOT EXISTS "
			+ NAME_TABLE_JSON_CACHE + " ( "
			+ _ID	+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ JSON_USER_ID	+ " VARCHAR, " + JSON_URL + " VARCHAR, "
			+ JSON_CACHE_TIME + " INTEGER, " + JSON_CACHE_STRING
			+ " VARCHAR" + " )";
	/**
	 * 创建 用户token表
	 */
	final static String sql_create_table_user_token = " CREATE TABLE IF NOT EXISTS "
			+ NAME_TABLE_USER_TOKEN
			+ " ( "
			+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
			+ USER_ID + " VARCHAR, "
			+ TOKEN + " VARCHAR, "
			+ TOKEN_TYPE + " INTEGER UNIQUE, "
			+ TOKEN_STATUS + " INTEGER"
			+ " )";

	/**
	 * Enforces the same one-row-per-type rule as the UNIQUE column; REPLACE INTO depends on this
	 * uniqueness to overwrite a row instead of adding one.
	 */
	final static String sql_create_uniq_index_user_token = "CREATE UNIQUE INDEX IF NOT EXISTS "
			+ INDEX_USER_TOKEN + " ON " + NAME_TABLE_USER_TOKEN + " ( "
			+ TOKEN_TYPE + " )";

	
	/**
	 * 创建 用户表
	 */
	final static String sql_create_table_users = " CREATE TABLE IF NOT EXISTS "
			+ NAME_TABLE_USERS + " ( "
			+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ USER_ID + " VARCHAR UNIQUE, "
			+ USER_NAME	+ " VARCHAR, "
			+ LOGIN_ACCOUNT + " VARCHAR, " 
			+ LOGIN_HASH + " VARCHAR, "
			+ COOKIE + " VARCHAR, "
			+ COOKIE_SESSION_ID + " VARCHAR, " 
			+ USER_ACCESS_TOKEN + " VARCHAR, "
			+ USER_EXPIRES_IN + " VARCHAR, " 
			+ USER_REFRESH_TOKEN + " VARCHAR, "
			+ WEB_TOKEN + " VARCHAR, "
			+ SIGNATURE + " VARCHAR, "
			+ AVATAR_URL + " VARCHAR, " 
			+ VIDEO_COUNT + " INTEGER, "
			+ DYNAMIC_COUNT + " INTEGER, " 
			+ LIKES_COUNT + " INTEGER, " 
			+ FANS_COUNT + " INTEGER, "
			+ ATTENTION_COUNT + " INTEGER, "
			+ GENDER + " INTEGER DEFAULT " + GENDER_MALE + " , " 
			+ AREA + " INTEGER, " 
			+ CITY + " VARCHAR, " 
			+ BG_URL + " VARCHAR, "
			+ USER_MOBILE + " VARCHAR, "
			+ IS_SINA_BIND + " INTEGER, "
			+ IS_SINA_UPLOAD_SHARE_OPEN + " INTEGER DEFAULT " + DB_TRUE + " , " 
			+ IS_SINA_COMMENT_SHARE_OPEN + " INTEGER DEFAULT " + DB_TRUE + " , " 
			+ IS_SINA_RETWEET_SHARE_OPEN + " INTEGER DEFAULT " + DB_TRUE + " , " 
			+ SINA_ID + " VARCHAR, "
			+ SINA_EXPIRED + " INTEGER, "
			+ IS_QQ_BIND + " INTEGER, "
			+ IS_QQ_UPLOAD_SHARE_OPEN + " INTEGER DEFAULT " + DB_TRUE + " , " 
			+ IS_QQ_COMMENT_SHARE_OPEN + " INTEGER DEFAULT " + DB_TRUE + " , " 
			+ IS_QQ_RETWEET_SHARE_OPEN + " INTEGER DEFAULT " + DB_TRUE + " , " 
			+ QQ_EXPIRED + " INTEGER, "
			+ IS_TENCENTWEIBO_BIND + " INTEGER, "
			+ IS_TENCENTWEIBO_UPLOAD_SHARE_OPEN + " INTEGER DEFAULT " + DB_TRUE + " , " 
			+ IS_TENCENTWEIBO_COMMENT_SHARE_OPEN + " INTEGER DEFAULT " + DB_TRUE + " , " 
			+ IS_TENCENTWEIBO_RETWEET_SHARE_OPEN + " INTEGER DEFAULT " + DB_TRUE + " , " 
			+ TENCENTWEIBO_EXPIRED + " INTEGER, "
			+ IS_RENREN_BIND + " INTEGER, "
			+ IS_RENREN_UPLOAD_SHARE_OPEN + " INTEGER DEFAULT " + DB_TRUE + " , " 
			+ IS_RENREN_COMMENT_SHARE_OPEN + " INTEGER DEFAULT " + DB_TRUE + " , " 
			+ IS_RENREN_RETWEET_SHARE_OPEN + " INTEGER DEFAULT " + DB_TRUE + " , " 
			+ RENREN_EXPIRED + " INTEGER, "
			+ IS_KAIXIN_BIND + " INTEGER, "
			+ IS_KAIXIN_UPLOAD_SHARE_OPEN + " INTEGER DEFAULT " + DB_TRUE + " , " 
			+ IS_KAIXIN_COMMENT_SHARE_OPEN + " INTEGER DEFAULT " + DB_TRUE + " , " 
			+ IS_KAIXIN_RETWEET_SHARE_OPEN + " INTEGER DEFAULT " + DB_TRUE + " , " 
			+ KAIXIN_EXPIRED + " INTEGER, "
			+ IS_TUDOU_BIND + " INTEGER, "
			+ IS_TUDOU_UPLOAD_SHARE_OPEN + " INTEGER DEFAULT " + DB_TRUE + " , " 
			+ IS_TUDOU_COMMENT_SHARE_OPEN + " INTEGER DEFAULT " + DB_TRUE + " , " 
			+ IS_TUDOU_RETWEET_SHARE_OPEN + " INTEGER DEFAULT " + DB_TRUE + " , " 
			+ TUDOU_EXPIRED + " INTEGER, "
			+ USER_GROUP + " VARCHAR, "
			+ IS_FAST_LOGIN + " INTEGER DEFAULT " + DB_FALSE + " , "
			+ USER_CREATE_TIME + " LONG )";

	
	final static String sql_get_user_all_info = "SELECT * FROM " + NAME_TABLE_USERS + " WHERE "
			+ USER_ID + " = ?";

	/**
	 * Selects _id plus one named column of one account; key is placed into the SQL text as is, so
	 * it must be an existing users column, e.g. getUserInfo(AVATAR_URL) reads _id and avatar_url.
	 */
	static String getUserInfo(String key) {
		return "SELECT  " + _ID + " , " +  key + " FROM " + NAME_TABLE_USERS + " WHERE " + USER_ID + " = ?";
	}

	/**
	 * Newest user_create_time first; rows with a NULL time, such as those from
	 * sql_insert_user_info, come last, because SQLite orders NULL below every value.
	 */
	final static String sql_get_all_user_info = "SELECT * FROM " + NAME_TABLE_USERS + " ORDER BY " + USER_CREATE_TIME + " DESC ";

	/**
	 * Binds user id, name, login account, login hash and create time in that order; columns not
	 * listed take their defaults or NULL.
	 */
	final static String sql_insert_users_info_list = "INSERT INTO " + NAME_TABLE_USERS
			+ " ( " + USER_ID + " , " + USER_NAME + " , " + LOGIN_ACCOUNT + " , " + LOGIN_HASH + " , " + USER_CREATE_TIME + " ) "
			+ " VALUES ( ? , ? , ? , ? , ? ) ";

	/**
	 * Only the user id is set, so the new row gets every share flag 1, gender 1, is_fast_login 0
	 * and NULL everywhere else.
	 */
	final static String sql_insert_user_info = "INSERT INTO " + NAME_TABLE_USERS
			+ " ( " + USER_ID + " ) "
			+ " VALUES (?) ";

	/**
	 * Binds type, status, token and user id in that order, which differs from the table's column
	 * order. Because type is unique, writing type 2 twice leaves a single row holding the second
	 * token, with a new _id, since REPLACE deletes the old row before inserting.
	 */
	final static String sql_upsert_token_info = "REPLACE INTO " + NAME_TABLE_USER_TOKEN +
			" ( " + TOKEN_TYPE + " , " + TOKEN_STATUS + " , " + TOKEN + " , " + USER_ID + " ) " +
			" VALUES ( ? , ? , ? , ?) ";

	/**
	 * With at most one row per type, this yields zero or one row, and none when the stored status
	 * differs from the bound one.
	 */
	final static String sql_get_user_token_info = "SELECT * FROM " + NAME_TABLE_USER_TOKEN +
			" WHERE  ( " + TOKEN_TYPE + " = ? AND " + TOKEN_STATUS + " = ? " + " )";

	/**
	 * Binds URL, cache time, JSON text and then user id; no constraint covers url plus user, so
	 * repeated inserts for the same pair add separate rows.
	 */
	final static String sql_insert_json_private_string = "INSERT INTO " + NAME_TABLE_JSON_CACHE
			+ " ( " + JSON_URL + " , " + JSON_CACHE_TIME + " , " + JSON_CACHE_STRING + " , " + JSON_USER_ID + " ) "
			+ " VALUES ( ? , ? , ? , ?) ";

	/**
	 * Matches only rows whose json_user_id equals the bound id; shared rows never match, since
	 * comparing NULL with = is never true in SQL.
	 */
	final static String sql_get_json_private_string = "SELECT * FROM " + NAME_TABLE_JSON_CACHE +
			" WHERE  ( " + JSON_URL + " = ? AND " + JSON_USER_ID + " = ? " + " )";

	/**
	 * json_user_id is left out and so stored as NULL, which is exactly what
	 * sql_get_json_public_string selects on.
	 */
	final static String sql_insert_json_public_string = "INSERT INTO " + NAME_TABLE_JSON_CACHE
			+ " ( " + JSON_URL + " , " + JSON_CACHE_TIME + " , " + JSON_CACHE_STRING + " ) "
			+ " VALUES ( ? , ? , ? ) ";

	/**
	 * IS NULL returns only shared rows, never a per-user row for the same URL.
	 */
	final static String sql_get_json_public_string = "SELECT * FROM " + NAME_TABLE_JSON_CACHE +
			" WHERE  ( " + JSON_URL + " = ? AND " + JSON_USER_ID + " IS NULL " + " )";
}
