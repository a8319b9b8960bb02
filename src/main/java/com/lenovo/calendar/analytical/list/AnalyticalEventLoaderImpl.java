package com.lenovo.calendar.analytical.list;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.lenovo.calendar.analytical.events.AnalyticalEvent;
import com.lenovo.calendar.analytical.events.CityEvent;
import com.lenovo.calendar.analytical.events.FlightEvent;
import com.lenovo.calendar.analytical.events.TrainEvent;
import com.lenovo.calendar.provider.CalendarProviderContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the events of one reminder type (7 flights, 9 trains, 11 hotels), latest first, off the
 * main thread; reports 0 and the list, or 1 when the query fails.
 */
public class AnalyticalEventLoaderImpl implements AnalyticalEventContract.AnalyticalEventLoader {
    private final Context context;
    private final AnalyticalEventLoadCallback callback;

    public AnalyticalEventLoaderImpl(Context context, AnalyticalEventLoadCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    @Override
    public void load(final int eventType) {
        new AsyncTask<Void, Void, List<AnalyticalEvent>>() {
            @Override
            protected List<AnalyticalEvent> doInBackground(Void... voids) {
                Cursor cursor = context.getContentResolver().query(CalendarProviderContract.CalendarUris.CONTENT_URI,
                        null, "type=?", new String[] {String.valueOf(eventType)}, "StartDate DESC");
                if (cursor == null) {
                    return null;
                }
                List<AnalyticalEvent> events = new ArrayList<AnalyticalEvent>();
                try {
                    if (eventType == 7) {
                        events.addAll(FlightEvent.fromCursor(cursor));
                    }
                    while (eventType != 7 && cursor.moveToNext()) {
                        events.add(eventType == 9 ? TrainEvent.fromCursor(cursor) : CityEvent.fromCursor(cursor));
                    }
                } finally {
                    cursor.close();
                }
                return events;
            }

            @Override
            protected void onPostExecute(List<AnalyticalEvent> events) {
                callback.onEventsLoaded(events == null ? 1 : 0, events);
            }
        }.execute();
    }
}
