/*
 * Manages one SQLite file, cache.db, with one table per ECacheList value, each keyed by owner uid
 * and key. getInstance keeps one shared helper, and every operation calls open() to reopen the
 * writable database when it is missing or closed. Queries are built by DbStatement and filled with
 * bind arguments in the same order as its placeholders. Errors are printed and turned into null
 * results or no-ops.
 */
package com.youku.pgc.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.youku.framework.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * cache tables: user, key, createtime, content
 * <p/>
 * select an item by userId and key
 * <p/>
 * select a key range by userId
 * <p/>
 * insertOrReplace an item(userId key content)
 */
class DBHelper extends SQLiteOpenHelper {

  String TAG = DBHelper.class.getSimpleName();

  private static final int DB_VERSION = 1;

  private static final String DB_NAME = "cache.db";

  /**
   * Set in onCreate and by open(); closing it through releaseDB makes the next operation reopen
   * it.
   */
  private SQLiteDatabase db;

  private Context mContext;

  private DBHelper(Context context) {
    super(context, DB_NAME, null, DB_VERSION);
  }

  public void setContext(Context context) {
    mContext = context;

  }

  /**
   * Keeps the first context passed in; later calls return the same helper whatever context they
   * pass.
   */
  static public DBHelper getInstance(Context context) {
    if (instance == null) {
      instance = new DBHelper(context);
    }
    return instance;
  }

  static private DBHelper instance;

  /**
   * Stores the database handed in so createTables can use it while the database is being created.
   */
  public void onCreate(SQLiteDatabase db) {
    try {
      Log.i(TAG, "onCreate");
      this.db = db;
      createTables();
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  protected void createTables() {
    Log.i(TAG, "createTables");
    // Both statements use the same table name with IF NOT EXISTS, so the first one wins and the
    // key column is INTEGER.
    for (ECacheList e : ECacheList.values()) {

      db.execSQL(DbStatement.buildIntKeySql(e.table));
      db.execSQL(DbStatement.buildStrKeySql(e.table));
    }

  }


  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.i(TAG, "onUpgrade");
  }


  /**
   * Returns the content of the first row matching key and uid, or null. The bind arguments are
   * key, uid when not null, then "1" for the limit.
   */
  public <T> String pointQuery(String table, T key, String uid) {

    String result = null;
    open();
    try {
      Log.d(TAG, "** get table= " + table);
      Log.d(TAG, "** get uid= " + uid);
      Log.d(TAG, "** get key= " + key);
      // Example: key 7 and uid "u1" build "k = ? and u = ?" and bind {"7", "u1", "1"}; with a null
      // uid the uid test and its argument are both left out.
      String sql = DbStatement.buildQuerySql(table, true, false, false, uid == null ? false : true);
      Cursor c = db.rawQuery(sql, uid == null ? new String[] {
              key.toString(), "1"
      } : new String[] {
              key.toString(), uid, "1"
      });
      String content = null;
      if (c.getCount() < 1) {
        c.close();
      } else {
        c.moveToFirst();
        content = c.getString(c.getColumnIndex(DbStatement.CONTENT));
        c.close();
      }
      Log.d(TAG, "** content= " + content);
      Log.d(TAG, "** content.length= " + (content == null ? 0 : content.length()));

      return content;
    } catch (Exception e) {
      e.printStackTrace();
    }

    return result;
  }


  /**
   * @param maxKey 结果的key最大值（不含）
   * @param minKey 结果的key最小值（不含）
   */
  public <T> List<String> rangeQuery(String table, T maxKey, T minKey, Integer limit, String uid) {

    open();
    try {


      // A null, zero or negative limit becomes 20.
      if (limit == null || limit <= 0) {
        limit = 20;
      }
      // Example: maxKey 100, no minKey, uid "u1" give "k < ? and u = ? limit ?" with arguments
      // {"100", "u1", "20"}.
      String sql = DbStatement.buildQuerySql(table, false, maxKey == null ? false : true, minKey == null ? false : true, uid == null ? false : true);


      // one bind argument per placeholder in the built query
      List<String> selectArgs = new ArrayList<String>();
      if (maxKey != null) {
        selectArgs.add(maxKey.toString());
      }
      if (minKey != null) {
        selectArgs.add(minKey.toString());
      }
      if (uid != null) {
        selectArgs.add(uid);
      }
      selectArgs.add(limit.toString());

      Cursor c = db.rawQuery(sql, selectArgs.toArray(new String[selectArgs.size()]));
      List<String> result = null;
      int count = c.getCount();
      // An empty result returns null, not an empty list, and the same happens on any exception.
      if (count < 1) {
        c.close();
        return null;
      }

      result = new ArrayList<String>();

      c.moveToFirst();
      do {
        String content = c.getString(c.getColumnIndex(DbStatement.CONTENT));
        result.add(content);
      } while (c.moveToNext());
      c.close();
      return result;
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Replaces the row with the same uid and key, so its create time is set again to the current
   * timestamp.
   */
  public <T> void upsert(String table, T key, String content, String uid) {

    open();
    try {
      String sql = DbStatement.buildReplaceSql(table, uid, key.toString(), content);
      db.execSQL(sql, new String[] {
              uid, key.toString(), content
      });

    } catch (SQLException e) {
      e.printStackTrace();
    }

  }

  /**
   * Removes at most one row, since uid and key form the primary key.
   */
  public void delete(String table, Object key, String uid) {
    open();

    try {
      String sql = DbStatement.buildDeleteSql(table, uid, key.toString());

      db.execSQL(sql, new String[] {
              uid, key.toString()
      });

    } catch (SQLException e) {
      e.printStackTrace();
    }

  }

  /**
   * Closes the shared connection; open() reopens it on the next call.
   */
  public void releaseDB() {
    closeDB();
  }

  // ------------------private-----------------

  private void open() {
    // Calls getWritableDatabase on the singleton, which may run onCreate the first time.
    if (db == null || !db.isOpen())
      db = instance.getWritableDatabase();
  }

  private void closeDB() {
    if ((db != null) && db.isOpen()) {
      db.close();
    }
  }

}
