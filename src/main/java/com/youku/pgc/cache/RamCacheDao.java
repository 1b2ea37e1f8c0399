/*
 * Keeps cached values in memory, keyed by each descriptor's key. Every get, put and delete first
 * asks Utils.isStoreType whether the descriptor's storage mode includes the RAM bit, and otherwise
 * does nothing (get returns null). Exceptions, such as a null key or value reaching toString in
 * the log calls, are printed and swallowed.
 */
package com.youku.pgc.cache;

import com.youku.framework.utils.Log;
import com.youku.pgc.cache.EDefines.EStoreType;

import java.util.LinkedHashMap;
import java.util.Map;

public class RamCacheDao {
    String TAG = RamCacheDao.class.getSimpleName();




    /**
     * Insertion-ordered and unbounded; entries stay until delete or clearAll removes them.
     */
    Map<Object, Object> mCache = new LinkedHashMap<Object, Object>();



    <T, R> R get(CacheConfig config) {
        if(Utils.isStoreType(config, EStoreType.STORE_RAM)) {
            try {
                Log.d(TAG, "** get key= " + config.dto.getKey().toString());
                // Unchecked cast to the caller's type R, so a mismatched type fails at the
                // caller's assignment, not here.
                return (R)mCache.get(config.dto.getKey());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void put(CacheConfig config, Object v) {
        if(Utils.isStoreType(config, EStoreType.STORE_RAM)) {
            try {
                Log.d(TAG, "** put key= " + config.dto.getKey().toString());
                // A null value throws here before the put runs, so the map never receives a null
                // value.
                Log.d(TAG, "** put value= " + v.toString());
                mCache.put(config.dto.getKey(), v);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void delete(CacheConfig config) {
        if(Utils.isStoreType(config, EStoreType.STORE_RAM)) {
            try {
                Log.d(TAG, "** delete key= " + config.dto.getKey().toString());
                mCache.remove(config.dto.getKey());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void clearAll() {
        mCache.clear();
    }
}
