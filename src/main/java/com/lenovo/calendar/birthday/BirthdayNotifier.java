package com.lenovo.calendar.birthday;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.lenovo.calendar.R;
import com.lenovo.calendar.provider.CalendarProviderContract;
import com.lenovo.calendar.util.LunarCalendarUtil;
import com.lenovo.calendar.util.LunarDate;
import com.lenovo.calendar.util.PrefUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Shows one notification naming the people whose birthday, solar or lunar, is today, and remembers,
 * per birthday taken from a contact, the contact's version it was taken at.
 */
public class BirthdayNotifier {
    private static final String CHANNEL = "birthday";
    private static final int NOTIFICATION_ID = 300;

    public static void notifyBirthdays(Context context) {
        Calendar today = Calendar.getInstance();
        LunarDate lunar = LunarCalendarUtil.getInstance(context).solarToLunar(today);
        Cursor c = context.getContentResolver().query(CalendarProviderContract.BirthdayUris.CONTENT_URI,
                new String[] {"Name"}, "is_deleted=0 AND ((IsLunar=0 AND month=? AND day=?) OR (IsLunar=1 AND month=? AND day=?))",
                new String[] {String.valueOf(today.get(Calendar.MONTH) + 1), String.valueOf(today.get(Calendar.DAY_OF_MONTH)),
                        String.valueOf(lunar.lunarMonth), String.valueOf(lunar.lunarDay)}, null);
        List<String> names = new ArrayList<String>();
        while (c != null && c.moveToNext()) {
            names.add(c.getString(0));
        }
        if (c != null) {
            c.close();
        }
        if (names.isEmpty()) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.birthday_notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(context.getString(R.string.birthday_notification_title))
                .setContentText(TextUtils.join(", ", names))
                .setAutoCancel(true);
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public static void saveContactVersion(Context context, String eventId, long version) {
        PrefUtils.putLong(context, "birthday_contact_version_" + eventId, version);
    }
}
