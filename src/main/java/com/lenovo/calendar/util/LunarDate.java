/*
 * Mutable holder for a lunar year, month, day and month type, with public fields and no range
 * checks. The shorter constructors chain to the four-argument one, so any part that is omitted
 * defaults to 2000-1-1 with month type 1.
 */
package com.lenovo.calendar.util;

public class LunarDate {
    public int lunarYear;
    public int lunarMonth;
    public int lunarDay;
    public int lunarMonthType;

    public LunarDate() {
        this(2000, 1, 1, 1);
    }

    public LunarDate(int year, int month, int day) {
        this(year, month, day, 1);
    }

    public LunarDate(int year, int month, int day, int monthType) {
        this.lunarYear = year;
        this.lunarMonth = month;
        this.lunarDay = day;
        this.lunarMonthType = monthType;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("LunarDate[");
        sb.append(lunarYear); sb.append('-');
        // Only month type 0 adds the marker. (2000, 4, 5, 0) prints LunarDate[2000-RUN4-5], while
        // any other type prints LunarDate[2000-4-5].
        if (lunarMonthType == 0) {
            sb.append("RUN");
        }
        sb.append(lunarMonth); sb.append('-');
        sb.append(lunarDay);
        sb.append(']');
        return sb.toString();
    }
}
