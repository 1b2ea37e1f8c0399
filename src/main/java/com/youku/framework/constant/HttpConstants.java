/*
 * Lower-case names of the HTTP Cache-Control and Expires headers.
 */
package com.youku.framework.constant;

public class HttpConstants {

    public static final String CACHE_CONTROL = "cache-control";
    public static final String EXPIRES = "expires";

}
