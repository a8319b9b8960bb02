package com.lenovo.calendar.provider;

import com.lenovo.calendar.util.LunarCalendarUtil;
import com.lenovo.calendar.util.LunarDate;

import java.util.Calendar;

/**
 * When a birthday or anniversary falls in a given solar or lunar year, at the reminder's hour and
 * minute. A year before the birth year gives -1 (no alarm).
 */
public class AlertTimeCalculator {
    /** The birth year taken when none is stored; a leap year, so that 29 February is kept. */
    public static final int DEFAULT_BIRTH_YEAR = 2000;

    /** The birthday (month 1-based) in solar year curYear; 29 February is the 28th in other years. */
    public static long calculateSolarAlertTime(int curYear, int year, int month, int day, int hour, int minute) {
        if (curYear < year) {
            return -1;
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(curYear, month - 1, 1, hour, minute);
        c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return c.getTimeInMillis();
    }

    /** The lunar birthday in lunar year lunarYear, as a solar time. */
    public static long calculateLunarAlertTime(LunarCalendarUtil util, int lunarYear, LunarDate birthday,
            int hour, int minute) {
        if (lunarYear < birthday.lunarYear) {
            return -1;
        }
        int[] solar = util.lunarToSolar(new LunarDate(lunarYear, birthday.lunarMonth, birthday.lunarDay,
                birthday.lunarMonthType));
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(solar[0], solar[1], solar[2], hour, minute);
        return c.getTimeInMillis();
    }

    /** The lunar date of a solar birthday (month 0-based). */
    public static LunarDate calculateLunarBirthday(LunarCalendarUtil util, int year, int month, int day) {
        return util.solarToLunar(year, month, day);
    }

    /** The solar date {year, 0-based month, day} of a lunar birthday. */
    public static int[] calculateSolarBirthday(LunarCalendarUtil util, LunarDate birthday) {
        return util.lunarToSolar(birthday);
    }
}
