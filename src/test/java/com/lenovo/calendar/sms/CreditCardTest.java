package com.lenovo.calendar.sms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.main.CalendarLauncher;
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
        save(activity, "China Merchants Bank");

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
            assertEquals(DateUtils.DAY_IN_MILLIS, c.getLong(0) - dayBefore);
        }

        // the card list shows it and a tap opens it in the editor
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        CalendarLauncher.openCreditcardList(launcher);
        CreditcardListActivity cards = Robolectric.buildActivity(CreditcardListActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        ListView list = (ListView) cards.findViewById(R.id.listview);
        assertEquals(1, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("China Merchants Bank", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        list.performItemClick(row, 0, list.getItemIdAtPosition(0));
        EditCreditCardActivity editor = Robolectric.buildActivity(EditCreditCardActivity.class,
                shadowOf(cards).getNextStartedActivity()).setup().get();
        EditText title = (EditText) editor.findViewById(R.id.edittext_title);
        for (int i = 0; i < 100 && title.getText().length() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("China Merchants Bank", title.getText().toString());
        save(editor, "ICBC");
        try (Cursor c = app.getContentResolver().query(CalendarProviderContract.CalendarUris.REMINDER_CONTENT_URI,
                new String[] {"_id", "Title"}, null, null, null)) {
            assertEquals(1, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals(id, c.getLong(0));
            assertEquals("ICBC", c.getString(1));
        }
    }

    private static void save(EditCreditCardActivity editor, String title) throws InterruptedException {
        ((EditText) editor.findViewById(R.id.edittext_title)).setText(title);
        shadowOf(editor).clickMenuItem(R.id.action_save);
        for (int i = 0; i < 100 && !editor.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(editor.isFinishing());
    }
}
