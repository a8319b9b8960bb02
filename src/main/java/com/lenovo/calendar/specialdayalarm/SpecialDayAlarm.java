package com.lenovo.calendar.specialdayalarm;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.lenovo.calendar.provider.CalendarProviderContract;

/**
 * Re-arms the alarms of the special days (the provider's advertisement rows) together with the
 * other reminders, through the provider's schedule_alarms path.
 */
public class SpecialDayAlarm {
    public static void scheduleAll(Context context) {
        context.getContentResolver().update(
                Uri.withAppendedPath(CalendarProviderContract.CONTENT_URI, "schedule_alarms"),
                new ContentValues(), null, null);
    }
}
