/*
 * Maps a CacheConfig onto DBHelper rows and stores values as strings. Every operation first checks
 * through Utils.isStoreType that the config is stored in the database and does nothing otherwise.
 * Rows are owned by the literal "allUser" when the table is shared, or by the current user id
 * otherwise, and the dto key picks the row. Exceptions are printed and swallowed, so a failed read
 * returns null.
 */
package com.youku.pgc.cache;

import android.content.Context;
import android.os.AsyncTask;

import com.youku.pgc.qssk.user.User;

public class DBCacheDao {

    DBHelper dbHelper = null;

    public DBCacheDao(Context context) {

        dbHelper = DBHelper.getInstance(context);
    }

    <T, R> R get(final CacheConfig config) {
        // Returns the stored text cast to R; CacheMgr passes it on as a String for the value
        // constructor.
        boolean isStore = Utils.isStoreType(config, EDefines.EStoreType.STORE_DB);
        R result = null;
        try {

            if (isStore) {
                String json = dbHelper.pointQuery(config.cache.table, config.dto.getKey(), config.cache.allUser ? ("allUser") : (User.getUserId()));

                result = (R) json;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    <T> void put(final CacheConfig config, String json) {

        boolean isStore = Utils.isStoreType(config, EDefines.EStoreType.STORE_DB);
        try {

            if (isStore) {
                // DBHelper's replace statement overwrites any row with the same owner and key.
                dbHelper.upsert(config.cache.table, config.dto.getKey(), json, config.cache.allUser ? ("allUser") : (User.getUserId()));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    <T> void putAsync(final CacheConfig config, final String json) {
        // Runs the same write as put on the default AsyncTask executor, so it returns before the
        // row is stored.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                boolean isStore = Utils.isStoreType(config, EDefines.EStoreType.STORE_DB);
                try {

                    if (isStore) {
                        dbHelper.upsert(config.cache.table, config.dto.getKey(), json, config.cache.allUser ? ("allUser") : (User.getUserId()));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
        
    }

    public void delete(CacheConfig config) {
        boolean isStore = Utils.isStoreType(config, EDefines.EStoreType.STORE_DB);
        try {
            if (isStore) {
                // Uses the same owner rule as get and put, so a shared table deletes the "allUser"
                // row.
                dbHelper.delete(config.cache.table, config.dto.getKey(), config.cache.allUser ? "allUser" : User.getUserId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
