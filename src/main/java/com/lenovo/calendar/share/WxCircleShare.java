package com.lenovo.calendar.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.lenovo.calendar.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;

/**
 * Shares a web page link with a thumbnail to WeChat Moments.
 */
public class WxCircleShare {
    private final Activity activity;
    private final IWXAPI api;

    public WxCircleShare(Activity activity, IWXAPI api) {
        this.activity = activity;
        this.api = api;
    }

    public boolean shareToCircle(Bitmap image, String url, String title, String description) {
        if (!api.isWXAppInstalled()) {
            Toast.makeText(activity, R.string.share_wrong, Toast.LENGTH_SHORT).show();
            return false;
        }
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = title;
        message.description = description;
        if (image != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createScaledBitmap(image, 120, 120, true).compress(Bitmap.CompressFormat.JPEG, 80, out);
            message.thumbData = out.toByteArray();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        return api.sendReq(req);
    }
}
