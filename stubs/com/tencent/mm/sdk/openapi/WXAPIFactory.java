package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Stand-in for the WeChat open SDK's factory. Its handle finds WeChat by its package and hands a
 * request to it as a plain send intent: the page's link as the text, its title as the subject,
 * the rest as extras. False when WeChat is missing or takes no such intent.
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
                if (!isWXAppInstalled()) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage("com.tencent.mm").setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, req.message.mediaObject.webpageUrl)
                        .putExtra(Intent.EXTRA_SUBJECT, req.message.title)
                        .putExtra("description", req.message.description)
                        .putExtra("thumbData", req.message.thumbData)
                        .putExtra("transaction", req.transaction).putExtra("scene", req.scene);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                try {
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }
        };
    }
}
