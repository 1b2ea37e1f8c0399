/*
 * Keeps the app's local account store in one SQLite file: a users table with one row per user id,
 * a json_cache table of response strings keyed by URL and optionally by user, and a user_token
 * table holding at most one row per token type. The callable methods are static and share one
 * helper instance and one writable database handle, which open() creates lazily from the context
 * given to setmContext, so that setter must run before the first database call. Per-user reads and
 * writes target the row of User.getUserId() and do nothing, or return an empty default, when that
 * id is empty. Most failures are printed and swallowed, apart from the queries in getAllUserInfo
 * and getUserInfo, which sit outside their try blocks.
 */
package com.youku.pgc.qssk.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.youku.framework.utils.Log;

import java.util.ArrayList;

/**
 * Extends SQLiteOpenHelper so the framework calls onCreate for a new file and onUpgrade when the
 * stored version is below USER_DB_VERSION; the constructor is private, and the instance is reached
 * only through the static methods.
 */
class UserDatabaseHelper extends SQLiteOpenHelper {
    private final static String USER_DB_NAME = "users.db";
    /**
     * A file created fresh at version 2 gets every column from onCreate; an older file reaches
     * version 2 through onUpgrade.
     */
    private final static int USER_DB_VERSION = 2;

    /**
     * Single handle shared by all static methods; onCreate or open() sets it, and open() replaces
     * it after closeDB has closed it.
     */
    private static SQLiteDatabase db;
    /**
     * Must be set through setmContext before the first open(), since getInstance builds the helper
     * from it.
     */
    private static Context mContext;
    private static UserDatabaseHelper instance;


    /**
     * Only the first helper built uses this context; setting it again later does not change a
     * helper that already exists.
     */
    public static void setmContext(Context mContext) {
        UserDatabaseHelper.mContext = mContext;
    }

