package com.umeng.message;

import android.content.Context;

/** Stand-in for the Umeng push SDK: the device is never registered, so there is no id. */
public class UmengRegistrar {
    public static String getRegistrationId(Context context) {
        return "";
    }
}
