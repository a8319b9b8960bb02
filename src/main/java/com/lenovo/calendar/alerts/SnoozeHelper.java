/*
 * Keeps a table of snoozed reminders, each row keyed by aid and atype, in step with the calendar
 * alerts provider and the app's alarm table, and shows each row as an ongoing notification.
 * removeStaleSnoozes gathers the live ids from both sources, then deletes snooze rows whose id has
 * no live match of its type. insertSnooze adds a row. showSnoozeNotifications clears
 * notifications, reads every row and posts one notification per row from id 201; tapping one goes
 * through createDismissIntent to DismissSnoozeService. A single shared instance holds the
 * application context and its ContentResolver.
 */
package com.lenovo.calendar.alerts;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.CalendarAlerts;
import android.provider.CalendarContract.Events;

import com.lenovo.calendar.R;
import com.lenovo.calendar.provider.CalendarProviderContract;
import com.lenovo.calendar.util.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SnoozeHelper {
    static final String TAG = "SnoozeHelper";
    /**
     * Only the _ID column is fetched, so both id queries read it at index 0.
     */
    private static final String[] ID_PROJECTION = new String[] {
        CalendarAlerts._ID
    };
    /**
     * Column order is relied on: removeStaleSnoozes reads aid at index 0 and atype at index 1.
     */
    private static final String[] SNOOZE_PROJECTION = {
            "aid",
            "atype",
    };
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile SnoozeHelper sInstance = null;
    private Context context;
    private ContentResolver contentResolver;
    private SnoozeHelper(Context context) {
        this.context = context;
        contentResolver = this.context.getContentResolver();
    }
    /**
     * The context from the first call is reduced to its application context and kept for the
     * process, so no activity is retained. Contexts passed on later calls are ignored.
     */
    public static SnoozeHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SnoozeHelper.class) {
                if (sInstance == null) {
                    sInstance = new SnoozeHelper(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }
    /**
     * Builds four id lists: live alerts, live snoozed alarms, and snooze rows split by type. It
     * then removes the live ids from the snooze ids, so only stale ones remain, and deletes those
     * one row at a time.
     */
    public void removeStaleSnoozes() {
        List<Long> mAlertsList = new ArrayList<Long>();
        List<Long> mAlarmsList = new ArrayList<Long>();
        List<Long> mAlertsAList = new ArrayList<Long>();
        List<Long> mAlarmsAList = new ArrayList<Long>();

        // 1. get all the pending alerts due within the next hour from alert provider...
        long now = System.currentTimeMillis();
        // The window is one hour wide and excludes both ends: with now = 1,000,000 ms the alarm
        // time must be above 1,000,000 and below 4,600,000.
        String[] buf = {
                String.valueOf(now), String.valueOf(now + 3600000)
        };
        // State 0 is the scheduled state in CalendarContract, so alerts that already fired or were
        // dismissed are left out and their snoozes count as stale.
        Cursor cursor = contentResolver.query(CalendarAlerts.CONTENT_URI, ID_PROJECTION,
                CalendarAlerts.STATE + "=0 AND "
                + CalendarAlerts.ALARM_TIME + ">? AND "
                + CalendarAlerts.ALARM_TIME + "<?",
                buf, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                mAlertsList.add(cursor.getLong(0));
            }
            cursor.close();
        }

        // 2. get all the alarms which are snoozed...
        cursor = contentResolver.query(CalendarProviderContract.AlarmUris.CONTENT_URI, ID_PROJECTION,
                "alarm_state=0 AND "
                + "is_snooze=1",
                null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                mAlarmsList.add(cursor.getLong(0));
            }
            cursor.close();
        }

        // 3. get all the snoozes...
        cursor = contentResolver.query(CalendarProviderContract.SnoozeUris.CONTENT_URI, SNOOZE_PROJECTION,
                    null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int type = cursor.getInt(1);
                // atype 0 is an alert, anything else an alarm
                if (type == 0) {
                    mAlertsAList.add(cursor.getLong(0));
                } else {
                    mAlarmsAList.add(cursor.getLong(0));
                }
            }
            cursor.close();
        }

        // now we have all the info we need to calculate the stale snoozes
        mAlertsAList.removeAll(mAlertsList);
        mAlarmsAList.removeAll(mAlarmsList);

        // now delete all the stale snoozes
        int size = mAlarmsAList.size();
        Logger.debug(TAG, "devtrace snoozes to be deleted : " + size);
        // The ids are longs, so the selection is built by concatenation and needs no selection
        // arguments. Each delete also matches atype, so an alert and an alarm that share an id are
        // kept apart.
        if (!mAlertsAList.isEmpty()) {
            for (long alertId : mAlertsAList) {
                contentResolver.delete(CalendarProviderContract.SnoozeUris.CONTENT_URI,
                        "aid=" + alertId + " AND "
                        + "atype=0", null);
            }
        }
        if (!mAlarmsAList.isEmpty()) {
            for (long alarmId : mAlarmsAList) {
                contentResolver.delete(CalendarProviderContract.SnoozeUris.CONTENT_URI,
                        "aid=" + alarmId + " AND "
                        + "atype=1", null);
            }
        }
    }

    /**
     * Writes one snooze row. showSnoozeNotifications later reads back its aid, atype, atime and
     * atitle columns.
     */
    public void insertSnooze(long aid, int atype, long atime, String atitle, int snoozeReason) {
        ContentValues values = new ContentValues();
        values.put("aid", aid);
        values.put("atype", atype);
        values.put("atime", atime);
        values.put("atitle", atitle);
        values.put("snooze_reason", snoozeReason);
        contentResolver.insert(CalendarProviderContract.SnoozeUris.CONTENT_URI, values);
    }
    public void showSnoozeNotifications() {
        NotificationMgr noMgr = new AlarmService.NotificationMgrWrapper(
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        noMgr.cancelAll();
        ArrayList<SnoozeInfo> notifications = new ArrayList<SnoozeInfo>();
        // A null projection returns every column, so each value is found by name rather than by
        // position.
        Cursor cursor = contentResolver.query(CalendarProviderContract.SnoozeUris.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                SnoozeInfo notif = new SnoozeInfo();
                notif.type = cursor.getInt(cursor.getColumnIndex("atype"));
                notif.aid = cursor.getInt(cursor.getColumnIndex("aid"));
                notif.time = cursor.getInt(cursor.getColumnIndex("atime"));
                notif.title = cursor.getString(cursor.getColumnIndex("atitle"));
                notifications.add(notif);
            }
            cursor.close();
        }
        Logger.debug(TAG, "devtrace snooze size = " + notifications.size());

        // With no rows, the wrapper's cancelAll is called a second time and no snooze notification
        // stays up.
        if (notifications.size() == 0) {
            noMgr.cancelAll();
        } else {
            // snooze notifications use the ids from 201 up to 208
            int i = 0;
            // Ids follow cursor order, one per row, starting at 201.
            int currentNotificationId = 201;
            for (i = 0; i < notifications.size(); i++) {
                SnoozeInfo info = notifications.get(i);
                showSnoozeNotification(info, noMgr, currentNotificationId++);
            }
            // Clears ids left over from a longer earlier list. Three rows use 201 to 203 and leave
            // the counter at 204, so 204 to 208 are cancelled. With more than eight rows the
            // counter passes 208 and nothing is cancelled.
            if (currentNotificationId <= 208) {
                noMgr.cancelRange(currentNotificationId, 208);
            }
        }
    }

    private void showSnoozeNotification(SnoozeInfo info, NotificationMgr notificationMgr,
            int currentNotificationId) {
        // The notification's own id goes into the intent, with showevent false, so the dismiss
        // service learns which notification was tapped.
        PendingIntent clickIntent = createDismissIntent(
                    context, info.aid, info.time, info.type, currentNotificationId, false);
        Notification.Builder notificationBuilder = new Notification.Builder(context);
        notificationBuilder.setContentTitle(info.title);
        notificationBuilder.setContentText(context.getString(R.string.snooze_click_to_close));
        notificationBuilder.setSmallIcon(R.drawable.ic_alarm_holo_dark);
        notificationBuilder.setContentIntent(clickIntent);
        // A when of 0 and the ongoing flag keep the entry pinned. The user cannot swipe it away,
        // so the content intent is the way to act on it.
        notificationBuilder.setWhen(0);
        notificationBuilder.setOngoing(true);

        notificationMgr.notify(currentNotificationId, notificationBuilder.getNotification());
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("sub_event", "snooze_notification");
        // Each posted notification logs one analytics event tagged snooze_notification.
        MobclickAgent.onEvent(context, "notify_event", map);
    }

    /**
     * Every PendingIntent uses request code 0 and FLAG_UPDATE_CURRENT, so the data URI carries aid
     * and atype to keep the intents distinct. Without it, all notifications would share one
     * PendingIntent holding the last extras. Example: aid 42 and type 0 give the events URI with
     * /42/0 appended. atime is accepted but not put in the intent.
     */
    static public PendingIntent createDismissIntent(Context context, long aId, long atime,
            int aType, int notificationid, boolean showevent) {
        Intent intent = new Intent();
        intent.setClass(context, DismissSnoozeService.class);
        intent.putExtra("aid", aId);
        intent.putExtra("atype", aType);
        intent.putExtra("notificationid", notificationid);
        intent.putExtra("showevent", showevent);
        Uri.Builder builder = Events.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, aId);
        ContentUris.appendId(builder, aType);
        intent.setData(builder.build());
        intent.setAction("com.lenovo.calendar.DISMISS_SNOOZE");
        return PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
    /**
     * Holds one snooze row as read in showSnoozeNotifications; type 0 is an alert and any other
     * value is an alarm.
     */
    public static class SnoozeInfo {
        int type;
        long aid;
        long time;
        String title;
    }
}
