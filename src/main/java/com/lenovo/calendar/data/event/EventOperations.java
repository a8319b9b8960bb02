package com.lenovo.calendar.data.event;

import android.content.ContentUris;
import android.content.Context;
import android.provider.CalendarContract.Events;

/** Writes to the system calendar's events. */
public class EventOperations {

    /** Deletes the event with its whole series. */
    public static void deleteEvent(Context context, int id) {
        context.getContentResolver().delete(ContentUris.withAppendedId(Events.CONTENT_URI, id), null, null);
    }
}
