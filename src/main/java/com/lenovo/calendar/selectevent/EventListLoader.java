package com.lenovo.calendar.selectevent;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.CalendarContract.Events;

import com.lenovo.calendar.data.event.EventInfo;

import java.util.ArrayList;

/** Loads the system calendar's events by start time, and again when they change. */
public class EventListLoader extends AsyncTaskLoader<ArrayList<EventInfo>> {
    private final ContentObserver observer = new ForceLoadContentObserver();

    public EventListLoader(Context context) {
        super(context);
    }

    @Override
    public ArrayList<EventInfo> loadInBackground() {
        ArrayList<EventInfo> events = new ArrayList<EventInfo>();
        Cursor c = getContext().getContentResolver().query(Events.CONTENT_URI,
                new String[]{Events._ID, Events.TITLE, Events.DTSTART, Events.ALL_DAY}, Events.DELETED + "=0", null,
                Events.DTSTART + " ASC");
        if (c != null) {
            while (c.moveToNext()) {
                EventInfo event = new EventInfo();
                event.id = c.getInt(0);
                event.title = c.getString(1);
                event.dtstart = c.getLong(2);
                event.allDay = c.getInt(3) != 0;
                events.add(event);
            }
            c.close();
        }
        return events;
    }

    @Override
    protected void onStartLoading() {
        getContext().getContentResolver().registerContentObserver(Events.CONTENT_URI, true, observer);
        forceLoad();
    }

    @Override
    protected void onReset() {
        getContext().getContentResolver().unregisterContentObserver(observer);
    }
}
