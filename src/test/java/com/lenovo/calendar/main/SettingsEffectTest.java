package com.lenovo.calendar.main;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lenovo.calendar.R;
import com.lenovo.calendar.util.JulianCalendar;
import com.lenovo.calendar.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Settings changed on the settings screen reach the launcher's month and week pages in both styles
 * when the user comes back: Monday starts the week, week numbers show, the lunar labels go and a
 * home time zone where it is already another day moves today.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsEffectTest {

    @Test
    public void style1FollowsTheSettings() throws Exception {
        changeSettingsAndComeBack(1);
    }

    @Test
    public void style2FollowsTheSettings() throws Exception {
        changeSettingsAndComeBack(2);
    }

    private static void changeSettingsAndComeBack(int style) throws Exception {
        Application app = StartTest.host();
        StartTest.returningUser(app);
        PrefUtils.setMonthStyle(app, style);
        ActivityController<AllInOneActivity> launcher = Robolectric.buildActivity(AllInOneActivity.class).setup();
        StartTest.settle();
        assertPage(launcher.get(), R.id.main_month, Calendar.SUNDAY, false, true, TimeZone.getDefault().getID());

        // One of the two zones is a day ahead of or behind this one at any hour.
        String zone = Calendar.getInstance(TimeZone.getTimeZone("Pacific/Kiritimati")).get(Calendar.DATE)
                != Calendar.getInstance().get(Calendar.DATE) ? "Pacific/Kiritimati" : "Pacific/Pago_Pago";
        launcher.pause().stop();
        ActivityController<GeneralSettingsActivity> settings =
                Robolectric.buildActivity(GeneralSettingsActivity.class).setup();
        ((ListPreference) settings.get().findPreference("preferences_week_start_day")).setValue("2");
        ((CheckBoxPreference) settings.get().findPreference("preferences_show_week_num")).setChecked(true);
        ((CheckBoxPreference) settings.get().findPreference("preferences_show_lunar")).setChecked(false);
        ((CheckBoxPreference) settings.get().findPreference("preferences_home_tz_enabled")).setChecked(true);
        ((ListPreference) settings.get().findPreference("preferences_home_tz")).setValue(zone);
        settings.pause().stop().destroy();
        launcher.restart().start().resume().postResume();
        StartTest.settle();

        assertPage(launcher.get(), R.id.main_month, Calendar.MONDAY, true, false, zone);
        assertPage(launcher.get(), R.id.main_week, Calendar.MONDAY, true, false, zone);
    }

    /** The pager's current page: its first column's weekday, week numbers, lunar labels and today's cell. */
    private static void assertPage(AllInOneActivity launcher, int pagerId, int firstWeekday, boolean weekNumbers,
            boolean lunar, String zone) throws Exception {
        ViewPager pager = (ViewPager) launcher.findViewById(pagerId);
        View page = pager.findViewById(pager.getCurrentItem());
        int firstDay = (Integer) field(page, "firstJulianDay");
        assertEquals(firstWeekday, JulianCalendar.fromJulianDay(firstDay, zone).get(Calendar.DAY_OF_WEEK));
        assertEquals(weekNumbers, field(page, "showWeekNum"));
        assertEquals(lunar, field(page, "useAltCalendar"));
        int today = JulianCalendar.toJulianDay(Calendar.getInstance(TimeZone.getTimeZone(zone)));
        Method last = page.getClass().getMethod("getLastJulianDay");
        last.setAccessible(true);
        int lastDay = (Integer) last.invoke(page);
        assertEquals(today <= lastDay ? today - firstDay : -1, field(page, "todayIndex"));
    }

    private static Object field(Object view, String name) throws Exception {
        for (Class<?> c = view.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(view);
            } catch (NoSuchFieldException e) {
                // declared in a superclass
            }
        }
    }
}
