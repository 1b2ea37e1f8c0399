/*
 * Puts a memory layer (RamCacheDao) in front of a SQLite layer (DBCacheDao) for values addressed
 * by a CacheConfig. Reads try memory, then the database, then fall back to a default instance, and
 * each hit or default is copied into memory. Writes go to memory and, for non-null values, to the
 * database as the value's toString() text, so a stored type round-trips only if its String
 * constructor accepts that text. Both DAOs are static and set by setContext, which must run before
 * any get, put or delete.
 */
package com.youku.pgc.cache;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.youku.framework.utils.Log;

import java.lang.reflect.Constructor;

/**
 * Two-level cache (memory and database).
 * Call setContext() once before use.
 * use get();put();delete()
 * ECacheList stands for a table.
 * CacheMgr.get() reads the database, so call it off the UI thread.
 * CacheMgr.getAsync() delivers the value through the listener.
 */
public class CacheMgr {

    static String TAG = CacheMgr.class.getSimpleName();
    static DBCacheDao dbCacheDao;
    static RamCacheDao ramCacheDao;

    /**
     * Replaces both layers, so calling it again drops everything held in memory.
     */
    public static void setContext(final Context context) {
        dbCacheDao = new DBCacheDao(context);
        ramCacheDao = new RamCacheDao();
    }

    /**
     * Runs get on a background task; onPreGet fires before the task starts and onPostGet gets the
     * result on the main thread, including a default value when nothing was stored.
     */
    public static <V> void getAsync(final CacheConfig config, final Class<V> valueClazz, final CacheMgrListener listener) {
        AsyncTask<Void, Void, V> asyncTask = new AsyncTask<Void, Void, V>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (listener != null) {
                    listener.onPreGet(config, valueClazz);
                }
            }
            @Override
            protected V doInBackground(Void... params) {
                return CacheMgr.get(config, valueClazz);
            }
            @Override
            protected void onPostExecute(V value) {
                super.onPostExecute(value);
                if (listener != null) {
                    listener.onPostGet(config, valueClazz, value);

                }
            }

        };
        // From Honeycomb on, the thread pool executor lets several reads run in parallel rather
        // than queueing behind other AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
        } else {
            asyncTask.execute(new Void[]{});
        }
    }

    /**
     * Example: after put(cfg, 5) the database holds "5"; with memory empty, get(cfg,
     * Integer.class) reads "5", calls new Integer("5") and caches 5 in memory.
     */
    public static <V> V get(CacheConfig config, Class<V> valueClazz) {
        V result = ramCacheDao.get(config);
        if (result == null) {
            String json = dbCacheDao.get(config);
            if (json != null) {
                Constructor<V> constructor;
                try {
                    // Needs a public constructor taking one String; if there is none, or it
                    // throws, the error is only logged and the default path below is used.
                    constructor = valueClazz.getConstructor(String.class);
                    result = constructor.newInstance(json);
                    ramCacheDao.put(config, result);
                } catch (Exception e) {
                    Log.e(TAG, e.getClass() + " " + e.getMessage());
                    e.printStackTrace();
                }
            }
            // Boxed primitives get false or zero, and any other type needs a public no-argument
            // constructor.
            if (result == null) {
                try {
                    if (valueClazz == Boolean.class) {
                        result = (V) new Boolean(false);
                    } else if (valueClazz == Integer.class) {
                        result = (V) new Integer(0);
                    } else if (valueClazz == Long.class) {
                        result = (V) new Long(0);
                    } else if (valueClazz == Float.class) {
                        result = (V) new Float(0);
                    } else if (valueClazz == Double.class) {
                        result = (V) new Double(0);
                    } else {
                        result = valueClazz.newInstance();
                    }

                    // The default is cached in memory, so later gets return it without reading the
                    // database until a put or delete changes the entry.
                    ramCacheDao.put(config, result);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Shortcut that builds the config from the table alone, with a SampleDto as its key source.
     */
    public static <V> V get(ECacheList cache, Class<V> valueClazz) {
        return get(new CacheConfig(new SampleDto(cache), cache), valueClazz);
    }

    /**
     * Memory takes the value even when it is null, but a null value never reaches the database, so
     * the previous database row stays.
     */
    public static <V> void put(final CacheConfig config, V value) {
        ramCacheDao.put(config, value);
        if (value != null) {
            dbCacheDao.put(config, value.toString());
        }
    }

    /**
     * Same as put, except the database write happens on a background task, so a get right after it
     * is served from memory.
     */
    public static <V> void putAsync(final CacheConfig config, V value) {
        ramCacheDao.put(config, value);
        if (value != null) {
            dbCacheDao.putAsync(config, value.toString());
        }
    }

    public static <V> void put(ECacheList cache, V value) {
        put(new CacheConfig(new SampleDto(cache), cache), value);
    }

    public static void delete(final CacheConfig config) {
        ramCacheDao.delete(config);
        dbCacheDao.delete(config);
    }

    public static void delete(ECacheList config) {
        delete(new CacheConfig(new SampleDto(config), config));
    }

    /**
     * Clears only the memory layer; database rows remain and are reloaded on the next get.
     */
    public static void clearAll() {
        if (ramCacheDao != null) {
            ramCacheDao.clearAll();
        }
    }

    /**
     * Callbacks for getAsync, one before the read starts and one with the value it returned.
     */
    public interface CacheMgrListener {

        public <V> void onPreGet(CacheConfig config, Class<V> valueClazz);

        public <V> void onPostGet(CacheConfig config, Class<V> valueClazz, V value);
    }
}
