/*
 * Holds one process-wide SQLite helper and one writable database handle in static fields, shared
 * by every DAO subclass. Callers set the context and the name through setContext or initInstance.
 * DAO methods then call open(), which builds the helper lazily and opens the database. Changing
 * the name closes the connection, so the next open() uses the new file. Any version increase drops
 * and recreates every table.
 */
package com.youku.pgc.cache.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.youku.framework.utils.Log;

public class CacheDBHelper extends SQLiteOpenHelper {

    final static String TAG = CacheDBHelper.class.getSimpleName();

    /**
     * Must be set before the first open(), or getInstance() builds the helper with a null context.
     */
    private static Context mContext;
    private static CacheDBHelper instance;
    /**
     * Shared by all subclasses. After closeDB() it still holds the closed handle, which open()
     * detects through isOpen().
     */
    protected static SQLiteDatabase db;

    private static final String DEFAULT_DB_NAME = "default";
    private static String mDbName = DEFAULT_DB_NAME;
    private static final int DB_VERSION = 16;

    public static void setContext(Context context) {
        mContext = context;
    }

    /**
     * An empty name falls back to the default, and an unchanged name keeps the open connection.
     * Any other name closes it, so switching from "default" to "u42" makes the next open() use
     * "u42.db".
     */
    public static void initInstance(Context context, String dbname) {
        mContext = context;
        if(TextUtils.isEmpty(dbname)){
            closeDB();
            mDbName = DEFAULT_DB_NAME;
        }else if(!dbname.equals(mDbName)){
            closeDB();
            mDbName = dbname;
        } 
    }

    private static CacheDBHelper getInstance() {
        if (instance == null) {
            instance = new CacheDBHelper(mContext, mDbName + ".db");
        }
        return instance;
    }

    protected CacheDBHelper(Context context) {
        super(context, DEFAULT_DB_NAME, null, DB_VERSION);
        mContext = context;
        mDbName = DEFAULT_DB_NAME;
    }

    protected CacheDBHelper(Context context, String dbname) {
        super(context, dbname, null, DB_VERSION);
        mContext = context;
    }

    public void onCreate(SQLiteDatabase db) {
        try {
            // Points the static field at the handle being created before getWritableDatabase() has
            // returned it.
            CacheDBHelper.db = db;
            Log.d(TAG, "[onCreate]" + ConversationSchema.buildInitSql());
            db.execSQL(ConversationSchema.buildInitSql());
            Log.d(TAG, "[onCreate]" + ConvMemberSchema.buildInitSql());
            db.execSQL(ConvMemberSchema.buildInitSql());
            Log.d(TAG, "[onCreate]" + ConvMsgSchema.buildInitSql());
            db.execSQL(ConvMsgSchema.buildInitSql());
            Log.d(TAG, "[onCreate]" + RelationSchema.buildInitSql());
            db.execSQL(RelationSchema.buildInitSql());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no migration: each table is dropped and recreated, so cached rows are lost on
        // every version bump, and a failure midway is only logged.
        if (oldVersion < newVersion) {
            try {
                Log.d(TAG, "[onUpgrade]" + ConversationSchema.buildInitSql());
                db.execSQL("DROP TABLE IF EXISTS t_conversation");
                db.execSQL(ConversationSchema.buildInitSql());
                Log.d(TAG, "[onUpgrade]" + ConvMemberSchema.buildInitSql());
                db.execSQL("DROP TABLE IF EXISTS " + ConvMemberSchema.TABLE_NAME);
                db.execSQL(ConvMemberSchema.buildInitSql());
                Log.d(TAG, "[onUpgrade]" + ConvMsgSchema.buildInitSql());
                db.execSQL("DROP TABLE IF EXISTS t_conv_msg");
                db.execSQL(ConvMsgSchema.buildInitSql());
                Log.d(TAG, "[onUpgrade]" + RelationSchema.buildInitSql());
                db.execSQL("DROP TABLE IF EXISTS t_relation"); 
                db.execSQL(RelationSchema.buildInitSql());
            } catch (SQLException e) {
                e.printStackTrace();
            }
         
        }
    }

    protected static void open() {
        getInstance();
        if (db == null || !db.isOpen()) {
            db = instance.getWritableDatabase();
        }
    }

    protected static void closeDB() {
        if (db != null && db.isOpen()) {
            db.close();
        }
        // Nulling the instance makes getInstance() build a new helper, which picks up any new
        // mDbName.
        if (instance != null) {
            instance.close();   
            instance = null;
        }  
    }

    public static void releaseDB() {
        closeDB();
    }

}
