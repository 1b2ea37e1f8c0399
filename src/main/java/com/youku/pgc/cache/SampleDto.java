/*
 * A cache descriptor holding a String key together with its key kind, storage mode and lookup
 * kind. Stores read the key and storage mode through ICacheDto. The ECacheList and String
 * constructors default to a string key, point lookup and STORE_DB_RAM, while the first constructor
 * takes all four values as given.
 */
package com.youku.pgc.cache;

import com.youku.pgc.cache.EDefines.EKeyType;
import com.youku.pgc.cache.EDefines.ESearchType;
import com.youku.pgc.cache.EDefines.EStoreType;

public class SampleDto implements ICacheDto {

    public String key;
    public EKeyType keyType = null;
    public EStoreType storeType = null;
    public ESearchType searchType = null;

    public SampleDto(EKeyType keyType, EStoreType storeType, ESearchType searchType, String key) {
        this.keyType = keyType;
        this.storeType = storeType;
        this.searchType = searchType;
        this.key = key;
    }

    public SampleDto(ECacheList cache) {
        keyType = EKeyType.KEY_STRING;
        // Entries without a storage mode, such as STR_2_DATA or NONE, fall back to STORE_DB_RAM
        // and therefore pass both the RAM and the database checks.
        storeType = cache.storeType!=null ? cache.storeType:EStoreType.STORE_DB_RAM;
        searchType = ESearchType.SEARCH_POINT;
        key = cache.key;
    }

    public SampleDto(String key) {
        this.keyType = EKeyType.KEY_STRING;
        storeType = EStoreType.STORE_DB_RAM;
        searchType = ESearchType.SEARCH_POINT;
        this.key = key;
    }

    @Override
    public <K> K getKey() {
        // Unchecked generic cast of the String key, so a caller expecting another type fails at
        // its own assignment.
        return (K)key;
    }

    @Override
    public EStoreType getStoreType() {
        return storeType;
    }
}
