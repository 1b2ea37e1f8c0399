package com.youku.pgc.qssk.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Context whose databases live in the given folder instead of the app's database folder, so
 * SQLiteOpenHelper opens its file there.
 */
public class DatabaseContext extends ContextWrapper {
	private final String mFolder;

	public DatabaseContext(Context base, String folder) {
		super(base);
		mFolder = folder;
	}

	@Override
	public File getDatabasePath(String name) {
		File dir = new File(mFolder);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, name);
	}

	/** Older SQLiteOpenHelper versions open the file through this call. */
	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory,
				errorHandler);
	}
}
