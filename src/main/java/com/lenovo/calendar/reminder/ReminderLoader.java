/*
 * Reads reminders in the background from the calendar provider's content URI, skips some row
 * types, and returns the rest sorted for the reminder list. Each start forces a fresh query.
 * Stopping cancels a running load, and reset also cancels.
 */
package com.lenovo.calendar.reminder;

import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lenovo.calendar.provider.CalendarProviderContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReminderLoader extends AsyncTaskLoader {

    public ReminderLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
       // Always starts a new load, even when a result was delivered before.
       forceLoad();
    }
    
    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
    
    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
    }

    @Override
    public Object loadInBackground() {
        return loadReminders();
    }

    /**
     * A failure while reading is printed, and the rows read so far are still returned, so a
     * failing query gives a partial or empty list instead of an error. The cursor is closed in
     * finally whether or not reading failed.
     */
    public List<Reminder2> loadReminders() {
        List<Reminder2> list = new ArrayList<Reminder2>();
        Cursor cursor = null;
        try {
            ContentResolver cr = getContext().getContentResolver();
            cursor = cr.query(CalendarProviderContract.CalendarUris.CONTENT_URI, null, null, null, null);
            Reminder2 item;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    item = new Reminder2();
                    item.type = cursor.getInt(cursor.getColumnIndex("type"));
                    // Rows of types 0, 3, 7, 8 and 9 are dropped before any other column is read.
                    if (item.type == 0 || item.type == 3 
                            || item.type == 8 || item.type == 7 
                            || item.type == 9) continue;
                    item.id = cursor.getLong(cursor.getColumnIndex("_id"));
                    item.title = cursor.getString(cursor.getColumnIndex("Title"));
                    item.description = cursor.getString(cursor.getColumnIndex("Description"));
                    item.startDate = cursor.getLong(cursor.getColumnIndex("StartDate"));
                    item.hasAlarm = cursor.getInt(cursor.getColumnIndex("HasAlarm"));
                    item.alarmTime = cursor.getInt(cursor.getColumnIndex("alarm_time"));
                    item.alarmType = cursor.getInt(cursor.getColumnIndex("alarm_type"));
                    item.nextAlarmTime = cursor.getLong(cursor.getColumnIndex("next_alarm_time"));
                    item.state = cursor.getInt(cursor.getColumnIndex("state"));
                    list.add(item);
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        
        // Sorting uses Reminder2's order: switched-on alarms first, then by next alarm time, then
        // by id.
        if (!list.isEmpty()) {
            Collections.sort(list);
        }
        return list;
    }

}
