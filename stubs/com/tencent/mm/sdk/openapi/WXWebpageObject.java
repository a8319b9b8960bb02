package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat open SDK's web page object (the field the app sets). */
public class WXWebpageObject {
    public String webpageUrl;
}
