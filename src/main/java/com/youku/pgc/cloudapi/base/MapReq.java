/*
 * A generic request that sends a caller-supplied parameter map to a given API and host prefix,
 * with optional caching. It accepts any arguments, copies the map into the outgoing parameters,
 * and builds its cache key from the API path plus the map's text.
 */
package com.youku.pgc.cloudapi.base;

import com.youku.pgc.cache.CacheConfig;

import java.util.Map;

public class MapReq extends BaseReq {
    /**
     * Both toMap and buildCacheKey dereference this map, so it must be non-null.
     */
    protected Map<String, String> mParam;

    public MapReq(String ipPreFix, EApi api, Map<String, String> param) {
        setApi(api);
        mParam = param;
        mIpPreFix2 = ipPreFix;
    }

    public MapReq(String ipPreFix, EApi api, Map<String, String> param, CacheConfig cache) {
        setApi(api);
        mParam = param;
        mIpPreFix2 = ipPreFix;
        this.cache = cache;
    }

    String mIpPreFix2;
    CacheConfig cache;

    @Override
    public String getIpPreFix() {
        return mIpPreFix2;
    }

    @Override
    protected boolean checkArgs() {
        return true;
    }

    @Override
    protected void toMap(Map<String, String> map) {
        map.putAll(mParam);
    }

    @Override
    public CacheConfig getCacheConfig() {
        // Returns null when no cache config was supplied; otherwise it attaches this request to
        // the config and returns the value of setDto.
        return cache == null ? cache : cache.setDto(this);
    }

    @Override
    public void buildCacheKey() {
        // The key is the API path followed by the map's toString. Two maps with the same entries
        // in a different iteration order produce different keys.
        mCacheKey = mApi.API + mParam.toString();
    }


}
