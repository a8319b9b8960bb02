package com.lenovo.util;

import android.content.Context;

import com.lenovo.calendar.R;
import com.lenovo.calendar.util.JulianCalendar;

import java.util.Calendar;

/**
 * A day's place relative to another: today, tomorrow, yesterday, in n days or n days ago.
 */
public class DateLabelUtils {

    /**
     * The label of target seen from base, by calendar day; brief gives the short form of the
     * farther days ("+3", "-3").
     */
    public static String getRelativeDayLabel(Context context, Calendar base, Calendar target, boolean brief) {
        int days = JulianCalendar.toJulianDay(target) - JulianCalendar.toJulianDay(base);
        switch (days) {
            case 0:
                return context.getString(R.string.relative_today);
            case 1:
                return context.getString(R.string.relative_tomorrow);
            case -1:
                return context.getString(R.string.relative_yesterday);
            default:
                if (brief) {
                    return (days > 0 ? "+" : "") + days;
                }
                return days > 0 ? context.getString(R.string.relative_days_later, days)
                        : context.getString(R.string.relative_days_ago, -days);
        }
    }
}
