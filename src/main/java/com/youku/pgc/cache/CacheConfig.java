/*
 * Pairs an ECacheList table with the dto that supplies the row key; the one-argument constructor
 * leaves dto null until setDto, which returns this for chaining.
 */
package com.youku.pgc.cache;

public class CacheConfig {
    public ECacheList cache;
    public ICacheDto dto;
    static final String DEFAULT_TABLE = "defalut_cache";

    public CacheConfig(ICacheDto dto, ECacheList cache) {
        this.cache = cache;
        this.dto = dto;
    }

    public CacheConfig(ECacheList cache) {
        this.cache = cache;
    }

    public CacheConfig setDto(ICacheDto dto) {
        this.dto = dto;
        return this;
    }

}
