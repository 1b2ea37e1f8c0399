/*
 * Keeps usage counters and splash display logs in a local SQLite database, through static methods
 * that share one helper and one connection. Callers first pass a Context to setmContext. Every
 * database method then calls open, which builds the singleton helper on first use and reopens the
 * connection if it was closed. Each counter lives in the statistic table under a composite item
 * key built by storeItem, and the readers strip that prefix off again with exploreItem.
 * incStaticValue reads a row through get before it inserts or adds to it, and updateSendValue
 * records what was last sent and when.
 */
package com.youku.framework.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatisDatabaseHelper extends SQLiteOpenHelper {

  /**
   * Shared connection used by every static method. The create and upgrade callbacks also store the
   * database they receive here, and open replaces it when it is null or closed.
   */
  private static SQLiteDatabase db;
  private static final String DB_NAME = "statistic.db";
  private static final int DB_VERSION = 3;
  private static final String TABLE_NAME = "statistic";
  private static final String TABLE_NAME_SPLASH = "t_splash_1";
  private static final String FIELD_ITEM = "item";
  private static final String FIELD_NAMESPACE = "namespace";
  private static final String FIELD_CATEGORY = "category";
  private static final String FIELD_VALUE = "value";
  private static final String FIELD_SENDED_VALUE = "sended_value";
  private static final String FIELD_SENDED_TIME = "sended_time";
  private static StatisDatabaseHelper instance;
  /**
   * Must be set by setmContext before the first database call, because open passes it to
   * getInstance to build the helper.
   */
  private static Context mContext;

  public static void setmContext(Context mContext) {
    StatisDatabaseHelper.mContext = mContext;
  }

  /**
   * Lazy singleton with no locking: the first call creates the helper from the given context, and
   * later calls ignore their argument.
   */
  private static StatisDatabaseHelper getInstance(Context mContext) {
    if (instance == null) {
      instance = new StatisDatabaseHelper(mContext);
    }
    return instance;
  }

  private StatisDatabaseHelper(Context mContext) {
    super(mContext, DB_NAME, null, DB_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    try {
      // The item column is UNIQUE and holds the full namespace_category_item key, so each counter
      // has one row. sended_time stays 0 until updateSendValue writes it.
      db.execSQL(" CREATE TABLE IF NOT EXISTS " + TABLE_NAME
          + " ( item VARCHAR UNIQUE, category VARCHAR, namespace VARCHAR, " + "value VARCHAR, sended_value VARCHAR, sended_time INTEGER DEFAULT 0 )");
      StatisDatabaseHelper.db = db;
    } catch (SQLException e) {
      e.printStackTrace();
    }

    try {
      // The splash table has no key or unique constraint, and its columns are named by
      // ESplashField.
      db.execSQL(" CREATE TABLE IF NOT EXISTS " + TABLE_NAME_SPLASH + " ( " + ESplashField.SPLASH_ID.name + " VARCHAR, " + ESplashField.SHOW_TIME.name + " INTEGER, "
          + ESplashField.F1.name + " VARCHAR, " + ESplashField.F2.name + " VARCHAR, " + ESplashField.F3.name + " VARCHAR, " + ESplashField.F4.name + " VARCHAR, "
          + ESplashField.F5.name + " VARCHAR, " + ESplashField.F6.name + " VARCHAR )");
      StatisDatabaseHelper.db = db;
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  /**
   * Runs the same CREATE IF NOT EXISTS statements as onCreate, so an upgrade only adds a table
   * that is missing; existing tables keep their columns and rows.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      db.execSQL(" CREATE TABLE IF NOT EXISTS " + TABLE_NAME
          + " ( item VARCHAR UNIQUE, category VARCHAR, namespace VARCHAR, value VARCHAR, sended_value VARCHAR, sended_time INTEGER DEFAULT 0 )");
      StatisDatabaseHelper.db = db;
    } catch (SQLException e) {
      e.printStackTrace();
    }

    try {
      db.execSQL(" CREATE TABLE IF NOT EXISTS " + TABLE_NAME_SPLASH + " ( " + ESplashField.SPLASH_ID.name + " VARCHAR, " + ESplashField.SHOW_TIME.name + " INTEGER, "
          + ESplashField.F1.name + " VARCHAR, " + ESplashField.F2.name + " VARCHAR, " + ESplashField.F3.name + " VARCHAR, " + ESplashField.F4.name + " VARCHAR, "
          + ESplashField.F5.name + " VARCHAR, " + ESplashField.F6.name + " VARCHAR )");
      StatisDatabaseHelper.db = db;
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  private static void open() {
    getInstance(mContext);
    // This also reopens the connection after closeDB, since a closed handle reports isOpen as
    // false.
    if (db == null || !db.isOpen()) {
      db = instance.getWritableDatabase();
    }
  }

  protected static void closeDB() {
    if (db != null && db.isOpen()) {
      db.close();
    }
  }

  public static void releaseDB() {
    closeDB();
  }

  public static void updateSendValue(String namespace, String category, String item, String sendValue) {
    open();
    try {
      // Seconds since the epoch, cast to int for the INTEGER column.
      int time = (int) (System.currentTimeMillis() / 1000);

      // If no row has this key, the update changes nothing and no row is inserted.
      String sql = "UPDATE " + TABLE_NAME + " SET sended_value=?, sended_time=? WHERE item=?";

      db.execSQL(sql, new Object[] { sendValue, time, storeItem(namespace, category, item) });
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  public static void incStaticValue(String item, String value) {
    // Uses a fixed namespace and category, so these overloads always write keys that begin with
    // CloudService_test_.
    incStaticValue("CloudService", "test", item, value);
  }

  public static void incStaticValue(String item, int value) {
    incStaticValue(item, String.valueOf(value));
  }

  public static void incStaticValue(String namespace, String category, String item, String value) {
    // Read before open, because get opens the connection itself.
    StatisDto statisDto = StatisDatabaseHelper.get(namespace, category, item);
    open();
    try {

      // The first call for a key inserts the value as given, leaving sended_value null and
      // sended_time 0.
      if (statisDto == null) {
        String sql = "INSERT INTO " + TABLE_NAME + " ( item,namespace,category,value) values( ?, ?, ?, ? )";
        db.execSQL(sql, new String[] { storeItem(namespace, category, item), namespace, category, value });
      } else {
        // Values are stored as strings and summed as ints: a stored "5" plus a given "3" writes
        // "8". A non-numeric string throws NumberFormatException, which this catch for
        // SQLException does not handle.
        int orignValue = Integer.parseInt(statisDto.getValue());
        orignValue += Integer.parseInt(value);
        String sql = "UPDATE " + TABLE_NAME + " SET value=? WHERE item=?";

        db.execSQL(sql, new String[] { String.valueOf(orignValue), storeItem(namespace, category, item) });
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  public static JSONArray getAllasJSONArray() {
    JSONArray result = new JSONArray();
    open();
    String sql = "select * from " + TABLE_NAME;
    Cursor cursor = db.rawQuery(sql, null);
    try {
      // An empty table leaves the returned array empty.
      if (cursor.getCount() < 1) {
        cursor.close();
      } else {
        while (cursor.moveToNext()) {
          JSONObject jsonObject = new JSONObject();
          jsonObject.put(FIELD_NAMESPACE, cursor.getString(cursor.getColumnIndex(FIELD_NAMESPACE)));
          jsonObject.put(FIELD_CATEGORY, cursor.getString(cursor.getColumnIndex(FIELD_CATEGORY)));
          // The prefix is stripped using this row's own namespace and category, so the JSON item
          // matches the name the caller passed to incStaticValue.
          jsonObject.put(FIELD_ITEM, exploreItem(jsonObject.getString(FIELD_NAMESPACE), jsonObject.getString(FIELD_CATEGORY), cursor.getString(cursor.getColumnIndex(FIELD_ITEM))));
          jsonObject.put(FIELD_VALUE, cursor.getString(cursor.getColumnIndex(FIELD_VALUE)));
          jsonObject.put(FIELD_SENDED_VALUE, cursor.getString(cursor.getColumnIndex(FIELD_SENDED_VALUE)));
          // sended_time is read with getString, so the JSON holds it as text, for example "0" for
          // a row that was never sent.
          jsonObject.put(FIELD_SENDED_TIME, cursor.getString(cursor.getColumnIndex(FIELD_SENDED_TIME)));
          result.put(jsonObject);
        }
        cursor.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      cursor.close();
    }

    return result;
  }

  public static List<StatisDto> getAll() {
    List<StatisDto> result = new ArrayList<StatisDto>();
    open();
    String sql = "select * from " + TABLE_NAME;
    Cursor cursor = db.rawQuery(sql, null);
    try {
      if (cursor.getCount() < 1) {
        cursor.close();
      } else {
        while (cursor.moveToNext()) {
          // Maps each row the same way as getAllasJSONArray, except that sended_time is read as an
          // int.
          StatisDto staticDto = new StatisDto(cursor.getString(cursor.getColumnIndex(FIELD_NAMESPACE)), cursor.getString(cursor.getColumnIndex(FIELD_CATEGORY)));
          staticDto.setItem(exploreItem(staticDto.getNamespace(), staticDto.getCategory(), cursor.getString(cursor.getColumnIndex(FIELD_ITEM))));
          staticDto.setValue(cursor.getString(cursor.getColumnIndex(FIELD_VALUE)));
          staticDto.setSended_value(cursor.getString(cursor.getColumnIndex(FIELD_SENDED_VALUE)));
          staticDto.setSended_time(cursor.getInt(cursor.getColumnIndex(FIELD_SENDED_TIME)));
          result.add(staticDto);
        }
        cursor.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      cursor.close();
    }

    return result;
  }

  public static StatisDto get(String namespace, String category, String item) {
    StatisDto staticDto = null;
    open();
    try {
      String sql = "select * from " + TABLE_NAME + " where item = ?";
      // Looks the row up by the composite key, so the same item name under another namespace or
      // category is a different row.
      Cursor cursor = db.rawQuery(sql, new String[] { storeItem(namespace, category, item) });
      if (cursor.getCount() < 1) {
        cursor.close();
      } else {
        cursor.moveToFirst();
        // Namespace and category come from the arguments rather than from the row; they match
        // because both are part of the lookup key.
        staticDto = new StatisDto(namespace, category);
        staticDto.setItem(exploreItem(namespace, category, cursor.getString(cursor.getColumnIndex(FIELD_ITEM))));
        staticDto.setValue(cursor.getString(cursor.getColumnIndex(FIELD_VALUE)));
        staticDto.setSended_value(cursor.getString(cursor.getColumnIndex(FIELD_SENDED_VALUE)));
        staticDto.setSended_time(cursor.getInt(cursor.getColumnIndex(FIELD_SENDED_TIME)));
        cursor.close();
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }

    return staticDto;
  }

  /**
   * Drops the namespace_category_ prefix by its length. For CloudService, test and a stored
   * "CloudService_test_login", the prefix is 18 characters and the result is "login". An item
   * shorter than the prefix throws StringIndexOutOfBoundsException.
   */
  private static String exploreItem(String namespace, String category, String item) {
    int start = (namespace + "_" + category + "_").length();
    return item.substring(start);
  }

  /**
   * Builds the stored key by joining the three parts with underscores, for example
   * CloudService_test_login.
   */
  private static String storeItem(String namespace, String category, String item) {
    return namespace + "_" + category + "_" + item;
  }

  enum ESplashField {
    SPLASH_ID("splash_id", ""),
    SHOW_TIME("show_time", ""),
    F1("f1", ""),
    F2("f2", ""),
    F3("f3", ""),
    F4("f4", ""),
    F5("f5", ""),
    F6("f6", "");

    /**
     * Column name used when building the splash table and its insert statement.
     */
    public String name;
    public String desc;

    ESplashField(String value, String desc) {
      this.name = value;
      this.desc = desc;
    }

  }

  /**
   * Writes only splash_id and show_time, leaving f1 to f6 null. The table has no unique
   * constraint, so each REPLACE adds a new row.
   */
  final static String sql_update_splash_log = "REPLACE INTO " + TABLE_NAME_SPLASH + " ( " + ESplashField.SPLASH_ID.name + " , " + ESplashField.SHOW_TIME.name + " ) VALUES ( ? , ?) ";

  public static void addSplashLog(String data) {
    open();
    try {
      // show_time is seconds since the epoch, passed as a string bound argument.
      db.execSQL(sql_update_splash_log, new String[] { data, String.valueOf(System.currentTimeMillis() / 1000) });
    } catch (Exception e) {
      e.printStackTrace();
    }

  }
}
