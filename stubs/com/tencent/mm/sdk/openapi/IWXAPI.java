package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat open SDK's API handle (the SDK is not served): the members the app's
 * share code calls.
 */
public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(SendMessageToWX.Req req);
}
