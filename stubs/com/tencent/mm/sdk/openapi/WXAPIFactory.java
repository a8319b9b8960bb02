package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the WeChat open SDK's factory. Its handle finds WeChat by its package; this
 * stand-in cannot hand a request over to WeChat, so sendReq always answers false.
 */
public class WXAPIFactory {

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return isWXAppInstalled();
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                return false;
            }
        };
    }
}
