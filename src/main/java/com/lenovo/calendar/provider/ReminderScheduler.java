package com.lenovo.calendar.provider;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.PowerManager;

import com.lenovo.calendar.alerts.AlertScheduler;
import com.lenovo.calendar.util.Logger;

/**
 * Keeps one AlarmManager alarm set at the next due reminder. Every change asks for a check
 * (the check_next_alert broadcast to LeCalendarProviderReceiver); the check marks the reminders
 * that came due as fired in CalendarAlarms (alarm_state 1), adds the next ones there as set
 * (alarm_state 0) and sets the alarm for them, whose broadcast runs the next check. Alarms that
 * came due are shown through AlertScheduler. Each reminder whose alarm is on keeps its next alarm
 * still to come in next_alarm_time (-1 when none).
 */
public class ReminderScheduler {
    static final String ACTION_CHECK_NEXT_ALERT = "com.lenovo.calendar.provider.intent.check_next_alert";
    private static final String TAG = "ReminderScheduler";

    private final Context mContext;
    private final AlarmManager mAlarmManager;
    private final PowerManager.WakeLock mWakeLock;

    public ReminderScheduler(Context context) {
        mContext = context;
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        mWakeLock.setReferenceCounted(true);
    }

    /** Checks once when the provider starts, so that an alarm lost with the process is set again. */
    public void start() {
        scheduleAlarms(false);
    }

    /** Asks for a check; removeAlarms first drops the alarms set but not yet fired. */
    public void scheduleAlarms(boolean removeAlarms) {
        Intent intent = new Intent(ACTION_CHECK_NEXT_ALERT);
        intent.setClass(mContext, LeCalendarProviderReceiver.class);
        intent.putExtra("removeAlarms", removeAlarms);
        mContext.sendBroadcast(intent);
    }

    /** Holds the device awake from the receiver until the check's service has finished. */
    public void prepareAlarmCheck() {
        mWakeLock.acquire(60 * 1000L);
    }

    public void finishAlarmCheck() {
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    public void checkNextAlarm(boolean removeAlarms, LeCalendarProvider provider) {
        SQLiteDatabase db = provider.mDatabase;
        long now = System.currentTimeMillis();
        if (removeAlarms) {
            db.delete("CalendarAlarms", "alarm_state=0", null);
        }
        ContentValues fired = new ContentValues();
        fired.put("alarm_state", 1);
        if (db.update("CalendarAlarms", fired, "alarm_state=0 AND alarm_time<=?", new String[]{String.valueOf(now)}) > 0) {
            AlertScheduler.getInstance(mContext).showPendingAlert();
        }

        db.execSQL("UPDATE reminder SET next_alarm_time=IFNULL((SELECT MIN(alarm_time) FROM CalendarReminders WHERE"
                + " event_id=reminder._id AND event_type>20 AND event_type<33 AND alarm_time>?), -1) WHERE HasAlarm=1", new Object[]{now});
        long next = -1;
        Cursor c = db.rawQuery("SELECT MIN(alarm_time) FROM CalendarReminders WHERE alarm_time>?",
                new String[]{String.valueOf(now)});
        try {
            if (c.moveToFirst() && !c.isNull(0)) {
                next = c.getLong(0);
            }
        } finally {
            c.close();
        }
        PendingIntent operation = PendingIntent.getBroadcast(mContext, 0,
                new Intent(ACTION_CHECK_NEXT_ALERT).setClass(mContext, LeCalendarProviderReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (next == -1) {
            mAlarmManager.cancel(operation);
            return;
        }
        db.execSQL("INSERT INTO CalendarAlarms (event_id, event_type, alarm_time, alarm_state)"
                + " SELECT r.event_id, r.event_type, r.alarm_time, 0 FROM CalendarReminders r"
                + " WHERE r.alarm_time=? AND NOT EXISTS (SELECT 1 FROM CalendarAlarms a WHERE"
                + " a.event_id=r.event_id AND a.event_type=r.event_type AND a.alarm_time=r.alarm_time)",
                new Object[]{next});
        Logger.debug(TAG, "next alarm at " + next);
        mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next, operation);
    }
}
