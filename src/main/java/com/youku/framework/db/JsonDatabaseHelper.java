/*
 * Keeps JSON strings in a single SQLite table. Each row holds a name, stored in json_url, an
 * optional second id and the millisecond time of the last write. All access is static: setContext
 * must run before the first read or write, because open() builds the lazily created helper from
 * sContext and reuses one shared SQLiteDatabase. Writes look for an existing row and then update
 * it or insert a new one, and reads take the first matching row.
 */
package com.youku.framework.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.youku.framework.utils.Log;

/**
 * 实现json数据缓存的接口，JsonDatabaseHelper维护一个数据库，保存JSON数据到本地数据库
 *
 */
class JsonDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Built on the first open() from sContext and reused afterwards.
     */
    private static JsonDatabaseHelper instance;

    private static final int    APP_DB_VERSION = 1;
    private static final String APP_DB_NAME    = "json_cache.db";

    /**
     * Used only when the helper is first built, so it must be set before any cache call.
     */
    private static Context sContext;
    /**
     * Shared handle for every query; onCreate stores the database it receives, and open() replaces
     * the handle when it is null or closed.
     */
    private static SQLiteDatabase db;

    private JsonDatabaseHelper(Context context) {
        super(context, APP_DB_NAME, null, APP_DB_VERSION);
    }

    static final String NAME_TABLE_JSON_CACHE = "json_cache";

    /**
     * Optional key part; rows written without a second id leave it NULL.
     */
    static final String JSON_SECOND_ID = "json_second_id";

    static final String JSON_URL = "json_url";

    /**
     * Written as System.currentTimeMillis() in string form; INTEGER affinity stores it as a
     * number, so getLong reads it back.
     */
    static final String JSON_CACHE_TIME = "json_cache_time";

    static final String JSON_CACHE_STRING = "json_cache_string";


    /**
     * No unique constraint covers name or second id, so one row per key depends on
     * setCacheJsonString checking before it inserts.
     */
    static final String SQL_CREATE_STATEMENT = " CREATE TABLE IF NOT EXISTS " + NAME_TABLE_JSON_CACHE + " ( "
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + JSON_SECOND_ID + " VARCHAR, "
            + JSON_URL + " VARCHAR, "
            + JSON_CACHE_TIME + " INTEGER, "
            + JSON_CACHE_STRING + " VARCHAR )";


    static final String SQL_QUERY_BY_ID_SID = "SELECT * FROM " + NAME_TABLE_JSON_CACHE + " WHERE "
            + " ( " + JSON_URL + " = ? AND " + JSON_SECOND_ID + " = ?  )";


    /**
     * Matches on name alone, so a lookup without a second id also finds rows stored with one, and
     * the first row returned wins.
     */
    static final String SQL_QUERY_BY_ID = "SELECT * FROM " + NAME_TABLE_JSON_CACHE + " WHERE "
            + " ( " + JSON_URL + " = ?  )";

    static final String SQL_INSERT_BY_ID = "INSERT INTO " + NAME_TABLE_JSON_CACHE + " ( "
            + JSON_URL + " , "
            + JSON_CACHE_TIME + " , "
            + JSON_CACHE_STRING + " ) "
            + " VALUES ( ? , ? , ? ) ";

    static final String SQL_INSERT_BY_ID_SID = "INSERT INTO " + NAME_TABLE_JSON_CACHE + " ( "
            + JSON_URL + " , "
            + JSON_CACHE_TIME + " , "
            + JSON_CACHE_STRING + " , "
            + JSON_SECOND_ID + " ) "
            + " VALUES ( ? , ? , ? , ?) ";

    private static JsonDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new JsonDatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Runs when getWritableDatabase finds no database yet; a SQLException is only logged and
     * leaves the table missing.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(SQL_CREATE_STATEMENT);
            Log.e("[dbg] sqlite --> ", SQL_CREATE_STATEMENT);
            JsonDatabaseHelper.db = db;
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void setContext(Context context) {
        sContext = context;
    }

    /**
     * Reopens only when the handle is null or closed, so the next read or write after closeDB
     * opens the database again.
     */
    private static void open() {
        getInstance(sContext);
        if (db == null || !db.isOpen()) {
            db = instance.getWritableDatabase();
        }
    }

    /**
     * 功能说明：关闭数据库 <br>
     */
    protected static void closeDB() {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /**
     * 内存清理，不用此数据库后在需要被清理掉的类的onDestroyed执行此函数。
     */
    public static void releaseDB() {
        closeDB();
    }

    /**
     * An empty name returns "" without touching the database. No match returns "", and a query
     * exception leaves the initial "".
     */
    protected static String getCacheJsonString(final String name, String second_id) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        open();
        String cacheString = "";
        try {
            Cursor cursor = null;
            if (TextUtils.isEmpty(second_id)) {
                cursor = db.rawQuery(SQL_QUERY_BY_ID, new String[] {
                    name
                });
            } else {
                cursor = db.rawQuery(SQL_QUERY_BY_ID_SID, new String[] {
                        name, second_id
                });
            }
            // A count below 1 means no row; the cursor is closed before the early return so it is
            // not left open.
            if(cursor.getCount() < 1){
                cursor.close();
                return "";
            }

            // Several rows can match through SQL_QUERY_BY_ID, and only the first is read.
            cursor.moveToFirst();
            cacheString = cursor.getString(cursor.getColumnIndex(JSON_CACHE_STRING));
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cacheString;
    }

    /**
     * Mirrors getCacheJsonString but reads the stored epoch milliseconds, giving 0 for an empty
     * name, no match or a failed query.
     */
    protected static long getCacheJsonTime(final String name, String second_id) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        open();
        long cacheTime = 0;
        try {
            Cursor cursor = null;
            if (TextUtils.isEmpty(second_id)) {
                cursor = db.rawQuery(SQL_QUERY_BY_ID, new String[] {
                    name
                });
            } else {
                cursor = db.rawQuery(SQL_QUERY_BY_ID_SID, new String[] {
                        name, second_id
                });
            }                       
            if(cursor.getCount() < 1){
                cursor.close();
                return 0;
            }
            cursor.moveToFirst();
            cacheTime = cursor.getLong(cursor.getColumnIndex(JSON_CACHE_TIME));
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cacheTime;
    }

    protected static void setCacheJsonString(final String name, final String cacheString, String second_id) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        open();
        try {
            // checkCacheJsonNotExist returns true when no row matches, so this negated test
            // selects the update branch. Example: for name "a" with no second id, the first call
            // inserts and the second finds the row and updates it.
            if (!checkCacheJsonNotExist(name, second_id)) {
                ContentValues values = new ContentValues();
                values.put(JSON_URL, name);
                values.put(JSON_CACHE_TIME, String.valueOf(System.currentTimeMillis()));
                values.put(JSON_CACHE_STRING, cacheString);
    
                if (TextUtils.isEmpty(second_id)) {
                    // Updates every row with this name, including rows stored with a second id,
                    // because this where clause ignores that column.
                    db.update(NAME_TABLE_JSON_CACHE, values, JSON_URL + " = ? ", new String[] {
                        name
                    });
                } else {
                    values.put(JSON_SECOND_ID, second_id);
                    db.update(NAME_TABLE_JSON_CACHE, values, JSON_URL + " = ? AND " + JSON_SECOND_ID + " = ? ", new String[] {
                            name, second_id
                    });
                }
            } else {
                if (TextUtils.isEmpty(second_id)) {
                    db.execSQL(SQL_INSERT_BY_ID,
                            new String[] {
                                    name, String.valueOf(System.currentTimeMillis()), cacheString
                            });
                } else {
                    db.execSQL(SQL_INSERT_BY_ID_SID,
                            new String[] {
                                    name, String.valueOf(System.currentTimeMillis()), cacheString, second_id
                            });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Relies on db already being open, which setCacheJsonString ensures by calling open() first.
     * Returns true both when no row matches and when the query throws, so a failed lookup leads to
     * an insert.
     */
    protected static boolean checkCacheJsonNotExist(final String name, String second_id) {
        boolean isNotExist = true;
        try {
            Cursor cursor = null;
            if (TextUtils.isEmpty(second_id)) {
                cursor = db.rawQuery(SQL_QUERY_BY_ID, new String[] {
                    name
                });
            } else {
                cursor = db.rawQuery(SQL_QUERY_BY_ID_SID, new String[] {
                        name, second_id
                });
            }
            if(cursor.getCount() < 1){
                isNotExist = true;
                cursor.close();
            }else{
                isNotExist = false;
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNotExist;
    }

}
