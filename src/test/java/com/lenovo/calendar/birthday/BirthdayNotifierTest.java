package com.lenovo.calendar.birthday;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;

import com.lenovo.calendar.provider.CalendarProviderContract.BirthdayUris;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BirthdayNotifierTest {

    private static long saveBirthday(Application app, String name, Calendar day) {
        ContentValues v = new ContentValues();
        v.put("Name", name);
        v.put("year", 1980);
        v.put("month", day.get(Calendar.MONTH) + 1);
        v.put("day", day.get(Calendar.DAY_OF_MONTH));
        v.put("IsLunar", 0);
        v.put("is_imported", 1);
        return Long.parseLong(app.getContentResolver().insert(BirthdayUris.CONTENT_URI, v).getLastPathSegment());
    }

    /** Only today's birthdays are named in the birthday notification. */
    @Test
    public void todaysBirthdaysAreNotified() {
        Application app = RuntimeEnvironment.getApplication();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        saveBirthday(app, "ann", Calendar.getInstance());
        saveBirthday(app, "bob", tomorrow);

        BirthdayNotifier.notifyBirthdays(app);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Birthday today", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("ann", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** A birthday imported from a contact and then deleted from the list is kept (marked deleted) but no longer notified. */
    @Test
    public void deletedBirthdaysAreNotNotified() {
        Application app = RuntimeEnvironment.getApplication();
        BirthdayUtils.deleteBirthdayById(app, (int) saveBirthday(app, "ann", Calendar.getInstance()));

        BirthdayNotifier.notifyBirthdays(app);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}
