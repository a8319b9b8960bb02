package com.lenovo.calendar.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lenovo.calendar.main.StartTest;
import com.example.server.ContentService;
import com.lenovo.calendar.R;
import com.lenovo.calendar.day.CalendarEvent;
import com.lenovo.calendar.main.AllInOneActivity;
import com.lenovo.calendar.provider.CalendarProviderContract.CalendarUris;
import com.lenovo.calendar.subscription.ui.ContentDetailActivity;
import com.lenovo.calendar.subscription.util.SubscribePrefs;
import com.lenovo.calendar.subscription.util.SubscribeSyncThread;
import com.lenovo.calendar.util.PrefUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/**
 * A subscribed channel's content for today shows in the launcher's day list, in month style 1 and
 * 2, and its reminder icon turns its reminder on and off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class SubscriptionDayListTest {

    @Test
    public void aSubscribedContentOfTodayShowsInTheDayList() throws Exception {
        contentOfTodayInTheDayList(1);
    }

    @Test
    public void aSubscribedContentOfTodayShowsInTheStyle2DayList() throws Exception {
        contentOfTodayInTheDayList(2);
    }

    private static void contentOfTodayInTheDayList(int monthStyle) throws Exception {
        Application app = StartTest.launcherHost();
        StartTest.returningUser(app);
        PrefUtils.setMonthStyle(app, monthStyle);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 23);
        today.set(Calendar.MINUTE, 59);
        today.set(Calendar.SECOND, 59);
        ContentService.publish("channels", new JSONObject().put("cid", 9).put("name", "Films")
                .put("status", 1).put("subnum", 0).put("template", 0));
        ContentService.publish("contents", new JSONObject().put("id", 90).put("cid", 9).put("name", "Premiere")
                .put("intro", "Opening night").put("date", today.getTimeInMillis())
                .put("isdisplay", 1).put("remind", 1).put("status", 1));
        new SubscribeSyncThread(app, true, null).run();
        assertTrue(SubscribePrefs.updateChannelSubscription(app, 9, true, 1, 0));

        Activity activity = Robolectric.buildActivity(AllInOneActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        StartTest.settle();
        ViewPager dayPager = (ViewPager) activity.findViewById(R.id.main_day);
        ListView list = (ListView) dayPager.findViewById(dayPager.getCurrentItem());
        ListAdapter rows = list.getAdapter();
        StringBuilder titles = new StringBuilder();
        int row = -1;
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof CalendarEvent) {
                titles.append(((CalendarEvent) rows.getItem(i)).getTitle()).append('|');
                if ("Premiere".equals(((CalendarEvent) rows.getItem(i)).getTitle())) {
                    row = i;
                }
            }
        }
        assertTrue(titles.toString(), titles.toString().contains("Films|Premiere|"));

        // A tap on it opens the content's page.
        int position = row - list.getFirstVisiblePosition();
        list.performItemClick(list.getChildAt(position), row, rows.getItemId(row));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(90, opened.getLongExtra("id", -1));

        // Its reminder icon adds a reminder, which the reloaded row shows as on; a second tap cancels it.
        assertFalse(((CalendarEvent) rows.getItem(row)).getReminderOn());
        assertEquals(1, tapReminder(app, dayPager));
        list = (ListView) dayPager.findViewById(dayPager.getCurrentItem());
        assertTrue(((CalendarEvent) list.getAdapter().getItem(contentRow(list))).getReminderOn());
        assertEquals(0, tapReminder(app, dayPager));
    }

    /** The content's row (type 17) in the day list; its reminder adds a row of its own. */
    private static int contentRow(ListView list) {
        for (int i = 0; ; i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof CalendarEvent && ((CalendarEvent) item).getType() == 17
                    && "Premiere".equals(((CalendarEvent) item).getTitle())) {
                return i;
            }
        }
    }

    /** Taps the content row's reminder icon and lets the day list reload: the content's reminders then. */
    private static int tapReminder(Application app, ViewPager dayPager) throws Exception {
        ListView list = (ListView) dayPager.findViewById(dayPager.getCurrentItem());
        list.getAdapter().getView(contentRow(list), null, list).findViewById(R.id.remindericon).performClick();
        StartTest.settle();
        try (Cursor c = app.getContentResolver().query(CalendarUris.CONTENT_URI, null, "OtherDescription=90", null, null)) {
            return c.getCount();
        }
    }
}
