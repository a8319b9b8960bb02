package com.lenovo.calendar.main;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.CalendarContract;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** An event's reminders in the system calendar provider: read, and replaced as a whole. */
public class Reminders {

    public static class ReminderInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public int minutes;
        public int method;

        public ReminderInfo(int minutes, int method) {
            this.minutes = minutes;
            this.method = method;
        }
    }

    public static ArrayList<ReminderInfo> load(ContentResolver resolver, long eventId) {
        ArrayList<ReminderInfo> reminders = new ArrayList<ReminderInfo>();
        Cursor c = resolver.query(CalendarContract.Reminders.CONTENT_URI,
                new String[]{CalendarContract.Reminders.MINUTES, CalendarContract.Reminders.METHOD},
                CalendarContract.Reminders.EVENT_ID + "=?", new String[]{String.valueOf(eventId)},
                CalendarContract.Reminders.MINUTES);
        if (c != null) {
            while (c.moveToNext()) {
                reminders.add(new ReminderInfo(c.getInt(0), c.getInt(1)));
            }
            c.close();
        }
        return reminders;
    }

    public static void save(ContentResolver resolver, long eventId, List<ReminderInfo> reminders) {
        resolver.delete(CalendarContract.Reminders.CONTENT_URI, CalendarContract.Reminders.EVENT_ID + "=?",
                new String[]{String.valueOf(eventId)});
        for (ReminderInfo reminder : reminders) {
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Reminders.EVENT_ID, eventId);
            values.put(CalendarContract.Reminders.MINUTES, reminder.minutes);
            values.put(CalendarContract.Reminders.METHOD, reminder.method);
            resolver.insert(CalendarContract.Reminders.CONTENT_URI, values);
        }
    }
}
