package com.lenovo.calendar.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.lenovo.calendar.R;
import com.lenovo.calendar.provider.CalendarProviderContract.CalendarUris;
import com.lenovo.calendar.provider.CalendarProviderContract.ReminderUris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditReminderFragmentTest {
    private static final long WEEK = 7 * 24 * 3600 * 1000L;

    /** A new reminder with a title and a weekly repeat is saved with one alarm row a week, and the screen closes. */
    @Test
    public void savingAWeeklyReminderWritesItAndItsWeeklyAlarms() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EditReminder_fragment fragment = EditReminder_fragment.newInstance(-1, System.currentTimeMillis());
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ((EditText) fragment.getView().findViewById(R.id.remindertitle2)).setText("gym");
        fragment.getView().findViewById(R.id.reminder_repeattype_custom).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        shadowOf(Looper.getMainLooper()).idle();

        ContentResolver resolver = activity.getContentResolver();
        long id;
        try (Cursor c = resolver.query(CalendarUris.CONTENT_URI, new String[]{"_id", "alarm_type", "StartDate"},
                "Title=?", new String[]{"gym"}, null)) {
            assertTrue(c.moveToFirst());
            id = c.getLong(0);
            assertEquals(3, c.getInt(1));
        }
        List<Long> times = new ArrayList<Long>();
        try (Cursor c = resolver.query(ReminderUris.CONTENT_URI, new String[]{"alarm_time"}, "event_id=?",
                new String[]{String.valueOf(id)}, "alarm_time")) {
            while (c.moveToNext()) {
                times.add(c.getLong(0));
            }
        }
        assertTrue(times.size() > 10);
        assertEquals(WEEK, times.get(1) - times.get(0));
        assertTrue(activity.isFinishing());
    }
}
