package com.lenovo.calendar.main;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Positions of months and weeks in the pagers, and the week-start setting. */
public class CalendarPositionUtils {

    /**
     * The week-start setting ("-1" locale default, else 1 Sunday .. 7 Saturday) as a first day of
     * the week counted from 0 for Sunday.
     */
    public static int getFirstDayOfWeek(Context context, String weekStart) {
        int day = -1;
        try {
            day = Integer.parseInt(weekStart);
        } catch (NumberFormatException e) {
        }
        if (day < 1 || day > 7) {
            day = Calendar.getInstance(Locale.getDefault()).getFirstDayOfWeek();
        }
        return day - 1;
    }

    /** Months since January 1902, the inverse of JulianCalendar.setCalendarToMonth. */
    public static int getMonthPosition(Calendar calendar, String timeZone) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        c.setTimeInMillis(calendar.getTimeInMillis());
        return (c.get(Calendar.YEAR) - 1902) * 12 + c.get(Calendar.MONTH);
    }

    /**
     * The Julian day of weekDay (0 Sunday) in the week whose Monday is julianMonday, for weeks
     * that begin on weekStart (0 Sunday).
     */
    public static int getJulianDayInWeek(int julianMonday, int weekDay, int weekStart) {
        int firstDay = julianMonday - (1 - weekStart + 7) % 7;
        return firstDay + (weekDay - weekStart + 7) % 7;
    }

    /** A 12-hour time split into its clock part and its AM/PM part. */
    public static String[] formatTimeParts(long millis) {
        Date date = new Date(millis);
        return new String[]{new SimpleDateFormat("h:mm", Locale.getDefault()).format(date),
                new SimpleDateFormat("a", Locale.getDefault()).format(date)};
    }
}
