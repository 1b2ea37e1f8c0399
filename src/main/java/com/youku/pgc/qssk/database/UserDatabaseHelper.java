/*
 * Keeps per-user settings and profile data in a SQLite file named user.db under the path from
 * PathUtils.geUserPath, as text rows keyed by user id and attribute name in two tables, setting
 * and info, the latter with a sync column. One helper instance and one database handle are held in
 * static fields and shared by every static accessor. Each accessor calls open() first, which
 * reuses the handle while it is open and otherwise asks the helper for a writable database.
 * Readers turn a failure or an absent row into a default (0, empty string or null); writers use
 * REPLACE so a second write for the same key overwrites the first, and print the stack trace on
 * error.
 */
package com.youku.pgc.qssk.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.youku.pgc.qssk.database.UserDatabaseStatement.ESetting;
import com.youku.pgc.qssk.database.UserDatabaseStatement.EUserInfoAttr;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.utils.PathUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * User Database
 * 
 */
public class UserDatabaseHelper extends BaseDatabaseHelper {

	private static final String USER_DB_NAME = "user.db";
	private static final int USER_DB_VERSION = 1;
	/**
	 * Shared handle reused across calls; set by open() and by onCreate, and cleared by destory.
	 */
	private static SQLiteDatabase db = null;
	private static UserDatabaseHelper instance = null;
	/**
	 * Recorded only by the getInstance call that creates the helper; later calls keep that first
	 * value.
	 */
	private static Context context;

