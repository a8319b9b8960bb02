package com.lenovo.smsparser.utils;

import android.content.Context;

/**
 * Keeps the report of the last rule update, which debugInfo shows.
 */
public class UpdateInfoStore
{
    private static final String PREFS = "com.lenovo.smsparser.updateinfo";
    private static final String KEY_INFO = "updateInfo";

    public static String getUpdateInfo(Context context)
    {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_INFO, "");
    }

    public static void saveUpdateInfo(Context context, String info)
    {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_INFO, info).apply();
    }
}
