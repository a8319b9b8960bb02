package com.lenovo.calendar.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.text.format.DateUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.newbuild.NewBuildActivity;
import com.lenovo.calendar.provider.CalendarProviderContract.CalendarUris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ReminderInfoActivityTest {

    /** The details screen (extra id, as CalendarLauncher.openReminderInfo starts it) shows the reminder's title, note and lead time as the editor saves it. */
    @Test
    public void detailsShowTheSavedReminder() {
        ContentValues v = new ContentValues();
        v.put("type", 1);
        v.put("Title", "pay rent");
        v.put("Description", "landlord's account");
        v.put("StartDate", System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS);
        v.put("HasAlarm", 1);
        v.put("alarm_time", AlertPreferenceHelp.FIFTEEN_MINUTES);
        long id = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(CalendarUris.ALARM_URI, v));

        Intent started = new Intent().putExtra("id", id);
        ReminderInfoActivity activity = Robolectric.buildActivity(ReminderInfoActivity.class, started).setup().get();

        assertEquals("pay rent", ((TextView) activity.findViewById(R.id.reminder_title)).getText().toString());
        assertEquals("landlord's account", ((TextView) activity.findViewById(R.id.descrip)).getText().toString());
        assertEquals("15 minutes before", ((TextView) activity.findViewById(R.id.alarm_text)).getText().toString());

        // An anniversary keeps its alert days in card_reminders, and 0 in alarm_time.
        v.put("type", 4);
        v.put("card_reminders", 3);
        v.put("alarm_time", 0);
        id = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(CalendarUris.ALARM_URI, v));
        activity = Robolectric.buildActivity(ReminderInfoActivity.class, new Intent().putExtra("id", id)).setup().get();
        assertEquals("On the day,1 day before", ((TextView) activity.findViewById(R.id.alarm_text)).getText().toString().trim());
    }

    /** The details' edit opens the reminder in the new-item screen, whose save rewrites that row (title only) and the details show it on return; a save as another type leaves only the new row. */
    @Test
    public void editSavesOverTheSameReminder() throws Exception {
        long start = System.currentTimeMillis() / DateUtils.MINUTE_IN_MILLIS * DateUtils.MINUTE_IN_MILLIS + DateUtils.DAY_IN_MILLIS;
        ContentValues v = new ContentValues();
        v.put("type", 1);
        v.put("Title", "pay rent");
        v.put("StartDate", start);
        v.put("HasAlarm", 1);
        v.put("alarm_time", 0);
        long id = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(CalendarUris.ALARM_URI, v));
        ActivityController<ReminderInfoActivity> info = Robolectric.buildActivity(ReminderInfoActivity.class,
                new Intent().putExtra("id", id)).setup();

        info.get().findViewById(R.id.edit).performClick();
        NewBuildActivity editor = Robolectric.buildActivity(NewBuildActivity.class,
                shadowOf(info.get()).getNextStartedActivity()).setup().get();
        EditText title = (EditText) editor.findViewById(R.id.remindertitle2);
        assertEquals("pay rent", title.getText().toString());
        title.setText("pay the rent");
        assertTrue(shadowOf(editor).clickMenuItem(R.id.save));
        for (int i = 0; i < 300 && !editor.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        try (Cursor c = editor.getContentResolver().query(CalendarUris.CONTENT_URI, new String[]{"_id", "Title", "StartDate"},
                null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(id + " pay the rent " + start, c.getLong(0) + " " + c.getString(1) + " " + c.getLong(2));
        }
        info.pause().resume();
        assertEquals("pay the rent", ((TextView) info.get().findViewById(R.id.reminder_title)).getText().toString());

        // switched to a countdown, the saved reminder replaces the custom one
        info.get().findViewById(R.id.edit).performClick();
        editor = Robolectric.buildActivity(NewBuildActivity.class, shadowOf(info.get()).getNextStartedActivity()).setup().get();
        editor.findViewById(R.id.reminder_countdown_layout).performClick();
        assertTrue(shadowOf(editor).clickMenuItem(R.id.save));
        for (int i = 0; i < 300 && !editor.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        try (Cursor c = editor.getContentResolver().query(CalendarUris.CONTENT_URI, new String[]{"type", "Title"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("5 pay the rent", c.getInt(0) + " " + c.getString(1));
        }
    }
}