    /**
     * Builds the helper on the first call and afterwards returns the same object, ignoring any
     * context passed later.
     */
    private static UserDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new UserDatabaseHelper(context);
        }
        return instance;
    }

    private UserDatabaseHelper(Context context) {
        super(context, USER_DB_NAME, null, USER_DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // user_id is UNIQUE, so a second insert of the same id fails. A row inserted with only
            // a few columns, as addUser does, gets 1 in every share flag and 0 in is_fast_login
            // from the defaults.
            db.execSQL(" CREATE TABLE IF NOT EXISTS users ( _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "user_id VARCHAR UNIQUE, user_name VARCHAR, login_account VARCHAR, login_hash VARCHAR," +
                    " cookie VARCHAR, cookie_session_id VARCHAR, user_access_token VARCHAR, " +
                    "user_expires_in VARCHAR, user_refresh_token VARCHAR, web_token VARCHAR," +
                    " signature VARCHAR, avatar_url VARCHAR, video_count INTEGER, dynamic_count INTEGER," +
                    " likes_count INTEGER, fans_count INTEGER, attention_count INTEGER, gender INTEGER DEFAULT 1 ," +
                    " area INTEGER, city VARCHAR, bg_url VARCHAR, user_mobile VARCHAR, is_sina_bind INTEGER," +
                    " is_sina_upload_share_open INTEGER DEFAULT 1 , is_sina_comment_share_open INTEGER DEFAULT 1 ," +
                    " is_sina_retweet_share_open INTEGER DEFAULT 1 , sina_id VARCHAR, sina_expired INTEGER," +
                    " is_qq_bind INTEGER, is_qq_upload_share_open INTEGER DEFAULT 1 ," +
                    " is_qq_comment_share_open INTEGER DEFAULT 1 , is_qq_retweet_share_open INTEGER DEFAULT 1 ," +
                    " qq_expired INTEGER, is_tencentweibo_bind INTEGER, is_tencentweibo_upload_share_open INTEGER DEFAULT 1 ," +
                    " is_tencentweibo_comment_share_open INTEGER DEFAULT 1 , is_tencentweibo_retweet_share_open INTEGER DEFAULT 1 ," +
                    " tencentweibo_expired INTEGER, is_renren_bind INTEGER, is_renren_upload_share_open INTEGER DEFAULT 1 ," +
                    " is_renren_comment_share_open INTEGER DEFAULT 1 , is_renren_retweet_share_open INTEGER DEFAULT 1 ," +
                    " renren_expired INTEGER, is_kaixin_bind INTEGER, is_kaixin_upload_share_open INTEGER DEFAULT 1 ," +
                    " is_kaixin_comment_share_open INTEGER DEFAULT 1 , is_kaixin_retweet_share_open INTEGER DEFAULT 1 ," +
                    " kaixin_expired INTEGER, is_tudou_bind INTEGER, is_tudou_upload_share_open INTEGER DEFAULT 1 ," +
                    " is_tudou_comment_share_open INTEGER DEFAULT 1 , is_tudou_retweet_share_open INTEGER DEFAULT 1 ," +
                    " tudou_expired INTEGER, user_group VARCHAR, is_fast_login INTEGER DEFAULT 0 ," +
                    " user_create_time LONG )");
            // json_user_id stays NULL for public cache rows and holds a user id for private ones;
            // the cache methods tell the two kinds apart by that column.
            db.execSQL(" CREATE TABLE IF NOT EXISTS json_cache ( _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "json_user_id VARCHAR, json_url VARCHAR, json_cache_time INTEGER, json_cache_string VARCHAR )");
            // type is UNIQUE and also has a unique index, so each token type has at most one row,
            // which the REPLACE in setUserTokenInfo relies on.
            db.execSQL(" CREATE TABLE IF NOT EXISTS user_token ( _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "user_id VARCHAR, token VARCHAR, type INTEGER UNIQUE, status INTEGER )");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS uni_idx_user_token ON user_token ( type )");
            // Keeps the handle that creation ran on, so open() can reuse it while it stays open.
            UserDatabaseHelper.db = db;
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each ALTER runs in its own try, so a column that already exists makes only that
        // statement fail and the remaining columns are still added.
        try {
            db.execSQL("alter table " + "users" + " add user_access_token VARCHAR");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("alter table " + "users" + " add user_mobile VARCHAR");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("alter table " + "users" + " add user_expires_in VARCHAR");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("alter table " + "users" + " add user_refresh_token VARCHAR");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Rows that already exist receive 0 through the default, the same value onCreate gives
            // new rows.
            db.execSQL("alter table " + "users" + " add is_fast_login INTEGER DEFAULT 0");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires setmContext to have run first; otherwise the helper is built with a null context. A
     * handle that is missing or closed is replaced by a new writable one.
     */
    private static void open() {
        getInstance(mContext);
        if (db == null || !db.isOpen()) {
            db = instance.getWritableDatabase();
        }
    }

    /**
     * After closing, db is still non-null but closed, so the next open() sees isOpen() as false
     * and reopens it.
     */
    protected static void closeDB() {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /**
     * Public way to close the handle, since closeDB is only protected.
     */
    public static void releaseDB() {
        closeDB();
    }

    //添加用户信息
    protected static void addUser(String user_id) {
        if (TextUtils.isEmpty(user_id)) {
            return;
        }
        open();
        try {
            // An id that is already stored is left untouched, so a repeated call does not hit the
            // UNIQUE constraint.
            if (checkUserIdNotExist(user_id)) {
                db.execSQL("INSERT INTO users ( user_id )  VALUES (?) ", new String[]{user_id});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when the user already existed, refreshing the time. It writes to the row of
        // User.getUserId(), so it stamps the row just added only when that id equals user_id, and
        // it does nothing when the current id is empty.
        updataUserInfoLong("user_create_time", System.currentTimeMillis());
    }

    //验证是否存在
    protected static boolean checkUserIdNotExist(String user_id) {
        // Starts as true, so a failed query reports the id as absent. It uses db without calling
        // open(), so callers must open the database first, as addUser and setUsersInfo do.
        boolean boolean_ac = true;
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM users WHERE user_id = ?", new String[]{user_id});
            if (cursor.getCount() < 1) {
                boolean_ac = true;
                cursor.close();
            } else {
                boolean_ac = false;
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return boolean_ac;
    }

    //更新用户信息
    protected static void updataUserInfoString(String user_info_key, String user_info_itemValue) {
        // Without a current user there is no row to update, so the call is skipped.
        if (TextUtils.isEmpty(User.getUserId())) {
            return;
        }
        open();
        try {
            ContentValues cv = new ContentValues();
            cv.put(user_info_key, user_info_itemValue);
            // Only the current user's row is updated; if that row is missing, no row changes and
            // nothing is reported. user_info_key is used as a column name and must name a column
            // of users.
            db.update("users", cv, "user_id=?", new String[]{User.getUserId()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //更新用户信息
    protected static void updataUserInfoInt(String user_info_key, int user_info_itemValue) {
        if (TextUtils.isEmpty(User.getUserId())) {
            return;
        }
        open();
        try {
            ContentValues cv = new ContentValues();
            cv.put(user_info_key, user_info_itemValue);
            db.update("users", cv, "user_id=?", new String[]{User.getUserId()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //更新用户信息
    protected static void updataUserInfoLong(String user_info_key, long user_info_itemValue) {
        if (TextUtils.isEmpty(User.getUserId())) {
            return;
        }
        open();
        try {
            ContentValues cv = new ContentValues();
            cv.put(user_info_key, user_info_itemValue);
            db.update("users", cv, "user_id=?", new String[]{User.getUserId()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //更新用户信息
    protected static void updataUserInfoBoolean(String user_info_key, boolean user_info_itemValue) {
        if (TextUtils.isEmpty(User.getUserId())) {
            return;
        }
        open();
        try {
            ContentValues cv = new ContentValues();
            // Booleans are stored as 1 or 0, the encoding getUserInfoBoolean reads back.
            cv.put(user_info_key, user_info_itemValue ? 1 : 0);
            db.update("users", cv, "user_id=?", new String[]{User.getUserId()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取用户信息
    protected static String getUserInfoString(String user_info_key) {
        String user_info_itemValue = "";
        if (TextUtils.isEmpty(User.getUserId())) {
            return "";
        }
        if (TextUtils.isEmpty(user_info_key)) {
            return "";
        }
        open();
        try {
            // The statement from UserDatabaseStatement is run with the current user id as its only
            // argument.
            Cursor cursor = db.rawQuery(UserDatabaseStatement.getUserInfo(user_info_key), new String[]{User.getUserId()});
            if (cursor.getCount() < 1) {
                cursor.close();
                user_info_itemValue = "";
            } else {
                cursor.moveToFirst();
                try {
                    // The column is looked up by the same key, so the query must return a column
                    // with that name; a NULL value yields null here, which becomes empty text
                    // below.
                    user_info_itemValue = cursor.getString(cursor.getColumnIndex(user_info_key));
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Callers get empty text, never null, for a missing user, a missing row, a NULL column or
        // an error.
        return TextUtils.isEmpty(user_info_itemValue) ? "" : user_info_itemValue;
    }

    //获取用户信息
    protected static int getUserInfoInt(String user_info_key) {
        int user_info_itemValue = 0;
        if (TextUtils.isEmpty(User.getUserId())) {
            return 0;
        }
        if (TextUtils.isEmpty(user_info_key)) {
            return 0;
        }
        open();
        try {
            Cursor cursor = db.rawQuery(UserDatabaseStatement.getUserInfo(user_info_key), new String[]{User.getUserId()});
            if (cursor.getCount() < 1) {
                cursor.close();
                return 0;
            } else {
                cursor.moveToFirst();
                try {
                    // getInt reads a NULL column as 0.
                    user_info_itemValue = cursor.getInt(cursor.getColumnIndex(user_info_key));
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure reports 0, the same value a missing row gives.
            user_info_itemValue = 0;
        }
        return user_info_itemValue;
    }

    //获取用户信息
    protected static long getUserInfoLong(String user_info_key) {
        long user_info_itemValue = 0;
        if (TextUtils.isEmpty(User.getUserId())) {
            return 0;
        }
        if (TextUtils.isEmpty(user_info_key)) {
            return 0;
        }
        open();
        try {
            Cursor cursor = db.rawQuery(UserDatabaseStatement.getUserInfo(user_info_key), new String[]{User.getUserId()});
            if (cursor.getCount() < 1) {
                cursor.close();
                return 0;
            } else {
                cursor.moveToFirst();
                try {
                    user_info_itemValue = cursor.getLong(cursor.getColumnIndex(user_info_key));
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            user_info_itemValue = 0;
        }
        return user_info_itemValue;
    }

    //获取用户信息
    protected static boolean getUserInfoBoolean(String user_info_key) {
        boolean user_info_itemValue = false;
        if (TextUtils.isEmpty(User.getUserId())) {
            return false;
        }
        if (TextUtils.isEmpty(user_info_key)) {
            return false;
        }
        open();
        try {
            Cursor cursor = db.rawQuery(UserDatabaseStatement.getUserInfo(user_info_key), new String[]{User.getUserId()});
            if (cursor.getCount() < 1) {
                cursor.close();
                return false;
            } else {
                cursor.moveToFirst();
                int itemValue;
                try {
                    itemValue = cursor.getInt(cursor.getColumnIndex(user_info_key));
                } finally {
                    cursor.close();
                }
                // Only exactly 1 counts as true; 0, NULL (read as 0) or any other number gives
                // false. For example, a stored 2 returns false.
                if (itemValue == 1) {
                    user_info_itemValue = true;
                } else {
                    user_info_itemValue = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user_info_itemValue;
    }


    //删除用户信息
    protected static void deleteUserInfo(String user_id) {
        if (TextUtils.isEmpty(user_id)) {
            return;
        }
        open();
        try {
            // Removes the row for the given id, which need not be the current user; that user's
            // json_cache and user_token rows stay.
            db.delete("users", "user_id=?", new String[]{user_id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //取得所有用户信息
    protected static ArrayList<AccountPo> getAllUserInfo() {
        ArrayList<AccountPo> mAccountList = new ArrayList<AccountPo>();
        open();
        // Rows come newest first by user_create_time. This query sits outside the try, so an error
        // from it reaches the caller instead of being printed.
        Cursor cursor = db.rawQuery("SELECT * FROM users ORDER BY user_create_time DESC ", null);
        try {
            if (cursor.getCount() < 1) {
                cursor.close();
            } else {
                // The cursor starts before the first row, so moveToNext visits each row once.
                while (cursor.moveToNext()) {
                    cursor2AccountPo(cursor, mAccountList);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mAccountList;
    }

    protected static void cursor2AccountPo(Cursor cursor, ArrayList<AccountPo> mAccountList) {
        AccountPo mAccountPo = new AccountPo();
        // Only five columns are copied; the other AccountPo fields keep their defaults.
        mAccountPo.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
        mAccountPo.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
        mAccountPo.setUserLoginAccount(cursor.getString(cursor.getColumnIndex("login_account")));
        mAccountPo.setUserHash(cursor.getString(cursor.getColumnIndex("login_hash")));
        mAccountPo.setUserMobile(cursor.getString(cursor.getColumnIndex("user_mobile")));
        mAccountList.add(mAccountPo);
    }

    protected static UserSwitchPo getUserInfo(String user_id) {
        // This object is returned even when no row matches, holding only the defaults of a new
        // UserSwitchPo and no user id.
        UserSwitchPo mUserSwitchPo = new UserSwitchPo();
        open();
        Cursor cursor = db.rawQuery("SELECT * FROM users WHERE user_id = ?", new String[]{user_id});
        try {
            if (cursor.getCount() < 1) {
                cursor.close();
            } else {
                cursor.moveToFirst();
                cursor2UserSwitchPo(cursor, mUserSwitchPo);
                // The id comes from the argument rather than the row, because cursor2UserSwitchPo
                // does not copy it.
                mUserSwitchPo.setUserId(user_id);
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mUserSwitchPo;
    }

    protected static void cursor2UserSwitchPo(Cursor cursor, UserSwitchPo mUserSwitchPo) {
        // A null target is ignored; the cursor must already sit on a row.
        if (mUserSwitchPo != null) {
            mUserSwitchPo.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
            mUserSwitchPo.setUserLoginAccount(cursor.getString(cursor.getColumnIndex("login_account")));
            mUserSwitchPo.setUserLoginHash(cursor.getString(cursor.getColumnIndex("login_hash")));
            mUserSwitchPo.setUserCookie(cursor.getString(cursor.getColumnIndex("cookie")));
            mUserSwitchPo.setUserCookieSessionId(cursor.getString(cursor.getColumnIndex("cookie_session_id")));
            mUserSwitchPo.setUserWebToken(cursor.getString(cursor.getColumnIndex("web_token")));
            mUserSwitchPo.setUserMobile(cursor.getString(cursor.getColumnIndex("user_mobile")));
            mUserSwitchPo.setUserAccessToken(cursor.getString(cursor.getColumnIndex("user_access_token")));
            mUserSwitchPo.setUserRefreshToken(cursor.getString(cursor.getColumnIndex("user_refresh_token")));
            mUserSwitchPo.setUserExpires_in(cursor.getString(cursor.getColumnIndex("user_expires_in")));
        }
    }

    //取缓存JSON
    protected static String getCacheJsonString(String url, boolean private_need_cookie) {
        String cache_json_string = "";
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Private entries belong to the current user, so without one there is nothing to look up.
        if (private_need_cookie) {
            if (TextUtils.isEmpty(User.getUserId())) {
                return "";
            }
        }
        open();
        try {
            Cursor cursor = null;
            // The public query matches only rows whose json_user_id IS NULL, so a private entry
            // never answers a public request.
            if (private_need_cookie) {
                //私有缓存
                cursor = db.rawQuery("SELECT * FROM json_cache WHERE  ( json_url = ? AND json_user_id = ?  )", new String[]{url, User.getUserId()});
            } else {
                //公共缓存
                cursor = db.rawQuery("SELECT * FROM json_cache WHERE  ( json_url = ? AND json_user_id IS NULL  )", new String[]{url});
            }
            if (cursor.getCount() < 1) {
                cursor.close();
                return "";
            }
            cursor.moveToFirst();
            // Takes the first matching row; a stored NULL gives null rather than empty text.
            cache_json_string = cursor.getString(cursor.getColumnIndex("json_cache_string"));
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cache_json_string;
    }

    //取缓存JSON时间
    protected static long getCacheJsonTime(String url, boolean private_need_cookie) {
        // 0 means no cache time was found, and it is also what a failure returns.
        long cache_json_time = 0;
        if (TextUtils.isEmpty(url)) {
            return 0;
        }
        if (private_need_cookie) {
            if (TextUtils.isEmpty(User.getUserId())) {
                return 0;
            }
        }
        open();
        try {
            Cursor cursor = null;
            if (private_need_cookie) {
                //私有缓存
                cursor = db.rawQuery("SELECT * FROM json_cache WHERE  ( json_url = ? AND json_user_id = ?  )", new String[]{url, User.getUserId()});
            } else {
                //公共缓存
                cursor = db.rawQuery("SELECT * FROM json_cache WHERE  ( json_url = ? AND json_user_id IS NULL  )", new String[]{url});
            }
            if (cursor.getCount() < 1) {
                cursor.close();
                return 0;
            }
            cursor.moveToFirst();
            // The time is written as the decimal text of System.currentTimeMillis(); the column's
            // INTEGER affinity makes SQLite store it as a number, which getLong reads back.
            cache_json_time = cursor.getLong(cursor.getColumnIndex("json_cache_time"));
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cache_json_time;
    }

    //存入缓存JSON
    protected static void setCacheJsonString(String url, String cache_json_string, boolean private_need_cookie) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (private_need_cookie) {
            if (TextUtils.isEmpty(User.getUserId())) {
                return;
            }
        }
        open();
        try {
            // An existing entry is updated in place and a missing one is inserted, so repeated
            // saves for the same URL and owner keep one row.
            if (!checkCacheJsonNotExist(url, private_need_cookie)) {
                ContentValues cv = new ContentValues();
                cv.put("json_url", url);
                // The save time is refreshed on every write, so getCacheJsonTime reports when the
                // entry was last stored.
                cv.put("json_cache_time", String.valueOf(System.currentTimeMillis()));
                cv.put("json_cache_string", cache_json_string);
                if (private_need_cookie) {
                    cv.put("json_user_id", User.getUserId());
                    //私有缓存
                    db.update("json_cache", cv, "json_url = ? AND json_user_id = ? ", new String[]{url, User.getUserId()});
                } else {
                    //公共缓存
                    db.update("json_cache", cv, "json_url = ? ", new String[]{url});
                }
            } else {
                if (private_need_cookie) {
                    //私有缓存
                    db.execSQL("INSERT INTO json_cache ( json_url , json_cache_time , json_cache_string , json_user_id )  VALUES ( ? , ? , ? , ?) ", new String[]{url, String.valueOf(System.currentTimeMillis()), cache_json_string, User.getUserId()});
                } else {
                    //公共缓存
                    db.execSQL("INSERT INTO json_cache ( json_url , json_cache_time , json_cache_string )  VALUES ( ? , ? , ? ) ", new String[]{url, String.valueOf(System.currentTimeMillis()), cache_json_string});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //验证缓存
    protected static boolean checkCacheJsonNotExist(String url, boolean private_need_cookie) {
        // Like checkUserIdNotExist, it uses db without calling open() and treats a failed query as
        // absent.
        boolean boolean_ac = true;
        try {
            Cursor cursor = null;
            if (private_need_cookie) {
                //私有缓存
                cursor = db.rawQuery("SELECT * FROM json_cache WHERE  ( json_url = ? AND json_user_id = ?  )", new String[]{url, User.getUserId()});
            } else {
                //公共缓存
                cursor = db.rawQuery("SELECT * FROM json_cache WHERE  ( json_url = ? AND json_user_id IS NULL  )", new String[]{url});
            }
            if (cursor.getCount() < 1) {
                boolean_ac = true;
                cursor.close();
            } else {
                boolean_ac = false;
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return boolean_ac;
    }

    //添加用户信息
    protected static void setUsersInfo(ArrayList<AccountPo> mUsersList) {
        // A null or empty list returns before the database is opened.
        if (mUsersList == null) {
            return;
        }
        if (mUsersList.size() < 1) {
            return;
        }
        open();
        // Each account has its own try, so one failed insert does not stop the rest; ids that are
        // already stored are skipped, not updated.
        for (AccountPo mAccountPo : mUsersList) {
            try {
                if (checkUserIdNotExist(mAccountPo.getUserId())) {
                    // Rows inserted in one call get creation times from the clock at each insert,
                    // so they sort among themselves in getAllUserInfo's order.
                    db.execSQL("INSERT INTO users ( user_id , user_name , login_account , login_hash , user_create_time )  VALUES ( ? , ? , ? , ? , ? ) ", new String[]{mAccountPo.getUserId(), mAccountPo.getUserName(), mAccountPo.getUserLoginAccount(), mAccountPo.getUserHash(), String.valueOf(System.currentTimeMillis())});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //更新用户口令信息（type为2的记录）
    protected static void updataUserTokenInfoInt(String user_token_key, int user_token_itemValue) {
        open();
        try {
            ContentValues cv = new ContentValues();
            cv.put(user_token_key, user_token_itemValue);
            // Only the type 2 row changes; if none exists, the update touches no row. The key is
            // used as a column name of user_token.
            db.update("user_token", cv, "type=?", new String[]{String.valueOf(2)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //添加用户口令信息
    protected static void setUserTokenInfo(UserTokenPo uTokenPo) {
        if (uTokenPo == null) {
            return;
        }
        open();
        try {
            // REPLACE deletes any row with the same type before inserting, because type is unique.
            // For example, saving a type 1 token twice leaves one type 1 row holding the second
            // token.
            db.execSQL("REPLACE INTO user_token ( type , status , token , user_id )  VALUES ( ? , ? , ? , ?) ", new String[]{String.valueOf(uTokenPo.getUserTokenType()), String.valueOf(uTokenPo.getUserTokenStatus()), uTokenPo.getUserToken(), uTokenPo.getUserId()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取用户口令信息，优先取type为2的记录，否则取type为1的记录
    protected static UserTokenPo getUserTokenInfo() {
        open();
        // This object is filled only after a row is found; otherwise null is returned instead.
        UserTokenPo uTokenPo = new UserTokenPo();
        Cursor cursor = null;
        try {
            // The first choice is the type 2 row with status 1.
            cursor = db.rawQuery("SELECT * FROM user_token WHERE  ( type = ? AND status = ?  )", new String[]{String.valueOf(2), String.valueOf(1)});
            if (cursor.getCount() < 1) {
                // The first cursor is closed before the variable is reused, because the finally
                // block closes only the last one.
                cursor.close();
                cursor = db.rawQuery("SELECT * FROM user_token WHERE  ( type = ? AND status = ?  )", new String[]{String.valueOf(1), String.valueOf(1)});
            }
            if (cursor.getCount() < 1) {
                // Returns null when neither type has a row with status 1; the finally block still
                // closes the cursor.
                return null;
            }
                cursor.moveToFirst();
                uTokenPo.setUserTokenStatus(cursor.getInt(cursor.getColumnIndex("status")));
                uTokenPo.setUserTokenType(cursor.getInt(cursor.getColumnIndex("type")));
                uTokenPo.setUserToken(cursor.getString(cursor.getColumnIndex("token")));
                uTokenPo.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                Log.i("getUserTokenInfo", uTokenPo.toString() + cursor.toString());
        } catch (Exception e) {
            e.printStackTrace();
            // Errors also give null, so callers must handle null, unlike the other getters, which
            // return defaults.
            return null;
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uTokenPo;
    }

}
