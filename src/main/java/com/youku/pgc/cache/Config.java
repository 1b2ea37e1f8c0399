/*
 * Holds the default cache table name as a public constant.
 */
package com.youku.pgc.cache;

public class Config {

    public final static String DEFAULT_TABLE = "defalut_cache";
}
