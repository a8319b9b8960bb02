package com.lenovo.calendar.sms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.lenovo.calendar.R;
import com.lenovo.calendar.provider.CalendarProviderContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CreditCardTest {
    @Test
    public void cardSavedByHandGetsItsDueDayReminders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EditCreditCardActivity activity = Robolectric.buildActivity(EditCreditCardActivity.class,
                new Intent(app, EditCreditCardActivity.class).putExtra("id", -1L)).setup().get();
        ((EditText) activity.findViewById(R.id.edittext_title)).setText("China Merchants Bank");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.isFinishing());

        long id;
        try (Cursor c = app.getContentResolver().query(CalendarProviderContract.CalendarUris.REMINDER_CONTENT_URI,
                new String[] {"_id", "Title", "HasAlarm", "card_reminders", "Description"}, null, null, null)) {
            assertEquals(1, c.getCount());
            assertTrue(c.moveToFirst());
            id = c.getLong(0);
            assertEquals("China Merchants Bank", c.getString(1));
            assertEquals(1, c.getInt(2));
            // a new card reminds on the due day and the day before
            assertEquals(3, c.getInt(3));
        }
        try (Cursor c = app.getContentResolver().query(CalendarProviderContract.ReminderUris.CONTENT_URI,
                new String[] {"alarm_time"}, "event_id=?", new String[] {String.valueOf(id)}, "alarm_time")) {
            assertTrue(c.getCount() >= 2);
            assertTrue(c.moveToFirst());
            long dayBefore = c.getLong(0);
            assertTrue(c.moveToNext());
            assertEquals(24 * 3600 * 1000L, c.getLong(0) - dayBefore);
        }
    }
}
