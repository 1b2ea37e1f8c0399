/*
 * Describes a cache entry by its key and storage mode, which RamCacheDao and Utils.isStoreType
 * read through CacheConfig.dto.
 */
package com.youku.pgc.cache;

public interface ICacheDto {
    public <K> K getKey();
    public EDefines.EStoreType getStoreType();
}
