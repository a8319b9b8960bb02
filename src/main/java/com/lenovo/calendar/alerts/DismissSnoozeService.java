package com.lenovo.calendar.alerts;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;

import com.lenovo.calendar.provider.CalendarProviderContract.AlarmUris;
import com.lenovo.calendar.provider.CalendarProviderContract.SnoozeUris;

/**
 * Dismisses an alert (extras aid, atype): its fired alarms go to alarm_state 2, its snoozes and
 * its notification (extra notificationid) go away; with showevent, the birthday or reminder
 * is then opened; then the next pending alert is shown.
 */
public class DismissSnoozeService extends IntentService {
    public DismissSnoozeService() {
        super("DismissSnoozeService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        long aid = intent.getLongExtra("aid", -1);
        int atype = intent.getIntExtra("atype", -1);
        String[] args = {String.valueOf(aid), String.valueOf(atype)};
        ContentValues dismissed = new ContentValues();
        dismissed.put("alarm_state", 2);
        getContentResolver().update(AlarmUris.CONTENT_URI, dismissed,
                "event_id=? AND event_type=? AND alarm_state=1", args);
        getContentResolver().delete(SnoozeUris.CONTENT_URI, "aid=? AND atype=?", args);
        if (intent.hasExtra("notificationid")) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(intent.getIntExtra("notificationid", 0));
        }
        if (intent.getBooleanExtra("showevent", false)) {
            String screen = atype == 0 ? "com.lenovo.calendar.birthday.BirthdayDetailActivity"
                    : "com.lenovo.calendar.reminder.ReminderInfoActivity";
            startActivity(new Intent().setClassName(this, screen).putExtra("id", aid)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        AlertScheduler.getInstance(this).showPendingAlert();
    }
}
