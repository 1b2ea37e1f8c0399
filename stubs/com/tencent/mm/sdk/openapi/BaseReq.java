/*
 * Stand-in for WeChat's SDK (a sign-in and share service, not rebuilt), with what WXEntryActivity calls: a request
 * to the WeChat app.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
}
