/*
 * Reads and writes the SMS-sync on/off switch in a SharedPreferences file.
 */
package com.lenovo.smsparser.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SyncPrefs
{
    /**
     * A null context makes this a silent no-op.
     */
    public static void setSmsSyncEnabled(Context context, boolean enabled)
    {
        if (context != null)
        {
            SharedPreferences prefs = context.getSharedPreferences("com.lenovo.smsparser.utils.ConfigUtils", Context.MODE_APPEND);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("sync_sms", enabled);
            editor.apply();
        }
    }
    
    /**
     * Defaults to false for a null context or an unset key, so syncing stays off until it is
     * enabled. SmsSyncService checks this once in onCreate.
     */
    public static boolean isSmsSyncEnabled(Context context)
    {
        boolean isEnabled = false;
        if (context != null)
        {
            SharedPreferences prefs = context.getSharedPreferences("com.lenovo.smsparser.utils.ConfigUtils", Context.MODE_APPEND);
            isEnabled = prefs.getBoolean("sync_sms", false);
        }
        return isEnabled;
    }
}
