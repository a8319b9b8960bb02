package com.lenovo.calendar.util;

import java.util.Calendar;
import java.util.TimeZone;

public class JulianCalendar {

    /**
     * Returns the Julian day from a Gregorian calendar.
     */
    public static int toJulianDay(final Calendar gregorianDate) {
        return julianDayOf(gregorianDate.get(Calendar.YEAR),
                gregorianDate.get(Calendar.MONTH) + 1,
                gregorianDate.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Month is 1-based here (1 = January), unlike Calendar.MONTH. For example, 2000-01-01 gives
     * a=1, julianDate=10, b=6799, and the result is 2451545.
     */
    public static int julianDayOf(final int y, final int m, final int d) {
        // a is 1 for January and February and 0 otherwise. This moves the year start to March, so
        // the leap day falls at the end of the counted year.
        final int a = (14 - m) / 12;
        final int julianDate = (m + 12 * a - 3);
        final int b = y + 4800 - a;
        return (153 * julianDate + 2) / 5 + d + 365 * b + b / 4 - b / 100 + b / 400 - 32045;
    }

    /**
     * Returns the Gregorian date for a Julian day. Days before 2415749 give the current date.
     */
    public static Calendar fromJulianDay(final int t, final String tz) {
        Calendar d;
        final TimeZone timeZone = tz != null ? TimeZone.getTimeZone(tz) :
                TimeZone.getDefault();
        // Below this day no conversion is done; the current date and time are returned.
        if(t < 2415749) {            
            d = Calendar.getInstance(timeZone);
        }
        else
        {
            final int y = t + 32044;
            final int q = (4 * y + 3) / 146097;
            final int r = y - (146097 * q) / 4;
            final int i = (4 * r + 3) / 1461;
            final int j = r - (1461 * i) / 4;
            final int k = (5 * j + 2) / 153;
            final int day = j - (2 + 153 * k) / 5 + 1;
            final int month = k + 3 - 12 * (k / 10);
            final int year = q * 100 + i - 4800 + k / 10;
            // set(year, month, day) leaves the time-of-day fields at their current values. The
            // minus one converts the 1-based month to Calendar's 0-based month.
            d = Calendar.getInstance(timeZone);
            d.set(year, month-1, day);
        }
        return d;
    }

    /**
     * Calculate the week index of the given Julian day, counted from the week
     * that contains Julian day 2415751.
     * @param julianDay Julian day
     * @param firstDayOfWeek The first day of a week, 0 for Sunday
     */
    public static int weekIndexOf(final int julianDay, final int firstDayOfWeek) {
        // Days from the first day of the week to the weekday of the reference day
        final int diff = (3 - firstDayOfWeek);
        // Maps the offset to 0..6. For example, firstDayOfWeek 5 gives diff -2, which becomes 5.
        final int jan4Fristday = (diff < 0 ? 7 + diff : diff);
        // The first day (in julian) of the reference week
        return (julianDay - (2415751 - jan4Fristday)) / 7;
    }

    /**
     * Julian day of the first day of a week
     */
    public static int weekStartJulianDay(final int weekIndex) {
        // Week 0 always starts on this day, whatever first day of week was used to compute the
        // index.
        final int daysDiff = 2415749;
        return daysDiff + weekIndex * 7;
    }

    /**
     * Returns the number of weeks in a month for a given Calendar and first day of week
     */
    public static int weeksInMonth(final Calendar calendar, final int firstDayOfWeek) {
        final int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // This is the weekday of the date the calendar holds, so the calendar must already be on
        // day 1 of the month. Subtracting one maps Calendar's Sunday=1 to 0.
        final int monthFirstDay = calendar.get(Calendar.DAY_OF_WEEK)-1;
        int firstDayAdjust = monthFirstDay - firstDayOfWeek;
        if(firstDayAdjust < 0) { firstDayAdjust = 7 + firstDayAdjust; }
        // Example: a 31-day month starting on Saturday (6) with Sunday first gives 37 / 7 = 5
        // weeks, plus 1 for the 2 spill days, so 6.
        int nWeeks = (daysInMonth + firstDayAdjust) / 7;
        final int nDaysSpill = (daysInMonth + firstDayAdjust) % 7;
        if (nDaysSpill > 0) {
            nWeeks += 1;
        }
        return nWeeks;
    }

    /**
     * Sets the calendar to the first day of the month that lies the given number of months after January 1902.
     */
    public static void setCalendarToMonth(final Calendar c, final int months) {
        // Example: 0 gives January 1902 and 13 gives February 1903. months must not be negative,
        // because % keeps the sign. The time-of-day fields are left unchanged.
        c.set(1902 + months / 12, months % 12, 1);
    }
}
