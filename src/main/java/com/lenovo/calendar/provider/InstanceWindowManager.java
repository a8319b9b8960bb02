package com.lenovo.calendar.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The time range [start, end) inside which reminders are expanded into CalendarReminders rows,
 * kept in the database so that it outlives the process.
 */
public class InstanceWindowManager {
    public static class InstanceWindow {
        public long start;
        public long end;
    }

    private final ReminderDatabaseHelper mDbHelper;
    private InstanceWindow mWindow;

    public InstanceWindowManager(ReminderDatabaseHelper dbHelper) {
        mDbHelper = dbHelper;
    }

    public synchronized void setWindow(long start, long end) {
        ContentValues values = new ContentValues();
        values.put("_id", 1);
        values.put("window_start", start);
        values.put("window_end", end);
        mDbHelper.getWritableDatabase().replace("InstanceWindow", null, values);
        mWindow = new InstanceWindow();
        mWindow.start = start;
        mWindow.end = end;
    }

    /** The window last set; an empty window at 0 if none was ever set. */
    public synchronized InstanceWindow getInstanceWindow() {
        if (mWindow == null) {
            mWindow = new InstanceWindow();
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            Cursor c = db.query("InstanceWindow", new String[]{"window_start", "window_end"}, null, null, null, null, null);
            try {
                if (c.moveToFirst()) {
                    mWindow.start = c.getLong(0);
                    mWindow.end = c.getLong(1);
                }
            } finally {
                c.close();
            }
        }
        return mWindow;
    }
}
