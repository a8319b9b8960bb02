package com.lenovo.calendar.monthstyle2;

import android.content.Context;

import com.lenovo.calendar.day.CalendarEvent;
import com.lenovo.calendar.daydetail.DayDataLoader;

import java.util.ArrayList;

/**
 * The day loader of the style-2 screens: the same queue thread, filling a day's list with the
 * style-2 entries (DayEventLoader).
 */
public class EventLoader extends DayDataLoader {

    public EventLoader(Context context) {
        super(context);
    }

    public void loadEventsInBackground(int julianDay, ArrayList<CalendarEvent> events, Runnable onSuccess,
                                       Runnable onCancel, boolean showAlmanac) {
        request(new DayEventLoader(julianDay, events, onSuccess, onCancel, showAlmanac));
    }
}
