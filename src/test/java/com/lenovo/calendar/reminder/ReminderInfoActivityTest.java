package com.lenovo.calendar.reminder;

import static org.junit.Assert.assertEquals;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.TextView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.provider.CalendarProviderContract.CalendarUris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReminderInfoActivityTest {

    /** The details screen (extra id, as CalendarLauncher.openReminderInfo starts it) shows the reminder's title, note and alert days. */
    @Test
    public void detailsShowTheSavedReminder() {
        ContentValues v = new ContentValues();
        v.put("type", 1);
        v.put("Title", "pay rent");
        v.put("Description", "landlord's account");
        v.put("StartDate", System.currentTimeMillis() + 86400000L);
        v.put("HasAlarm", 1);
        v.put("card_reminders", 1 | 2);
        long id = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(CalendarUris.ALARM_URI, v));

        Intent started = new Intent().putExtra("id", id);
        ReminderInfoActivity activity = Robolectric.buildActivity(ReminderInfoActivity.class, started).setup().get();

        assertEquals("pay rent", ((TextView) activity.findViewById(R.id.reminder_title)).getText().toString());
        assertEquals("landlord's account", ((TextView) activity.findViewById(R.id.descrip)).getText().toString());
        assertEquals(ReminderUtils.getReminderSummary(activity, 3),
                ((TextView) activity.findViewById(R.id.alarm_text)).getText().toString());
    }
}
