package com.lenovo.calendar.extentions;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.format.Time;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HolidayCheckerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static int julianDay(int year, int month, int day) {
        Time t = new Time();
        t.set(day, month - 1, year);
        return Time.getJulianDay(t.normalize(true), t.gmtoff);
    }

    @Test
    public void answersHolidaysAndWorkdaysOfTheStoredYearRule() {
        new HolidayStore(context).saveHoliday(2026, 1, "1001:1,1002:1,1010:2");
        new HolidayStore(context).saveHoliday(2027, 0, "0101:1");

        assertEquals(1, HolidayChecker.from(context).isHoliday(2026, julianDay(2026, 10, 1)));
        assertEquals(1, HolidayHelper.getInstance(context).isHoliday(2026, julianDay(2026, 10, 2)));
        assertEquals(2, HolidayProvider.getInstance(context).getHolidayType(2026, julianDay(2026, 10, 10)));
        assertEquals(0, HolidayChecker.from(context).isHoliday(2026, julianDay(2026, 10, 3)));
        // A rule stored with a status other than 1 is not in force.
        assertEquals(0, HolidayChecker.from(context).isHoliday(2027, julianDay(2027, 1, 1)));
    }
}
