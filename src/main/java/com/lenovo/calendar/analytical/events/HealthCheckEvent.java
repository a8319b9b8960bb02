package com.lenovo.calendar.analytical.events;

import android.database.Cursor;

/**
 * A health-check appointment (reminder type 10).
 */
public class HealthCheckEvent extends AnalyticalEvent {

    public static HealthCheckEvent fromCursor(Cursor cursor) {
        HealthCheckEvent event = new HealthCheckEvent();
        event.readRow(cursor);
        return event;
    }

    public long getCheckTime() {
        return startDate;
    }

    /** The reminder-days mask. */
    public int getReminders() {
        return reminders;
    }

    public String getTitle() {
        return getExtra("hc_agent");
    }

    public String getLocation() {
        return getExtra("hc_address");
    }
}
