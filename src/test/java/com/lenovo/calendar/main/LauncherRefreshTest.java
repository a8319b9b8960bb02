package com.lenovo.calendar.main;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.provider.CalendarContract.Events;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;

import com.lenovo.calendar.R;
import com.lenovo.calendar.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** The open launcher follows the system calendar's change notifications. */
@RunWith(RobolectricTestRunner.class)
public class LauncherRefreshTest {

    /** An event another app adds to the system calendar while the launcher is open shows in its day list. */
    @Test
    public void anEventAnotherAppAddsShowsInTheOpenLauncher() throws Exception {
        Application app = StartTest.host();
        StartTest.returningUser(app);
        PrefUtils.setMonthStyle(app, 1);
        AllInOneActivity launcher = Robolectric.buildActivity(AllInOneActivity.class).setup().get();
        StartTest.settle();

        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 15);
        ContentValues event = new ContentValues();
        event.put(Events.CALENDAR_ID, 1L); // the host's calendar
        event.put(Events.TITLE, "Dentist");
        event.put(Events.DTSTART, today.getTimeInMillis());
        event.put(Events.DTEND, today.getTimeInMillis() + DateUtils.HOUR_IN_MILLIS);
        event.put(Events.EVENT_TIMEZONE, today.getTimeZone().getID());
        app.getContentResolver().insert(Events.CONTENT_URI, event);
        StartTest.settle();

        String dayList = StartTest.rows((ViewPager) launcher.findViewById(R.id.main_day));
        assertTrue(dayList, dayList.contains("Dentist"));
    }
}
