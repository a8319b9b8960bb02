package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the Umeng push SDK (not served by any registry): no push channel is opened; an
 * alias request is answered as not added.
 */
public class PushAgent {
    private static PushAgent sInstance;

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    public void onAppStart() {
    }

    public void enable() {
    }

    public void enable(IUmengRegisterCallback callback) {
    }

    public void addAlias(String alias, String type, UTrack.ICallBack callback) {
        if (callback != null) {
            callback.onMessage(false, "push service not available");
        }
    }
}
