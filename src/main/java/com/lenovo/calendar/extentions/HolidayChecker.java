package com.lenovo.calendar.extentions;

import android.content.Context;
import android.text.format.Time;

import java.util.Map;

/**
 * Answers whether a day is a public holiday (1) or a working day moved onto a weekend (2), from
 * the yearly rules HolidayStore keeps. A rule lists "MMDD:type" entries separated by commas, e.g.
 * "1001:1,1002:1,1008:2". Days not listed give 0. HolidayHelper and HolidayProvider are the
 * names other callers use for this class. The rules are read once, when it is made.
 */
public class HolidayChecker {
    private final Map<Integer, String> rules;

    protected HolidayChecker(Context context) {
        rules = new HolidayStore(context).loadHolidays();
    }

    public static HolidayChecker from(Context context) {
        return new HolidayChecker(context);
    }

    public int isHoliday(int year, int julianDay) {
        return getHolidayType(year, julianDay);
    }

    public int getHolidayType(int year, int julianDay) {
        String rule = rules.get(year);
        if (rule == null) {
            return 0;
        }
        Time time = new Time();
        time.setJulianDay(julianDay);
        String day = String.format("%02d%02d:", time.month + 1, time.monthDay);
        for (String entry : rule.split(",")) {
            entry = entry.trim();
            if (entry.startsWith(day)) {
                return Integer.parseInt(entry.substring(day.length()));
            }
        }
        return 0;
    }
}
