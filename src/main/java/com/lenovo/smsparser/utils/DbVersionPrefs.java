/*
 * Stores one int, the database version code, in its own SharedPreferences file.
 */
package com.lenovo.smsparser.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class DbVersionPrefs
{
    /**
     * Returns 0 both for a null context and when no version was ever stored.
     */
    public static int getDbVersion(Context context)
    {
        int version = 0;
        if (context != null)
        {
            SharedPreferences prefs = context.getSharedPreferences("com.lenovo.smsparser.dbversion", Context.MODE_APPEND);
            version = prefs.getInt("dbVersionCode", 0);
        }
        return version;
    }
    
    public static void setDbVersion(Context context, int dbVersionCode)
    {
        if (context != null)
        {
            SharedPreferences prefs = context.getSharedPreferences("com.lenovo.smsparser.dbversion", Context.MODE_APPEND);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("dbVersionCode", dbVersionCode);
            // apply updates the in-memory value at once and writes it to disk asynchronously.
            editor.apply();
        }
    }
}
