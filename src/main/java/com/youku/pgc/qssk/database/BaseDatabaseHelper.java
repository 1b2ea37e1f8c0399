package com.youku.pgc.qssk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.youku.framework.utils.FileUtils;

public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * @param context
	 * @param databasePath
	 *            DB name with full path
	 * @param currentVersion
	 */
	public BaseDatabaseHelper(Context context, String databasePath,
			int currentVersion) {
		// The path is split: its folder goes to the DatabaseContext wrapper, and only the file
		// name goes to SQLiteOpenHelper.
		super(new DatabaseContext(context, FileUtils
				.getFolderName(databasePath)), FileUtils
				.getFileName(databasePath), null, currentVersion);
	}

	/**
	 * open database for helper, if db is already opened, db does not change.
	 * close db after finished.
	 * 
	 * @param helper
	 *            Database helper
	 * @param db
	 *            Database handler
	 * @return Database
	 */
	protected static SQLiteDatabase open(BaseDatabaseHelper helper,
			SQLiteDatabase db) {
		// Reuses the handle while it is still open; otherwise getWritableDatabase may create the
		// file and run onCreate. Callers must keep the returned handle.
		if (db == null || !db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		return db;
	}

	/**
	 * close db if it is open
	 * 
	 * @param db
	 */
	protected static void closeDB(SQLiteDatabase db) {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

}
