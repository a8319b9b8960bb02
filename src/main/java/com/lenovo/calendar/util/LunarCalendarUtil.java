package com.lenovo.calendar.util;

import android.content.Context;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.LunarMonth;
import com.nlf.calendar.LunarYear;
import com.nlf.calendar.Solar;
import com.nlf.calendar.util.LunarUtil;
import com.nlf.calendar.util.SolarUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Chinese lunar calendar: conversions between solar and lunar dates, leap months, month and day
 * names, festivals and solar terms. The calendar arithmetic is the cn.6tail lunar library's.
 * A LunarDate marks a leap month with lunarMonthType 0. Solar months are 0-based (as in
 * Calendar) unless a method says otherwise.
 */
public class LunarCalendarUtil {
    private static LunarCalendarUtil sInstance;

    public static synchronized LunarCalendarUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LunarCalendarUtil();
        }
        return sInstance;
    }

    public LunarDate solarToLunar(int year, int month, int day) {
        Lunar lunar = Solar.fromYmd(year, month + 1, day).getLunar();
        return new LunarDate(lunar.getYear(), Math.abs(lunar.getMonth()), lunar.getDay(),
                lunar.getMonth() < 0 ? 0 : 1);
    }

    public LunarDate solarToLunar(Calendar calendar) {
        return solarToLunar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The solar date {year, 0-based month, day} of a lunar date. A leap month the year lacks is
     * taken as the ordinary month, and a day past the month's end as its last day.
     */
    public int[] lunarToSolar(LunarDate date) {
        int month = date.lunarMonth;
        if (date.lunarMonthType == 0 && getLeapMonth(date.lunarYear) == month) {
            month = -month;
        }
        int day = Math.min(date.lunarDay, LunarMonth.fromYm(date.lunarYear, month).getDayCount());
        Solar solar = Lunar.fromYmd(date.lunarYear, month, day).getSolar();
        return new int[]{solar.getYear(), solar.getMonth() - 1, solar.getDay()};
    }

    /** The leap month of a lunar year, 0 when it has none. */
    public int getLeapMonth(int lunarYear) {
        return LunarYear.fromYear(lunarYear).getLeapMonth();
    }

    public int getLeapMonthDays(int lunarYear) {
        int leapMonth = getLeapMonth(lunarYear);
        return leapMonth == 0 ? 0 : LunarMonth.fromYm(lunarYear, -leapMonth).getDayCount();
    }

    /** Days of the ordinary (not leap) lunar month, 1-based. */
    public int getMonthDays(int lunarYear, int lunarMonth) {
        return LunarMonth.fromYm(lunarYear, lunarMonth).getDayCount();
    }

    /** The stem-branch name of the lunar year, e.g. 甲辰. */
    public String getYearName(int lunarYear) {
        return Lunar.fromYmd(lunarYear, 1, 1).getYearInGanZhi();
    }

    public String getMonthName(LunarDate date) {
        return (date.lunarMonthType == 0 ? "闰" : "") + LunarUtil.MONTH[date.lunarMonth] + "月";
    }

    public String getDayName(int lunarDay) {
        return LunarUtil.DAY[lunarDay];
    }

    /** Month and day, e.g. 闰二月初五. */
    public String formatLunarDate(LunarDate date) {
        return getMonthName(date) + getDayName(date.lunarDay);
    }

    /** Year, month and day, e.g. 甲辰年正月初一. */
    public String getFullText(LunarDate date) {
        return getYearName(date.lunarYear) + "年" + formatLunarDate(date);
    }

    /** The lunar month and day of a solar date. */
    public String getLunarDateString(int year, int month, int day) {
        return formatLunarDate(solarToLunar(year, month, day));
    }

    /** What a month cell shows under the solar day: the month name on the 1st, else the day. */
    public String getLunarDayText(int year, int month, int day) {
        LunarDate date = solarToLunar(year, month, day);
        return date.lunarDay == 1 ? getMonthName(date) : getDayName(date.lunarDay);
    }

    /** The first festival or solar term of the day, or null. */
    public String getFestival(int year, int month, int day) {
        Lunar lunar = Solar.fromYmd(year, month + 1, day).getLunar();
        List<String> names = new ArrayList<String>(lunar.getFestivals());
        names.addAll(lunar.getSolar().getFestivals());
        if (lunar.getJieQi().length() > 0) {
            names.add(lunar.getJieQi());
        }
        return names.isEmpty() ? null : names.get(0);
    }

    /** The fixed-date lunar festival of the day, or null. */
    public String getLunarText(int year, int month, int day) {
        LunarDate date = solarToLunar(year, month, day);
        return date.lunarMonthType == 0 ? null : LunarUtil.FESTIVAL.get(date.lunarMonth + "-" + date.lunarDay);
    }

    /** Id of the fixed-date lunar festival of the day: lunar month * 100 + day, else 0. */
    public int getLunarId(int year, int month, int day) {
        if (getLunarText(year, month, day) == null) {
            return 0;
        }
        LunarDate date = solarToLunar(year, month, day);
        return date.lunarMonth * 100 + date.lunarDay;
    }

    /** The lunar festival whose date moves with the month length (New Year's Eve); month 1-based. */
    public String getDynamicLunarText(int year, int month, int day) {
        Lunar lunar = Solar.fromYmd(year, month, day).getLunar();
        for (String name : lunar.getFestivals()) {
            if (!name.equals(LunarUtil.FESTIVAL.get(lunar.getMonth() + "-" + lunar.getDay()))) {
                return name;
            }
        }
        return null;
    }

    /** Id of the moving lunar festival of the day (1230, New Year's Eve), else 0. */
    public int getDynamicLunarId(int year, int month, int day) {
        return getDynamicLunarText(year, month + 1, day) == null ? 0 : 1230;
    }

    /** The fixed-date solar festival of the day, or null; month 1-based. */
    public String getGregorianText(int year, int month, int day) {
        return SolarUtil.FESTIVAL.get(month + "-" + day);
    }

    /** The solar festival on a weekday of a week of the month (Mother's Day...), or null; month 1-based. */
    public String getDynamicGregorianText(int year, int month, int day) {
        for (String name : Solar.fromYmd(year, month, day).getFestivals()) {
            if (!name.equals(SolarUtil.FESTIVAL.get(month + "-" + day))) {
                return name;
            }
        }
        return null;
    }

    /** The solar term that begins on the day, or null; month 1-based. */
    public String getSolarTerm(int year, int month, int day) {
        String term = Solar.fromYmd(year, month, day).getLunar().getJieQi();
        return term.length() == 0 ? null : term;
    }

    /** The lunar day of a solar day (month 0-based): the month name on the 1st, else the day. */
    public String getLunarDay(int year, int month, int day) {
        return getLunarDayText(year, month, day);
    }

    /** What a month cell shows under a solar day (month 0-based): its festival or solar term, else its lunar day. */
    public String getLunarLabel(int year, int month, int day) {
        String festival = getFestival(year, month, day);
        return festival != null ? festival : getLunarDayText(year, month, day);
    }

    /** The cell labels of every day of a solar month (0-based), from the 1st. */
    public String[] getMonthLabels(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        String[] labels = new String[calendar.getActualMaximum(Calendar.DAY_OF_MONTH)];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = getLunarLabel(year, month, i + 1);
        }
        return labels;
    }
}
