package com.lenovo.calendar.main;

import android.content.ComponentName;
import android.content.Context;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Passes calendar events (go to a time, view an event, events changed) between the launcher and
 * its fragments. One controller per context; handlers register under a view id and get each
 * event whose type is among their supported types.
 */
public class EventController {
    public static final long VIEW_EVENT = 2L;
    public static final long GO_TO = 32L;
    public static final long EVENTS_CHANGED = 128L;

    private static final WeakHashMap<Context, EventController> sInstances =
            new WeakHashMap<Context, EventController>();

    private final Context mContext;
    private final LinkedHashMap<Integer, EventListener> mHandlers = new LinkedHashMap<Integer, EventListener>();
    private EventListener mFirstHandler;
    private int mFirstHandlerKey;
    private long mTime = System.currentTimeMillis();

    public interface EventListener {
        long getSupportedEventTypes();

        void onCalendarEvent(EventInfo event);
    }

    public static class EventInfo {
        public long eventType;
        public long id;
        public Calendar startTime;
        public Calendar endTime;
        public Calendar selectedTime;
        public int x;
        public int y;
        public String title;
        public long calendarId;
        public long flags;
        public long extraLong;
        public String query;
        public ComponentName componentName;

        /** Packs an attendee response and the all-day flag into the extra of a VIEW_EVENT. */
        public static long buildExtra(int response, boolean allDay) {
            return (allDay ? 0x100L : 0L) | (response & 0xff);
        }
    }

    private EventController(Context context) {
        mContext = context;
    }

    public static EventController getInstance(Context context) {
        synchronized (sInstances) {
            EventController controller = sInstances.get(context);
            if (controller == null) {
                controller = new EventController(context);
                sInstances.put(context, controller);
            }
            return controller;
        }
    }

    public static void removeInstance(Context context) {
        synchronized (sInstances) {
            sInstances.remove(context);
        }
    }

    public void registerFirstEventHandler(int key, EventListener listener) {
        mFirstHandler = listener;
        mFirstHandlerKey = key;
        registerEventHandler(key, listener);
    }

    public void registerEventHandler(int key, EventListener listener) {
        mHandlers.put(key, listener);
    }

    public void deregisterEventHandler(Integer key) {
        mHandlers.remove(key);
        if (mFirstHandler != null && key == mFirstHandlerKey) {
            mFirstHandler = null;
        }
    }

    public void deregisterAllEventHandlers() {
        mHandlers.clear();
        mFirstHandler = null;
    }

    public long getTime() {
        return mTime;
    }

    public void sendSimpleEvent(Object sender, long eventType, Calendar start, Calendar end, long id) {
        sendEvent(sender, eventType, start, end, start, id, 0L, null, null);
    }

    public void sendEventWithId(Context context, long eventType, long eventId, long startMillis,
            long endMillis, int x, int y, long extraLong, long selectedMillis) {
        EventInfo info = new EventInfo();
        info.eventType = eventType;
        info.id = eventId;
        info.startTime = Calendar.getInstance();
        info.startTime.setTimeInMillis(startMillis);
        info.endTime = Calendar.getInstance();
        info.endTime.setTimeInMillis(endMillis);
        if (selectedMillis > 0) {
            info.selectedTime = Calendar.getInstance();
            info.selectedTime.setTimeInMillis(selectedMillis);
        }
        info.x = x;
        info.y = y;
        info.extraLong = extraLong;
        sendEvent(context, info);
    }

    public void sendEvent(Object sender, long eventType, Calendar start, Calendar end,
            Calendar selected, long id, long extraLong, String query, ComponentName componentName) {
        EventInfo info = new EventInfo();
        info.eventType = eventType;
        info.startTime = start;
        info.endTime = end;
        info.selectedTime = selected;
        info.id = id;
        info.extraLong = extraLong;
        info.query = query;
        info.componentName = componentName;
        sendEvent(sender, info);
    }

    /**
     * Delivers to the first handler, then to every other handler that supports the type. A GO_TO
     * moves the controller's time. A VIEW_EVENT that no handler takes opens the event's details.
     */
    public void sendEvent(Object sender, EventInfo event) {
        if (event.eventType == GO_TO) {
            Calendar time = event.selectedTime != null ? event.selectedTime : event.startTime;
            if (time != null) {
                mTime = time.getTimeInMillis();
            }
        }
        boolean handled = false;
        if (mFirstHandler != null && (mFirstHandler.getSupportedEventTypes() & event.eventType) != 0) {
            mFirstHandler.onCalendarEvent(event);
            handled = true;
        }
        for (Map.Entry<Integer, EventListener> entry : new LinkedHashMap<Integer, EventListener>(mHandlers).entrySet()) {
            EventListener handler = entry.getValue();
            if (handler != null && handler != mFirstHandler
                    && (handler.getSupportedEventTypes() & event.eventType) != 0) {
                handler.onCalendarEvent(event);
                handled = true;
            }
        }
        if (!handled && event.eventType == VIEW_EVENT) {
            long end = event.endTime != null ? event.endTime.getTimeInMillis() : 0L;
            CalendarLauncher.openEventInfo(mContext, event.id,
                    event.startTime != null ? event.startTime.getTimeInMillis() : 0L, end,
                    (int) (event.extraLong & 0xff));
        }
    }
}
