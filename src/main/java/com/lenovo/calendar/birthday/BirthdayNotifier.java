package com.lenovo.calendar.birthday;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;

import com.lenovo.calendar.R;
import com.lenovo.calendar.provider.CalendarProviderContract.BirthdayUris;
import com.lenovo.calendar.util.PrefUtils;

/**
 * Tells of today's birthdays with one notification each (id = the birthday's row id), and
 * remembers, per birthday taken from a contact, the contact's version it was taken at.
 */
public class BirthdayNotifier {
    private static final String CHANNEL = "birthday";

    public static void notifyBirthdays(Context context) {
        Cursor c = context.getContentResolver().query(BirthdayUris.CONTENT_URI,
                new String[] {"_id", "Name", "year", "month", "day", "IsLunar"}, null, null, null);
        if (c == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.birthday_channel),
                NotificationManager.IMPORTANCE_DEFAULT));
        try {
            while (c.moveToNext()) {
                if (BirthdayUtils.isBirthdayToday(context, c.getInt(2), c.getInt(3), c.getInt(4), c.getInt(5))) {
                    nm.notify(c.getInt(0), new Notification.Builder(context, CHANNEL)
                            .setSmallIcon(R.drawable.typeon_reminder)
                            .setContentTitle(context.getString(R.string.birthday_today, c.getString(1))).build());
                }
            }
        } finally {
            c.close();
        }
    }

    public static void saveContactVersion(Context context, String eventId, long version) {
        PrefUtils.putLong2(context, "birthday_contact_version_" + eventId, version);
    }
}
