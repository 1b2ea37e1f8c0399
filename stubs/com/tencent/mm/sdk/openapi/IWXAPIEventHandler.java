/*
 * Stand-in for WeChat's SDK (a sign-in and share service, not rebuilt), with what WXEntryActivity calls: receives
 * WeChat's answers.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

    void onResp(BaseResp resp);
}
