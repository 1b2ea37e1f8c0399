/*
 * Stand-in for WeChat's SDK (a sign-in and share service, not rebuilt), with what WXEntryActivity calls: the link
 * to the WeChat app.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

    boolean isWXAppInstalled();

    /** Hands a request to the WeChat app; false when it was not sent. */
    boolean sendReq(BaseReq req);

    /**
     * Reads WeChat's answer from the intent that started the callback activity again and hands it to the handler;
     * false when the intent holds no answer.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
