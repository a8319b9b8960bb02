package com.lenovo.calendar.provider;

import android.content.Context;
import android.text.format.DateUtils;

import com.android.calendarcommon2.EventRecurrence;
import com.lenovo.calendar.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Expands a reminder's repeat rule (an RRULE as RepeatActivity writes it: FREQ, INTERVAL,
 * COUNT, UNTIL, BYDAY with ordinals, BYMONTHDAY, BYMONTH) into alarm times, and describes it.
 */
public class RecurrenceCalculator {
    private static final int MAX_PERIODS = 100000;

    /** The occurrences from dtstart on that lie in [windowStart, windowEnd), in order. */
    public long[] expand(String rrule, long dtstart, long windowStart, long windowEnd) {
        EventRecurrence r = new EventRecurrence();
        r.parse(rrule);
        long until = parseUntil(r.until);
        int interval = Math.max(r.interval, 1);
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(dtstart);
        List<Long> result = new ArrayList<Long>();
        int count = 0;
        Calendar period = (Calendar) start.clone();
        for (int n = 0; n < MAX_PERIODS; n++) {
            for (Calendar day : candidates(r, start, period)) {
                long t = day.getTimeInMillis();
                if (t < dtstart) {
                    continue;
                }
                if (t >= windowEnd || t > until || (r.count > 0 && count >= r.count)) {
                    return toArray(result);
                }
                count++;
                if (t >= windowStart) {
                    result.add(t);
                }
            }
            if (r.freq == EventRecurrence.DAILY) {
                period.add(Calendar.DAY_OF_MONTH, interval);
            } else if (r.freq == EventRecurrence.WEEKLY) {
                period.add(Calendar.WEEK_OF_YEAR, interval);
            } else if (r.freq == EventRecurrence.MONTHLY) {
                period.set(Calendar.DAY_OF_MONTH, 1);
                period.add(Calendar.MONTH, interval);
            } else if (r.freq == EventRecurrence.YEARLY) {
                period.set(Calendar.DAY_OF_MONTH, 1);
                period.add(Calendar.YEAR, interval);
            } else {
                break;
            }
        }
        return toArray(result);
    }

    /** The days of one period (day, week, month or year) that the rule selects, in order. */
    private static List<Calendar> candidates(EventRecurrence r, Calendar start, Calendar period) {
        List<Calendar> days = new ArrayList<Calendar>();
        if (r.freq == EventRecurrence.DAILY) {
            days.add((Calendar) period.clone());
        } else if (r.freq == EventRecurrence.WEEKLY) {
            Calendar day = (Calendar) period.clone();
            int wkst = r.wkst == 0 ? Calendar.SUNDAY : dayOfWeek(r.wkst);
            while (day.get(Calendar.DAY_OF_WEEK) != wkst) {
                day.add(Calendar.DAY_OF_MONTH, -1);
            }
            for (int i = 0; i < 7; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
                if (r.bydayCount == 0 ? day.get(Calendar.DAY_OF_WEEK) == start.get(Calendar.DAY_OF_WEEK)
                        : hasDay(r, day, false)) {
                    days.add((Calendar) day.clone());
                }
            }
        } else if (r.freq == EventRecurrence.MONTHLY) {
            addMonthDays(r, start, period, days);
        } else if (r.freq == EventRecurrence.YEARLY) {
            for (int month = 0; month < 12; month++) {
                boolean selected = r.bymonthCount == 0 ? month == start.get(Calendar.MONTH) : contains(r.bymonth, r.bymonthCount, month + 1);
                if (selected) {
                    Calendar m = (Calendar) period.clone();
                    m.set(Calendar.DAY_OF_MONTH, 1);
                    m.set(Calendar.MONTH, month);
                    addMonthDays(r, start, m, days);
                }
            }
        }
        return days;
    }

    private static void addMonthDays(EventRecurrence r, Calendar start, Calendar month, List<Calendar> days) {
        Calendar day = (Calendar) month.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        int length = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= length; d++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            boolean selected;
            if (r.bymonthdayCount > 0) {
                selected = contains(r.bymonthday, r.bymonthdayCount, d) || contains(r.bymonthday, r.bymonthdayCount, d - length - 1);
            } else if (r.bydayCount > 0) {
                selected = hasDay(r, day, true);
            } else {
                selected = d == start.get(Calendar.DAY_OF_MONTH);
            }
            if (selected) {
                days.add((Calendar) day.clone());
            }
        }
    }

    /** Whether BYDAY selects the day; with ordinals, n counts weeks from the month's start (or end if negative). */
    private static boolean hasDay(EventRecurrence r, Calendar day, boolean useOrdinal) {
        int d = day.get(Calendar.DAY_OF_MONTH);
        int length = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < r.bydayCount; i++) {
            if (dayOfWeek(r.byday[i]) != day.get(Calendar.DAY_OF_WEEK)) {
                continue;
            }
            int num = useOrdinal && r.bydayNum != null ? r.bydayNum[i] : 0;
            if (num == 0 || (num > 0 && (d - 1) / 7 + 1 == num) || (num < 0 && (length - d) / 7 + 1 == -num)) {
                return true;
            }
        }
        return false;
    }

    private static int dayOfWeek(int day) {
        return Integer.numberOfTrailingZeros(day >> 16) + Calendar.SUNDAY;
    }

    private static boolean contains(int[] values, int count, int value) {
        for (int i = 0; i < count; i++) {
            if (values[i] == value) {
                return true;
            }
        }
        return false;
    }

    private static long parseUntil(String until) {
        if (until == null) {
            return Long.MAX_VALUE;
        }
        boolean utc = until.endsWith("Z");
        SimpleDateFormat format = new SimpleDateFormat(utc ? "yyyyMMdd'T'HHmmss'Z'" : "yyyyMMdd", Locale.US);
        if (utc) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        try {
            if (utc) {
                return format.parse(until).getTime();
            }
            Calendar end = Calendar.getInstance();
            end.setTime(format.parse(until));
            end.add(Calendar.DAY_OF_MONTH, 1);
            return end.getTimeInMillis() - 1;
        } catch (ParseException e) {
            return Long.MAX_VALUE;
        }
    }

    private static long[] toArray(List<Long> list) {
        long[] a = new long[list.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = list.get(i);
        }
        return a;
    }

    /** The rule in words, e.g. "Every 2 weeks: Mon, Wed". */
    public String formatRule(Context context, String rrule, long start) {
        EventRecurrence r = new EventRecurrence();
        r.parse(rrule);
        int[] units = {0, 0, 0, 0, R.string.recurrence_daily, R.string.recurrence_weekly,
                R.string.recurrence_monthly, R.string.recurrence_yearly};
        StringBuilder text = new StringBuilder(context.getString(units[r.freq], Math.max(r.interval, 1)));
        List<String> parts = new ArrayList<String>();
        for (int i = 0; i < r.bymonthCount; i++) {
            parts.add(DateUtils.getMonthString(r.bymonth[i] - 1, DateUtils.LENGTH_MEDIUM));
        }
        for (int i = 0; i < r.bymonthdayCount; i++) {
            parts.add(String.valueOf(r.bymonthday[i]));
        }
        for (int i = 0; i < r.bydayCount; i++) {
            int num = r.bydayNum == null ? 0 : r.bydayNum[i];
            parts.add((num == 0 ? "" : num + " ") + DateUtils.getDayOfWeekString(dayOfWeek(r.byday[i]), DateUtils.LENGTH_MEDIUM));
        }
        if (!parts.isEmpty()) {
            text.append(": ").append(android.text.TextUtils.join(", ", parts));
        }
        return text.toString();
    }
}
