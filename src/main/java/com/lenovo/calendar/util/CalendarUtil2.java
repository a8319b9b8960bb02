package com.lenovo.calendar.util;

import android.content.Context;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.util.Map;

/**
 * Solar-term days and the dates derived from them (the dog days, the almanac month), and the
 * festival ids that the festival pages open. Months are 1-based here, but the festival lookups
 * take the 0-based solar month their callers pass. Festival ids: a lunar
 * festival is lunar month * 100 + day (1230 for New Year's Eve), a solar festival
 * 10000 + month * 100 + day.
 */
public class CalendarUtil2 {
    private static final String[] TERM_KEYS = {"小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨",
            "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降",
            "立冬", "小雪", "大雪", "DONG_ZHI"};

    /** Day of month of each of the 24 solar terms (0 小寒 .. 23 冬至), per year from 1900 to 2050. */
    public static final int[][] FESTIVAL_TABLE = new int[151][24];

    static {
        for (int year = 1900; year <= 2050; year++) {
            Map<String, Solar> table = Lunar.fromYmd(year, 6, 1).getJieQiTable();
            for (int i = 0; i < 24; i++) {
                FESTIVAL_TABLE[year - 1900][i] = table.get(TERM_KEYS[i]).getDay();
            }
        }
    }

    private static CalendarUtil2 sInstance;

    public static synchronized CalendarUtil2 getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CalendarUtil2();
        }
        return sInstance;
    }

    /** Index (0..23) of the solar term that falls on the day (month 0-based, as its callers pass it), or -1. */
    public int queryFestivalId(int year, int month, int day) {
        if (year < 1900 || year > 2050) {
            return -1;
        }
        for (int i = month * 2; i < month * 2 + 2; i++) {
            if (FESTIVAL_TABLE[year - 1900][i] == day) {
                return i;
            }
        }
        return -1;
    }

    /** Days from the summer solstice day to the first dog day, the third geng day from it. */
    public static int getSummerOffset(int year, int month, int day) {
        return daysToGengDay(year, month, day, 3);
    }

    /** Days from the start of autumn to the last dog days, the first geng day from it. */
    public static int getAutumnOffset(int year, int month, int day) {
        return daysToGengDay(year, month, day, 1);
    }

    private static int daysToGengDay(int year, int month, int day, int count) {
        Solar solar = Solar.fromYmd(year, month, day);
        int offset = 0;
        while (true) {
            if ("庚".equals(solar.next(offset).getLunar().getDayGan()) && --count == 0) {
                return offset;
            }
            offset++;
        }
    }

    /** The almanac month of the day: 1 from the start of spring, ..., 12 from the lesser cold. */
    public static int getShilingMonth(int year, int month, int day) {
        boolean afterTerm = day >= FESTIVAL_TABLE[year - 1900][(month - 1) * 2];
        return afterTerm ? (month + 10) % 12 + 1 : (month + 9) % 12 + 1;
    }

    public static int getLichunJulianDay(int year) {
        return JulianCalendar.julianDayOf(year, 2, FESTIVAL_TABLE[year - 1900][2]);
    }

    /** Id of the festival on the solar date (a lunar one first), or 0; month 0-based, as its callers pass it. */
    public static int getFestivalId(int year, int month, int day) {
        Lunar lunar = Solar.fromYmd(year, month + 1, day).getLunar();
        return getFestivalId(lunar.getYear(), lunar.getMonth(), lunar.getDay(), year, month, day);
    }

    /** Id of the festival of the lunar date, else of the solar date (month 0-based), or 0. */
    public static int getFestivalId(int lunarYear, int lunarMonth, int lunarDay, int year, int month, int day) {
        Solar solar = Solar.fromYmd(year, month + 1, day);
        Lunar lunar = solar.getLunar();
        if (lunar.getMonth() == 12 && lunar.getFestivals().contains("除夕")) {
            return 1230;
        }
        if (com.nlf.calendar.util.LunarUtil.FESTIVAL.containsKey(lunarMonth + "-" + lunarDay)) {
            return lunarMonth * 100 + lunarDay;
        }
        if (!solar.getFestivals().isEmpty()) {
            return 10000 + (month + 1) * 100 + day;
        }
        return 0;
    }

    /** No festival pictures ship with the app, so no image id is found: 0. */
    public static int getFestivalImageId(int year, int month, int day) {
        return 0;
    }

    public static int getFestivalImageId(int lunarYear, int lunarMonth, int lunarDay, int year, int month, int day) {
        return 0;
    }
}