	/**
	 * Lazily creates the single helper; the context argument is ignored once an instance exists.
	 */
	private static UserDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			UserDatabaseHelper.context = context;
			instance = new UserDatabaseHelper(context, PathUtils.geUserPath()
					+ USER_DB_NAME, USER_DB_VERSION);
		}

		return instance;
	}

	/**
	 * Closes the shared handle and drops both the handle and the helper, so the next accessor call
	 * builds a new helper and reopens the file.
	 */
	public static void destory() {
		if (db != null) {
			try {
				closeDB(db);
			} catch (Exception e) {
				e.printStackTrace();
			}
			db = null;
		}
		instance = null;
	}

	public UserDatabaseHelper(Context context, String databasePath,
			int currentVersion) {
		super(context, databasePath, currentVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// The composite primary key on user id and attribute name makes each REPLACE act as an
			// upsert for that pair.
			db.execSQL(" CREATE TABLE IF NOT EXISTS setting ( user_id VARCHAR, attr_name VARCHAR, attr_value VARCHAR,PRIMARY KEY(user_id,attr_name) )");
			db.execSQL(" CREATE TABLE IF NOT EXISTS info ( user_id VARCHAR, attr_name VARCHAR, attr_value VARCHAR, sync SMALLINT, PRIMARY KEY(user_id,attr_name) )");
			UserDatabaseHelper.db = db;
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * With version 1 as the only version, no upgrade step runs; raising USER_DB_VERSION would
	 * leave both tables as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private static void open() {
		db = open(getInstance(context), db);
	}

	protected static void closeDB() {
		closeDB(db);
	}

	/**
	 * Closes the shared handle but keeps the reference and the helper; the next open() sees it is
	 * closed and reopens it.
	 */
	public static void releaseDB() {
		closeDB();
	}

	// Set And Get Setting
	protected static long getUserSettingLong(ESetting attrName) {
		long result = 0;

		// An empty user id leaves no key to look up, so the default 0 is returned without touching
		// the database.
		if (TextUtils.isEmpty(User.getUserId())) {
			return result;

		}

		if (TextUtils.isEmpty(attrName.name)) {
			return result;

		}

		open();
		try {
			final Cursor cursor = db.rawQuery(UserDatabaseStatement.getSetting(),
					new String[] { User.getUserId(), attrName.name });

			// An unset attribute gives an empty cursor and returns 0, so a stored 0 and an absent
			// row look the same to callers.
			if (cursor.getCount() < 1) {
				cursor.close();
				return result;
			}

			cursor.moveToFirst();

			// Long.valueOf throws on null or non-numeric text and the catch turns that into 0;
			// stored text 42 gives 42.
			result = Long.valueOf(cursor.getString(0));
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = 0;
		}

		return result;
	}

	protected static int getUserSettingInt(ESetting attrName) {
		int result = 0;

		if (TextUtils.isEmpty(User.getUserId())) {
			return result;

		}

		if (TextUtils.isEmpty(attrName.name)) {
			return result;

		}

		open();
		try {
			final Cursor cursor = db.rawQuery(UserDatabaseStatement.getSetting(),
					new String[] { User.getUserId(), attrName.name });

			if (cursor.getCount() < 1) {
				cursor.close();
				return result;
			}

			cursor.moveToFirst();

			final String value = cursor.getString(0);
			cursor.close();
			// The cursor is closed before parsing, so a bad value such as abc still releases it
			// before the catch sets 0.
			result = Integer.valueOf(value);
		} catch (Exception e) {
			e.printStackTrace();
			result = 0;
		}

		return result;
	}

	protected static void setUserSettingInt(ESetting attrName,
			int attrValue) {
		if (attrName == null) {
			return;
		}
		open();
		try {
			// REPLACE removes any row with the same user id and attribute and inserts the new one,
			// so the latest value wins; the value is bound as text, e.g. 720 becomes "720".
			db.execSQL(
					"REPLACE INTO setting ( user_id , attr_name , attr_value )  VALUES ( ? , ? , ?) ",
					new String[] { User.getUserId(), attrName.name,
							String.valueOf(attrValue) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected static void setUserSettingLong(ESetting attrName,
			long attrValue) {

		if (attrName == null) {
			return;
		}

		open();
		try {
			db.execSQL(
					"REPLACE INTO setting ( user_id , attr_name , attr_value )  VALUES ( ? , ? , ?) ",
					new String[] { User.getUserId(), attrName.name,
							String.valueOf(attrValue) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Set And Get User Info
	protected static Map<EUserInfoAttr, String> getChangedUserInfos() {
		Map<EUserInfoAttr, String> result = null;

		if (TextUtils.isEmpty(User.getUserId())) {
			return result;

		}

		open();
		try {
			final Cursor cursor = db.rawQuery(
					UserDatabaseStatement.getChangedUserInfosSql(),
					new String[] { User.getUserId() });

			// Sized to the row count; it is swapped for null below when there are no rows, so
			// callers get either null or a non-empty map.
			result = new HashMap<EUserInfoAttr, String>(cursor.getCount());
			
			if (cursor.getCount() < 1) {
				cursor.close();
				result = null;
				return result;
			}

			cursor.moveToFirst();
			do {
				// Column 0 is mapped to an attribute through getByName and column 1 is its value;
				// if two rows map to the same attribute, the later row's value is kept.
				result.put(EUserInfoAttr.getByName(cursor.getString(0)),
						cursor.getString(1));
			} while (cursor.moveToNext());
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	protected static String getUserInfoString(EUserInfoAttr attrName) {
		String result = "";

		if (TextUtils.isEmpty(User.getUserId())) {
			return result;

		}

		if (TextUtils.isEmpty(attrName.name)) {
			return result;

		}

		open();
		try {
			final Cursor cursor = db.rawQuery(UserDatabaseStatement.getUserInfoSql(),
					new String[] { User.getUserId(), attrName.name });

			if (cursor.getCount() < 1) {
				cursor.close();
				return result;
			}

			cursor.moveToFirst();

			result = cursor.getString(0);
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}

		return result;
	}

	protected static int getUserInfoInt(EUserInfoAttr attrName) {
		int result = 0;

		if (TextUtils.isEmpty(User.getUserId())) {
			return result;

		}

		if (TextUtils.isEmpty(attrName.name)) {
			return result;

		}

		open();
		try {
			final Cursor cursor = db.rawQuery(UserDatabaseStatement.getUserInfoSql(),
					new String[] { User.getUserId(), attrName.name });

			if (cursor.getCount() < 1) {
				cursor.close();
				return result;
			}

			cursor.moveToFirst();

			final String value = cursor.getString(0);
			cursor.close();
			result = Integer.valueOf(value);
		} catch (Exception e) {
			e.printStackTrace();
			result = 0;
		}

		return result;
	}

	// App-wide info, stored under the "_app_" user id
	protected static String getInfoString(EUserInfoAttr attrName) {
		// Skips the user-id check because these rows always use the fixed _app_ id.
		String result = "";

		if (TextUtils.isEmpty(attrName.name)) {
			return result;
		}

		open();
		try {
			final Cursor cursor = db.rawQuery(UserDatabaseStatement.getUserInfoSql(),
					new String[] { "_app_", attrName.name });

			if (cursor.getCount() < 1) {
				cursor.close();
				return result;
			}

			cursor.moveToFirst();

			result = cursor.getString(0);
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}

		return result;
	}
	
	protected static long getUserInfoLong(EUserInfoAttr attrName) {
		long result = 0;
		// Reuses the string reader, so an empty user id, a missing row or a read failure gives an
		// empty string, which Long.valueOf rejects, leaving 0; stored "1500" returns 1500.
		String result_s = getUserInfoString(attrName);
		
		try {
			result = Long.valueOf(result_s);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	protected static void updataUserInfoString(EUserInfoAttr attrName,
			String attrValue) {
		// Defaults isChange to 0, so each plain setter also resets the sync column of the row it
		// replaces.
		updataUserInfoString(attrName, attrValue, 0);
	}

	protected static void updataUserInfoInt(EUserInfoAttr attrName, int attrValue) {
		updataUserInfoInt(attrName, attrValue, 0);
	}
	
	protected static void updataUserInfoInt(EUserInfoAttr attrName, int attrValue, int isChange) {
		updataUserInfoString(attrName, String.valueOf(attrValue), isChange);
	}

	protected static void updataUserInfoLong(EUserInfoAttr attrName, long attrValue) {
		// Stores the value as decimal text through the two-argument string setter, which writes
		// sync 0.
		updataUserInfoString(attrName, String.valueOf(attrValue));
	}
	
	protected static void updataUserInfoString(EUserInfoAttr attrName,
			String attrValue, int isChange) {
		if (attrName == null) {
			return;
		}

		open();
		try {
			// The whole row including sync is replaced, so the isChange passed here overwrites any
			// earlier flag for this attribute.
			db.execSQL(
					"REPLACE INTO info ( user_id , attr_name , attr_value , sync )  VALUES ( ? , ? , ?, ?) ",
					new String[] { User.getUserId(), attrName.name, attrValue, String.valueOf(isChange) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected static void updataInfoString(EUserInfoAttr attrName,
			String attrValue, int isChange) {
		if (attrName == null) {
			return;
		}

		open();
		try {
			// Same upsert as the per-user variant but keyed by _app_, so the value does not depend
			// on the current user.
			db.execSQL(
					"REPLACE INTO info ( user_id , attr_name , attr_value , sync )  VALUES ( ? , ? , ?, ?) ",
					new String[] { "_app_", attrName.name, attrValue, String.valueOf(isChange) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected static void updataSyncFlag(int isChange) {
		open();
		try {
			db.execSQL(
					"REPLACE INTO info ( sync )  VALUES ( ? ) ",
					new String[] { String.valueOf(isChange) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
