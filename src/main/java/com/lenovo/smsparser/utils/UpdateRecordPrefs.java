/*
 * Keeps the time of the last update in its own SharedPreferences file.
 */
package com.lenovo.smsparser.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class UpdateRecordPrefs
{
    /**
     * Returns -1 for a null context but 0 when nothing was stored, so callers can tell the two
     * apart. The unit is whatever the caller stored; nothing here converts it.
     */
    public static long getLastUpdateTime(Context context)
    {
        long last = -1;
        if (context != null)
        {
            SharedPreferences prefs = context.getSharedPreferences("com.lenovo.smsparser.service.updateSmsRecordTask",
                    Context.MODE_APPEND);
            last = prefs.getLong("lastUpdateTime", 0);
        }
        return last;
    }
    
    /**
     * A null context skips the write; apply persists the value asynchronously.
     */
    public static void setLastUpdateTime(Context context, long time)
    {
        if (context != null)
        {
            SharedPreferences prefs = context.getSharedPreferences("com.lenovo.smsparser.service.updateSmsRecordTask",
                    Context.MODE_APPEND);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("lastUpdateTime", time);
            editor.apply();
        }
    }
}
