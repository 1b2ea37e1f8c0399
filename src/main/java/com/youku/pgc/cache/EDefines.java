/*
 * Holds the enums that describe a cache entry: key kind, storage mode and lookup kind.
 */
package com.youku.pgc.cache;

/**
 * 常量(Key常量用ECacheList)
 */
public class EDefines {
    public enum EKeyType {KEY_NONE, KEY_STRING, KEY_STRING_MD5, KEY_LONG, KEY_INTEGER}


    public enum EStoreType {
        /**
         * The numbers are bit flags: STORE_DB_RAM (5) is STORE_DB (1) plus STORE_RAM (4), which
         * Utils.isStoreType tests with a bitwise AND.
         */
        STORE_NONE(0), STORE_DB(1), STORE_FILE(2), STORE_RAM(4), STORE_DB_RAM(5);

        int type;
        private EStoreType(int type) {
            this.type = type;
        }
    }

    public enum ESearchType {
        SEARCH_POINT,
        SEARCH_RANGE
    }
}
