package com.lenovo.calendar.alerts;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.lenovo.calendar.provider.CalendarProviderContract.AlarmUris;

import java.util.ArrayList;

/**
 * The alerts whose alarm has gone off (CalendarAlarms rows in alarm_state 1) and are not yet
 * dismissed, and the screen that shows the earliest of them: a birthday's full-screen reminder,
 * else the reminder itself, opened through DismissSnoozeService.
 */
public class AlertScheduler {
    private static AlertScheduler sInstance;
    private final Context mContext;

    private AlertScheduler(Context context) {
        mContext = context;
    }

    public static synchronized AlertScheduler getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AlertScheduler(context.getApplicationContext());
        }
        return sInstance;
    }

    /** Shows the earliest pending alert, keeping the device awake until its screen is resumed. */
    public void showPendingAlert() {
        PendingIntent alert = getPendingIntent(mContext);
        if (alert != null) {
            AlertUtils.holdWakeLock(mContext);
            try {
                alert.send();
            } catch (PendingIntent.CanceledException e) {
                AlertUtils.onAlertResumed();
            }
        }
    }

    public boolean hasPendingAlert() {
        Cursor c = query();
        try {
            return c != null && c.getCount() > 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** Shows the earliest pending alert; null when there is none. */
    public PendingIntent getPendingIntent(Context context) {
        Cursor c = query();
        try {
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            long eventId = c.getLong(0);
            int eventType = c.getInt(1);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            if (eventType != 0) {
                // reminders (event types 21..32) open; todo and ad alarms have no screen of their own
                return dismissIntent(context, eventId, eventType, eventType >= 21);
            }
            ArrayList<PendingIntent> actions = new ArrayList<PendingIntent>();
            actions.add(dismissIntent(context, eventId, eventType, false));
            actions.add(dismissIntent(context, eventId, eventType, true));
            Intent intent = new Intent().setClassName(context, "com.lenovo.calendar.birthday.BirthdayRemindActivity")
                    .putExtra("id", eventId)
                    .putParcelableArrayListExtra("actions", actions)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return PendingIntent.getActivity(context, (int) eventId, intent, flags);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private Cursor query() {
        return mContext.getContentResolver().query(AlarmUris.CONTENT_URI, new String[]{"event_id", "event_type"},
                "alarm_state=1", null, "alarm_time");
    }

    private static PendingIntent dismissIntent(Context context, long eventId, int eventType, boolean showEvent) {
        Intent intent = new Intent(context, DismissSnoozeService.class)
                .setAction("com.lenovo.calendar.DISMISS_SNOOZE")
                .setData(AlarmUris.CONTENT_URI.buildUpon().appendPath(String.valueOf(eventId))
                        .appendPath(String.valueOf(eventType)).appendPath(String.valueOf(showEvent)).build())
                .putExtra("aid", eventId)
                .putExtra("atype", eventType)
                .putExtra("showevent", showEvent);
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
