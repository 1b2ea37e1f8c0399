/*
 * Checks that a DatabaseContext, built on the application and a folder path, makes a plain
 * SQLiteOpenHelper keep its database file in that folder. The helper creates a table in onCreate
 * and writes a row through the helper, then closes it. The file is then opened again directly by
 * path, and its row count shows the write landed there.
 */
package com.youku.pgc.qssk.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DatabaseContextTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The user database lives in the user folder that BaseDatabaseHelper hands on, made if missing. */
    @Test
    public void helperOpensItsDatabaseInTheGivenFolder() {
        File folder = new File(tmp.getRoot(), "user/1");
        SQLiteOpenHelper helper = new SQLiteOpenHelper(
                new DatabaseContext(RuntimeEnvironment.getApplication(), folder.getPath()), "user.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE setting (k VARCHAR)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // The first getWritableDatabase call runs onCreate, so the setting table exists before
        // this insert.
        helper.getWritableDatabase().execSQL("INSERT INTO setting VALUES ('a')");
        // The helper is closed before the file is reopened by path, so the later check reads only
        // what the helper wrote.
        helper.close();
        assertTrue(new File(folder, "user.db").isFile());
        // Flags 0 is SQLiteDatabase.OPEN_READWRITE; opening by absolute path skips the custom
        // context entirely, so a count of 1 proves the row is in this exact file.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(folder, "user.db").getPath(), null, 0);
        assertEquals(1, db.rawQuery("SELECT k FROM setting", null).getCount());
        db.close();
    }
}
