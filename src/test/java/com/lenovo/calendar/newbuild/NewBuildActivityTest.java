package com.lenovo.calendar.newbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.android.providers.calendar.CalendarProvider2;
import com.lenovo.calendar.R;
import com.lenovo.calendar.main.CalendarLauncher;
import com.lenovo.calendar.provider.CalendarProviderContract.CalendarUris;
import com.lenovo.calendar.provider.CalendarProviderContract.ReminderUris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewBuildActivityTest {
    private static final long WEEK = 7 * 24 * 3600 * 1000L;

    /**
     * The new-item screen opened as the launcher opens it: its tabs turn the pager to the event and
     * birthday editors and back; a reminder with a title and a weekly repeat saved from the reminder
     * tab is written with one alarm row a week, and the screen closes.
     */
    @Test
    public void savingAWeeklyReminderFromTheReminderTab() {
        Robolectric.buildContentProvider(CalendarProvider2.class).create(CalendarContract.AUTHORITY);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        CalendarLauncher.openNewBuild(home, null);
        NewBuildActivity activity = Robolectric.buildActivity(NewBuildActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager_container);

        activity.findViewById(R.id.layout_event_tab).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(activity.eventFragment.isAdded());
        activity.findViewById(R.id.layout_birthday_tab).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(activity.birthdayFragment.isAdded());
        activity.findViewById(R.id.layout_reminder_tab).performClick();
        assertEquals(0, pager.getCurrentItem());

        ((EditText) activity.findViewById(R.id.remindertitle2)).setText("gym");
        activity.findViewById(R.id.reminder_repeattype_custom).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        shadowOf(activity).clickMenuItem(R.id.save);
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
