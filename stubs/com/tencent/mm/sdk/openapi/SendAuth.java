/*
 * Stand-in for WeChat's SDK (a sign-in and share service, not rebuilt), with what WXEntryActivity calls: asks the
 * user to sign in with WeChat; the answer carries an auth code for the app's server.
 */
package com.tencent.mm.sdk.openapi;

public class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
    }

    public static class Resp extends BaseResp {
        public String code;
    }
}
