package com.lenovo.calendar.daydetail;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;

import com.lenovo.calendar.day.CalendarEvent;
import com.lenovo.calendar.util.LunarCalendarUtil;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Loads day data on one background thread: requests wait in a queue and each posts its result
 * on the main thread through handler. load counts the entries of each day of a month or week
 * page; loadDayData fills the list of one day.
 */
public class DayDataLoader {

    public interface EventLoadCallback {
        void load(DayDataLoader loader);

        void cancel(DayDataLoader loader);
    }

    /** The types that mark a day in the month grid: the user's own entries and cards. */
    private static final int[] MARKED_TYPES = {1, 3, 5, 6, 12, 13, 14, 32, 33, 36, 37, 38, 39, 41, 42};

    private static final Runnable NOTHING = new Runnable() {
        @Override
        public void run() {
        }
    };

    public Context context;
    public ContentResolver contentResolver;
    public LunarCalendarUtil lunarUtil;
    public Handler handler = new Handler(Looper.getMainLooper());

    private final LinkedBlockingQueue<EventLoadCallback> queue = new LinkedBlockingQueue<EventLoadCallback>();
    private Thread thread;

    public DayDataLoader(Context context) {
        this.context = context;
        this.contentResolver = context.getContentResolver();
        this.lunarUtil = LunarCalendarUtil.getInstance(context);
    }

    public void start() {
        thread = new Thread("DayDataLoader") {
            @Override
            public void run() {
                try {
                    while (true) {
                        queue.take().load(DayDataLoader.this);
                    }
                } catch (InterruptedException e) {
                    // stopped
                }
            }
        };
        thread.start();
    }

    /** Stops the thread; waiting requests are cancelled. */
    public void stop() {
        if (thread != null) {
            thread.interrupt();
        }
        EventLoadCallback request;
        while ((request = queue.poll()) != null) {
            request.cancel(this);
        }
    }

    /**
     * Counts, for each Julian day from firstDay to lastDay, the entries that mark it in the grid,
     * into counts (an entry for every day, keyed by Julian day).
     */
    public void load(int position, final SparseIntArray counts, final int firstDay, final int lastDay,
                     long startMillis, long endMillis, final boolean lunar, final Runnable onSuccess,
                     final Runnable onCancel) {
        request(new EventLoadCallback() {
            @Override
            public void load(DayDataLoader loader) {
                for (int day = firstDay; day <= lastDay; day++) {
                    ArrayList<CalendarEvent> events = new ArrayList<CalendarEvent>();
                    new DayDetailLoader(day, events, NOTHING, NOTHING, false).load(loader);
                    int count = 0;
                    for (CalendarEvent event : events) {
                        for (int type : MARKED_TYPES) {
                            if (event.getType() == type) {
                                count++;
                            }
                        }
                    }
                    counts.put(day, count);
                }
                handler.post(onSuccess);
            }

            @Override
            public void cancel(DayDataLoader loader) {
                handler.post(onCancel);
            }
        });
    }

    public void loadDayData(int julianDay, ArrayList<CalendarEvent> events, Runnable onSuccess,
                            Runnable onCancel, boolean showAlmanac) {
        request(new DayDetailLoader(julianDay, events, onSuccess, onCancel, showAlmanac));
    }

    /** Queues a request for the loader's thread. */
    protected void request(EventLoadCallback callback) {
        queue.add(callback);
    }
}
