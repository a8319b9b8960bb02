package com.lenovo.calendar.birthday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.lenovo.calendar.R;
import com.lenovo.calendar.provider.CalendarProviderContract.BirthdayUris;
import com.lenovo.calendar.provider.CalendarProviderContract.ReminderUris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class EditBirthdayActivityTest {

    /**
     * A new birthday (id -1, as BirthdayListActivity starts the editor) takes a contact's name and
     * lunar date from the contact search, and saving stores it on the birthday path, which adds its
     * alarm rows.
     */
    @Test
    public void lunarBirthdayFromTheContactSearchIsSavedWithItsAlarm() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        EditBirthdayActivity activity = Robolectric.buildActivity(EditBirthdayActivity.class,
                new Intent().putExtra("id", -1L)).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.add_brith_name_from_contact).performClick();
        Intent search = shadow.getNextStartedActivityForResult().intent;
        assertEquals(SearchContactsActivity.class.getName(), search.getComponent().getClassName());
        shadow.receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("add_name", "grandma")
                .putExtra("isLunar", 1).putExtra("birthYear", 1950).putExtra("birthMonth", 8)
                .putExtra("birthDay", 15).putExtra("rawContactId", -1L));
        assertTrue(shadow.clickMenuItem(R.id.save));
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());

        ContentResolver resolver = activity.getContentResolver();
        long id;
        try (Cursor c = resolver.query(BirthdayUris.CONTENT_URI, new String[]{"_id", "IsLunar", "year", "month", "day"},
                "Name=?", new String[]{"grandma"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            id = c.getLong(0);
            assertEquals(1, c.getInt(1));
            assertEquals(1950, c.getInt(2));
            assertEquals(8, c.getInt(3));
            assertEquals(15, c.getInt(4));
        }
        try (Cursor c = resolver.query(ReminderUris.CONTENT_URI, new String[]{"alarm_time"},
                "event_id=? AND event_type=0", new String[]{String.valueOf(id)}, null)) {
            assertTrue(c.getCount() > 0);
        }
    }
}
