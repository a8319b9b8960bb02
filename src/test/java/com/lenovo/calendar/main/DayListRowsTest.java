package com.lenovo.calendar.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lenovo.almanac.AlmanacActivity;
import com.lenovo.calendar.R;
import com.lenovo.calendar.day.CalendarEvent;
import com.lenovo.calendar.day.DayDetailAdapter;
import com.lenovo.calendar.festival.FestivalDetail;
import com.lenovo.calendar.provider.CalendarProviderContract;
import com.lenovo.calendar.util.JulianCalendar;
import com.lenovo.calendar.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The day list's own rows (month style 1): with a countdown ahead one of today's rows is the
 * current one and shows in the theme colour; the almanac row opens the almanac of its day, New
 * Year's Day opens its festival page and the first solar term of January its term page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class DayListRowsTest {

    @Test
    public void almanacFestivalAndSolarTermRowsOpenTheirPages() throws Exception {
        Application app = StartTest.host();
        StartTest.returningUser(app);
        PrefUtils.setMonthStyle(app, 1);
        ContentValues countdown = new ContentValues();
        countdown.put("Title", "Trip");
        countdown.put("StartDate", System.currentTimeMillis() + 5 * DateUtils.DAY_IN_MILLIS);
        countdown.put("type", 5);
        app.getContentResolver().insert(CalendarProviderContract.CalendarUris.COUNTDOWN_URI, countdown);

        Activity activity = Robolectric.buildActivity(AllInOneActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        StartTest.settle();
        ViewPager days = (ViewPager) activity.findViewById(R.id.main_day);
        Calendar today = Calendar.getInstance();
        Intent almanac = tap(activity, days, 11);
        assertEquals(AlmanacActivity.class.getName(), almanac.getComponent().getClassName());
        assertEquals(JulianCalendar.toJulianDay(today), almanac.getIntExtra("key_julianday", 0));

        Calendar newYear = Calendar.getInstance();
        newYear.set(today.get(Calendar.YEAR) + 1, Calendar.JANUARY, 1);
        int page = days.getCurrentItem() + JulianCalendar.toJulianDay(newYear) - JulianCalendar.toJulianDay(today);
        days.setCurrentItem(page, false);
        StartTest.settle();
        Intent festival = tap(activity, days, 8);
        assertEquals(FestivalDetail.class.getName(), festival.getComponent().getClassName());
        assertEquals(10101, festival.getIntExtra("FestivalID", 0));

        Intent term = null;
        for (int day = 1; term == null; day++) {
            days.setCurrentItem(page + day, false);
            StartTest.settle();
            term = tap(activity, days, 10);
        }
        assertEquals(0, term.getIntExtra("FestivalID", -1));
    }

    /** A row reused from a countdown with an icon for a ticket-booking entry shows neither the icon nor its time. */
    @Test
    public void aReusedRowShowsNoOtherItemsIconOrTime() {
        Application app = RuntimeEnvironment.getApplication();
        CalendarEvent countdown = new CalendarEvent(2);
        countdown.setIconType("add_icon");
        countdown.setStartTime(System.currentTimeMillis());
        ArrayList<CalendarEvent> items = new ArrayList<CalendarEvent>();
        items.add(countdown);
        items.add(new CalendarEvent(18));
        DayDetailAdapter adapter = new DayDetailAdapter(app, null, items);
        ListView list = new ListView(app);

        View row = adapter.getView(1, adapter.getView(0, null, list), list);

        assertEquals(View.GONE, row.findViewById(R.id.remindertype_icon).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.time_text1).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.time_text2).getVisibility());
    }

    /** Taps the first row of the type on the day list's current page: the screen it opens, or null. */
    private static Intent tap(Activity activity, ViewPager days, int type) {
        ListView list = (ListView) days.findViewById(days.getCurrentItem());
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (((CalendarEvent) rows.getItem(i)).getType() == type) {
                list.performItemClick(rows.getView(i, null, list), i, rows.getItemId(i));
                Intent next = shadowOf(activity).getNextStartedActivity();
                assertNotNull(next);
                return next;
            }
        }
        return null;
    }
}
