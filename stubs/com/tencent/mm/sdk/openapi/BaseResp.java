/*
 * Stand-in for WeChat's SDK (a sign-in and share service, not rebuilt), with what WXEntryActivity calls: an answer
 * from the WeChat app.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
    public static final int ERR_OK = 0;

    /** ERR_OK, or why the request failed (for example the user cancelled). */
    public int errCode;
}
