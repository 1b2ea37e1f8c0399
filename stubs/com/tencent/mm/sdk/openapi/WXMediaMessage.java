/*
 * Stand-in for WeChat's SDK (a sign-in and share service, not rebuilt), with what WXEntryActivity calls: a web page
 * link card sent to WeChat.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public String title;
    public String description;
    public String webpageUrl;
    /** JPEG thumbnail. */
    public byte[] thumbData;
}
