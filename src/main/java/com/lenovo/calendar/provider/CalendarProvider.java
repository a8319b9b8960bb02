/*
 * Builds a per-day "has something" map for a range of Julian days, and looks up upcoming alarm
 * times. getEventDays first puts every day of the range in with false. Then, depending on the mask
 * bits, up to three markers set days to true: instances from the system calendar provider, rows
 * from the birthday URI, and rows from the reminder URI, whose repeat rules are expanded day by
 * day in Java. The alarm lookups query the reminder URI for alarm_time values at or after a given
 * time, either the earliest for one event or the earliest per event. A process-wide singleton
 * holds the application context used for every query.
 */
package com.lenovo.calendar.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Instances;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import java.util.Calendar;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lenovo.calendar.util.JulianCalendar;
import com.lenovo.calendar.util.LunarCalendarUtil;
import com.lenovo.calendar.util.LunarDate;
import com.lenovo.calendar.util.Logger;

public class CalendarProvider {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile CalendarProvider instance = null;
    /**
     * Always the application context taken in getInstance; every permission check and
     * ContentResolver query here goes through it.
     */
    private Context context;
    private int version;
    /**
     * Single-column projection used by queryAlarmTime, which reads the value back as column 0.
     */
    private static final String[] alarmTimeProjection = {
            "alarm_time"
    };

    private CalendarProvider(Context context) {
        this.context = context;
        this.version = 110;
    }

    /**
     * Lazily creates the singleton under a class lock. The context of the first call is the one
     * kept, and contexts passed on later calls are ignored.
     */
    public static CalendarProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (CalendarProvider.class) {
                if (instance == null) {
                    // The application context is stored rather than the caller's, so the
                    // long-lived singleton does not hold a shorter-lived context.
                    instance = new CalendarProvider(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * Fixed at 110 by the constructor; nothing here changes it.
     */
    public int getVersion() {
        return version;
    }

    /**
     * Delegates entirely; this class keeps no database handle of its own.
     */
    public void upgradeDatabase(int oldVersion) {
        LeCalendarProvider.getInstance().upgradeDatabase(oldVersion);
    }

    /**
     * Defaults hideDeclined to false and, through the next overload, mask to 7.
     */
    public SparseBooleanArray getEventDays(int startDay, int endDay) {
        return getEventDays(startDay, endDay, false);
    }

    public SparseBooleanArray getEventDays(int startDay, int endDay,
                                           boolean hideDeclined) {
        // 7 sets bits 1, 2 and 4, so calendar instances, reminder rows and birthdays are all
        // consulted.
        return getEventDays(startDay, endDay, hideDeclined, 7);
    }

    /**
     * startDay and endDay are inclusive Julian days. Mask bit 1 selects calendar instances, bit 4
     * birthdays and bit 2 reminder rows. The markers only ever set entries to true, so the order
     * they run in does not change the result.
     */
    public SparseBooleanArray getEventDays(int startDay, int endDay,
                                           boolean hideDeclined, int mask) {
        // startMillis is the lower bound for the instance query and for recurrence expansion of
        // reminder rows.
        Calendar calendar = JulianCalendar.fromJulianDay(startDay, null);
        long startMillis = calendar.getTimeInMillis();
        // Converting endDay + 1 rather than endDay gives an exclusive upper bound a day later, so
        // the millisecond window reaches past all of endDay.
        calendar = JulianCalendar.fromJulianDay(endDay + 1, null);
        long endMillis = calendar.getTimeInMillis();

        SparseBooleanArray list = new SparseBooleanArray();
        // Seeds each day of the range, so a day with nothing is present as false rather than
        // missing. For example, 2460000..2460006 yields seven entries.
        for (int i = startDay; i <= endDay; i++) {
            list.put(i, false);
        }
        if ((mask & 1) != 0) {
            markCalendarEvents(list, startDay, endDay, startMillis, endMillis,
                    hideDeclined);
        }
        if ((mask & 4) != 0) {
            markBirthdays(list, startDay, endDay, startMillis, endMillis);
        }
        if ((mask & 2) != 0) {
            markAlarmEvents(list, startDay, endDay, startMillis, endMillis);
        }
        return list;
    }

    /**
     * Marks the Julian days covered by instances of visible calendars that overlap [startMillis,
     * endMillis), clamped to the requested day range.
     */
    private void markCalendarEvents(SparseBooleanArray list, int startDay,
                                    int endDay, long startMillis, long endMillis, boolean hideDeclined) {
        // Without READ_CALENDAR the method returns early, and calendar events add nothing to the
        // map.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(context,
                "android.permission.READ_CALENDAR") != PackageManager.PERMISSION_GRANTED) {
            Logger.debug("", "yykkmm permission denied getHasEventsForEvent READ_CALENDAR");
            return;
        }

        Cursor cursor = null;
        // The Instances URI takes the begin and end millis as path segments; the provider expands
        // recurring events into one row per occurrence in that window.
        Uri.Builder builder = Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, startMillis);
        ContentUris.appendId(builder, endMillis);

        Uri uri = builder.build();
        final String[] PROJECTION = {
                Instances.EVENT_ID,      // 0
                Instances._ID,           // 1
                Instances.START_DAY, //2
                Instances.END_DAY//3
        };

        // Only calendars with VISIBLE=1 count. hideDeclined also drops instances where the user's
        // own attendee status is declined.
        String WHERE_CALENDARS_SELECTED = Calendars.VISIBLE + "=1";
        if (hideDeclined) {
            WHERE_CALENDARS_SELECTED += " AND " + Instances.SELF_ATTENDEE_STATUS +
                    "!=" + Attendees.ATTENDEE_STATUS_DECLINED;
        }
        String DEFAULT_SORT_ORDER = "startDay,startMinute,title";
        try {
            cursor = context.getContentResolver().query(uri, PROJECTION,
                    WHERE_CALENDARS_SELECTED, null /* selection args */, DEFAULT_SORT_ORDER);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Columns are read by name, so the projection's order does not matter here.
                    int startJulianDay = cursor.getInt(
                            cursor.getColumnIndex("startDay"));
                    int endJulianDay = cursor.getInt(
                            cursor.getColumnIndex("endDay"));
                    // Clamps the instance's day span to the range. For example, an instance
                    // spanning 2459998..2460002 queried for 2460000..2460006 marks only 2460000 to
                    // 2460002.
                    startJulianDay = (startJulianDay > startDay) ? startJulianDay : startDay;
                    endJulianDay = (endJulianDay > endDay) ? endDay : endJulianDay;
                    for (int i = startJulianDay; i <= endJulianDay; i++) {
                        list.put(i, true);
                    }
                }
            }
        } catch (Exception ex) {
            // Failures are only logged; days already marked before the failure stay true.
            ThrowableExtension.printStackTrace(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Birthdays are read with no date filter, so each row is tested against every day in the
     * range, costing rows × days date conversions.
     */
    private void markBirthdays(SparseBooleanArray list, int startDay, int endDay,
                               long startMillis, long endMillis) {
        Cursor cursor = null;
        LunarCalendarUtil util = LunarCalendarUtil.getInstance(context);
        try {
            // is_deleted=0 keeps soft-deleted birthday rows out.
            cursor = context.getContentResolver().query(
                    CalendarProviderContract.BirthdayUris.CONTENT_URI,
                    null, "is_deleted=" + 0, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int year = cursor.getInt(cursor
                            .getColumnIndex("year"));
                    int month = cursor.getInt(cursor
                            .getColumnIndex("month"));
                    int day = cursor.getInt(cursor
                            .getColumnIndex("day"));
                    int isLunar = cursor.getInt(cursor
                            .getColumnIndex("IsLunar"));
                    int isLeapMonth = cursor.getInt(cursor
                            .getColumnIndex("is_leap_month"));
                    // Lunar birthdays convert each day of the range to a lunar date and match on
                    // lunar month and day, from the birth lunar year on.
                    if (isLunar != 0) {
                        for (int i = startDay; i <= endDay; i++){
                            Calendar dateCalendar = JulianCalendar.fromJulianDay(i, null);
                            int dateYear = dateCalendar.get(Calendar.YEAR);
                            int dateMonth = dateCalendar.get(Calendar.MONTH);
                            int dateDay = dateCalendar.get(Calendar.DAY_OF_MONTH);
                            LunarDate lunarDate = util.solarToLunar(dateYear, dateMonth, dateDay);
                            // year <= lunarYear keeps the birthday from appearing in years before
                            // the stored birth year.
                            if (year <= lunarDate.lunarYear && month == lunarDate.lunarMonth
                                    && day == lunarDate.lunarDay) {
                                // When the day's month type equals the stored leap flag, the day
                                // matches directly. Otherwise it still matches unless that lunar
                                // year's leap month is the birthday's own month; in that case only
                                // the occurrence whose month type matches is marked.
                                if (lunarDate.lunarMonthType == isLeapMonth) {
                                    list.put(i, true);
                                } else {
                                    if (util.getLeapMonth(lunarDate.lunarYear) != month) {
                                        list.put(i, true);
                                    }
                                }
                            }
                        }
                        continue;
                    } else {
                        // Solar birthdays store the month 1-based, hence month - 1 for Calendar. A
                        // match needs the same month and day-of-month in any year from the birth
                        // year on. For example, 1990/3/15 marks every March 15 from 1990.
                        Calendar calendar = Calendar.getInstance();
                        //清除时分秒
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        calendar.set(year, month - 1, day);
                        for (int i = startDay; i <= endDay; i++){
                            Calendar dateCalendar = JulianCalendar.fromJulianDay(i, null);
                            int dateYear = dateCalendar.get(Calendar.YEAR);
                            int dateMonth = dateCalendar.get(Calendar.MONTH);
                            int dateDay = dateCalendar.get(Calendar.DAY_OF_MONTH);
                            if (calendar.get(Calendar.YEAR) <= dateYear
                                    && calendar.get(Calendar.MONTH) == dateMonth
                                    && calendar.get(Calendar.DAY_OF_MONTH) == dateDay) {
                                list.put(i, true);
                            }
                        }
                        continue;
                    }
                }
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Expands each reminder row over the range according to its type, alarm_type and state
     * columns. Repeating rows never mark days before their own start day, with type 4 as the one
     * exception.
     */
    private void markAlarmEvents(SparseBooleanArray list, int startDay, int endDay,
                                 long startMillis, long endMillis) {
        Cursor cursor = null;

        // Rows whose StartDate is at or after the exclusive range end are never returned.
        String where = "StartDate<?";
        String[] selectionArgs = new String[]{
                String.valueOf(endMillis)
        };
        try {

            cursor = context.getContentResolver().query(CalendarProviderContract.CalendarUris.CONTENT_URI,
                    null, where, selectionArgs, null);
            if (cursor != null) {
                // Column indices are resolved once per cursor. sms_id, DayOfMonth and org are
                // looked up per row, and only in the branches that need them.
                int startDateIndex = cursor.getColumnIndex("StartDate");
                int typeIndex = cursor.getColumnIndex("type");
                int alarmTypeIndex = cursor.getColumnIndex("alarm_type");
                int stateIndex = cursor.getColumnIndex("state");
                int rruleIndex = cursor.getColumnIndex("data3");
                // startCalendar is reset from each row's StartDate at the top of every iteration,
                // so the shift applied in case 6 does not carry over to the next row.
                Calendar startCalendar = Calendar.getInstance();
                Calendar calendar = Calendar.getInstance();
                LunarCalendarUtil util = LunarCalendarUtil.getInstance(context);
                while (cursor.moveToNext()) {
                    long startDate = cursor.getLong(startDateIndex);
                    int type = cursor.getInt(typeIndex);
                    int alarmType = cursor.getInt(alarmTypeIndex);
                    int state = cursor.getInt(stateIndex);
                    String rrule = cursor.getString(rruleIndex);
                    startCalendar.setTimeInMillis(startDate);
                    // Julian day of the row's start in the default time zone. Repeating branches
                    // skip days before it; one-off branches mark only it.
                    int julianDay = JulianCalendar.toJulianDay(startCalendar);

                    // Inside this switch, continue jumps to the next cursor row, not just out of
                    // the switch.
                    switch (type) {
                        case 0:
                            // An sms_id of -1 makes type 0 repeat monthly on the day-of-month
                            // stored in DayOfMonth; any other sms_id marks only the start day.
                            if (cursor.getLong(cursor.getColumnIndex("sms_id")) == -1L) {
                                int finalDay = cursor.getInt(
                                        cursor.getColumnIndex("DayOfMonth"));
                                for (int i = startDay; i <= endDay; i++) {
                                    if (i < julianDay) {
                                        continue;
                                    }
                                    Calendar dayCalendar = JulianCalendar.fromJulianDay(i, null);
                                    // Months that lack that day get no mark; for example,
                                    // DayOfMonth 31 never matches in April.
                                    if (finalDay == dayCalendar.get(Calendar.DAY_OF_MONTH)) {
                                        list.put(i, true);
                                    }
                                }
                            } else {
                                if (julianDay < startDay || julianDay > endDay) {
                                    continue;
                                }
                                list.put(julianDay, true);
                            }
                            break;
                        case 1:
                            // alarm_type 7 with a non-empty rule is handed to RecurrenceHelper.
                            // Expansion begins at the row's start when that falls after startDay,
                            // otherwise at the range start. The returned days are marked as they
                            // come back.
                            if (alarmType == 7 && !TextUtils.isEmpty(rrule)) {
                                // expand the recurrence rule inside the queried range
                                long rangeBegin = (julianDay > startDay) ? startDate : startMillis;
                                RecurrenceHelper helper = new RecurrenceHelper();
                                int[] recurrenceDays = helper.getRecurrenceDays(rrule, startDate,
                                        rangeBegin, endMillis);
                                for (int day : recurrenceDays) {
                                    list.put(day, true);
                                }
                            } else if (alarmType == 1) {
                                // alarm_type 1 marks every day from the start day on.
                                for (int i = startDay; i <= endDay; i++) {
                                    if (i < julianDay) {
                                        continue;
                                    }
                                    list.put(i, true);
                                }
                            } else if (alarmType == 2) {
                                // alarm_type 2 marks Monday to Friday from the start day on.
                                for (int i = startDay; i <= endDay; i++) {
                                    if (i < julianDay) {
                                        continue;
                                    }
                                    Calendar dayCalendar = JulianCalendar.fromJulianDay(i, null);
                                    if (dayCalendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY
                                            && dayCalendar.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
                                        list.put(i, true);
                                    }
                                }
                            } else if (alarmType == 3) {
                                // alarm_type 3 repeats weekly on the start date's weekday.
                                for (int i = startDay; i <= endDay; i++) {
                                    if (i < julianDay) {
                                        continue;
                                    }
                                    Calendar dayCalendar = JulianCalendar.fromJulianDay(i, null);
                                    // startCalendar still holds this row's start here, since only
                                    // case 6 moves it.
                                    if (dayCalendar.get(Calendar.DAY_OF_WEEK) ==
                                            startCalendar.get(Calendar.DAY_OF_WEEK)) {
                                        list.put(i, true);
                                    }
                                }
                            } else if (alarmType == 4) {
                                // alarm_type 4 repeats on the same weekday in the same
                                // week-of-month slot. (dayOfMonth - 1) / 7 gives 0 for days 1–7, 1
                                // for 8–14 and so on. For example, a start on the 17th (slot 2)
                                // repeats on the third such weekday of each month.
                                int day = (startCalendar.get(Calendar.DAY_OF_MONTH) - 1) / 7;
                                for (int i = startDay; i <= endDay; i++) {
                                    if (i < julianDay) {
                                        continue;
                                    }
                                    Calendar dayCalendar = JulianCalendar.fromJulianDay(i, null);
                                    int curDay = (dayCalendar.get(Calendar.DAY_OF_MONTH) - 1) / 7;
                                    int curWeek = dayCalendar.get(Calendar.DAY_OF_WEEK);
                                    if (curWeek == startCalendar.get(Calendar.DAY_OF_WEEK) &&
                                            curDay == day) {
                                        list.put(i, true);
                                    }
                                }
                            } else if (alarmType == 5) {
                                // alarm_type 5 is monthly: state 0 matches the solar day-of-month,
                                // state 1 the lunar day. Other states mark nothing.
                                if (state == 0) {
                                    for (int i = startDay; i <= endDay; i++) {
                                        if (i < julianDay) {
                                            continue;
                                        }
                                        Calendar dayCalendar = JulianCalendar.fromJulianDay(i, null);
                                        if (startCalendar.get(Calendar.DAY_OF_MONTH) ==
                                                dayCalendar.get(Calendar.DAY_OF_MONTH)) {
                                            list.put(i, true);
                                        }
                                    }
                                } else if (state == 1) {
                                    // The shared calendar converts the start to a lunar date once;
                                    // each day in the loop is then compared by lunar day only.
                                    calendar.setTimeInMillis(startDate);
                                    LunarDate lunarDate = util.solarToLunar(calendar);
                                    int day = lunarDate.lunarDay;
                                    for (int i = startDay; i <= endDay; i++) {
                                        if (i < julianDay) {
                                            continue;
                                        }
                                        Calendar dayCalendar = JulianCalendar.fromJulianDay(i, null);
                                        lunarDate = util.solarToLunar(dayCalendar);
                                        if (lunarDate.lunarDay == day) {
                                            list.put(i, true);
                                        }
                                    }
                                }
                            } else if (alarmType == 6) {
                                // alarm_type 6 is yearly: state 0 matches the solar month and day,
                                // state 1 the lunar month and day. Other states mark nothing.
                                if (state == 0) {
                                    for (int i = startDay; i <= endDay; i++) {
                                        if (i < julianDay) {
                                            continue;
                                        }
                                        Calendar dayCalendar = JulianCalendar.fromJulianDay(i, null);
                                        if (startCalendar.get(Calendar.DAY_OF_MONTH) ==
                                                    dayCalendar.get(Calendar.DAY_OF_MONTH) &&
                                                    startCalendar.get(Calendar.MONTH) ==
                                                            dayCalendar.get(Calendar.MONTH)) {
                                            list.put(i, true);
                                        }
                                    }
                                } else if (state == 1) {
                                    calendar.setTimeInMillis(startDate);
                                    LunarDate lunarDate = util.solarToLunar(calendar);
                                    int day = lunarDate.lunarDay;
                                    int month = lunarDate.lunarMonth;
                                    for (int i = startDay; i <= endDay; i++) {
                                        if (i < julianDay) {
                                            continue;
                                        }
                                        Calendar dayCalendar = JulianCalendar.fromJulianDay(i, null);
                                        lunarDate = util.solarToLunar(dayCalendar);
                                        if (lunarDate.lunarDay == day
                                                && lunarDate.lunarMonth == month) {
                                            list.put(i, true);
                                        }
                                    }
                                }
                            } else {
                                // Any other alarm_type is treated as a one-off on the start day.
                                if (julianDay < startDay || julianDay > endDay) {
                                    continue;
                                }
                                list.put(julianDay, true);
                            }
                            break;
                        // Types 3, 5 and 7 to 11 are one-off entries, marked only when their start
                        // day lies inside the range.
                        case 3:
                            if (julianDay < startDay || julianDay > endDay) {
                                continue;
                            }
                            list.put(julianDay, true);
                            break;
                        case 4:
                            // Type 4 repeats yearly on the start's month and day. Unlike the other
                            // repeats, it also marks matching days before the start day.
                            for (int i = startDay; i <= endDay; i++) {
                                Calendar dayCalendar = JulianCalendar.fromJulianDay(i, null);
                                if (startCalendar.get(Calendar.DAY_OF_MONTH) ==
                                            dayCalendar.get(Calendar.DAY_OF_MONTH) &&
                                            startCalendar.get(Calendar.MONTH) ==
                                                    dayCalendar.get(Calendar.MONTH)) {
                                    list.put(i, true);
                                }
                            }
                            break;
                        case 5:
                            if (julianDay < startDay || julianDay > endDay) {
                                continue;
                            }
                            list.put(julianDay, true);
                            break;
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                            if (julianDay < startDay || julianDay > endDay) {
                                continue;
                            }
                            list.put(julianDay, true);
                            break;
                        case 6: {
                            // Type 6 shifts the start by org units chosen by state: 0 for days, 1
                            // for weeks, 2 for calendar months. For example, state 1 with org 2
                            // moves it 14 days later. Any other state leaves the date as it is.
                            // The shifted day is marked only if it lies inside the range.
                            int org = cursor.getInt(
                                    cursor.getColumnIndex("org"));
                            long date = startDate;
                            if (state == 0) {
                                date += org * 24L * 60 * 60 * 1000;
                            } else if (state == 1) {
                                date += org * 7L * 24 * 60 * 60 * 1000;
                            } else if (state == 2) {
                                // Month shifts go through Calendar so month lengths are respected.
                                // For example, Jan 31 plus one month lands on the last day of
                                // February.
                                startCalendar.add(Calendar.MONTH, org);
                                date = startCalendar.getTimeInMillis();
                            }
                            startCalendar.setTimeInMillis(date);
                            int newJulianDay = JulianCalendar.toJulianDay(startCalendar);
                            if (newJulianDay < startDay || newJulianDay > endDay) {
                                continue;
                            }
                            list.put(newJulianDay, true);
                            break;
                        }
                        default:
                            break;
                    }



                }
            }
        } catch (Exception ex) {
            // Failures are only logged; days already marked stay true.
            ThrowableExtension.printStackTrace(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the earliest alarm_time at or after startMillis for one event, among rows with
     * event_type 21 to 32, or -1 when there is none.
     */
    public long getNextAlarmTime(long eventId, long startMillis) {
        ContentResolver cr = context.getContentResolver();
        long nextFromDb = queryNextAlarmTime(cr, eventId, startMillis);
        return nextFromDb;
    }

    /**
     * Maps each event id to its earliest alarm_time at or after startMillis, for event_type 21 to
     * 32. Events with no such alarm are absent.
     */
    public LongSparseArray<Long> getNextAlarmTimes(long startMillis) {
        final ContentResolver cr = context.getContentResolver();
        LongSparseArray<Long> nextFromDb = queryNextAlarmTimes(cr, startMillis);
        return nextFromDb;
    }

    private long queryNextAlarmTime(ContentResolver cr, long eventId, long start) {
        /* Querys the alarm table for the next greater value of alarm time */
        String where = "alarm_time>=? AND event_id=? AND event_type>20 AND event_type<33";
        String selectionArgs[] = new String[] {
                Long.toString(start),
                Long.toString(eventId)
        };
        long nextAlarmTime = queryAlarmTime(cr, start, where, selectionArgs);

        return nextAlarmTime;
    }

    private LongSparseArray<Long> queryNextAlarmTimes(ContentResolver cr, long start) {
        LongSparseArray<Long> list = new LongSparseArray<Long>();

        // Query for all alarms that are later than "start".
        String where = "alarm_time>=? AND event_type>20 AND event_type<33";


        // Descending order matters because rows for the same event overwrite each other, so the
        // last put, the smallest time, wins. For example, alarms 300 then 200 for event 5 leave
        // 200.
        String sortOrder = "alarm_time DESC";

        String selectionArgs[] = new String[] {
                String.valueOf(start)
        };
        Cursor c = cr.query(CalendarProviderContract.ReminderUris.CONTENT_URI, null, where,
                selectionArgs, sortOrder);
        if (c != null) {
            int alarmTimeIndex = c.getColumnIndex("alarm_time");
            int eventIdIndex = c.getColumnIndex("event_id");
            while (c.moveToNext()) {
                long eventId = c.getLong(eventIdIndex);
                long alarmTime = c.getLong(alarmTimeIndex);
                list.put(eventId, Long.valueOf(alarmTime));
            }
            c.close();
        }
        return list;
    }


    /**
     * get min alarm time
     *
     * @param cr             content resolver
     * @param start          start time in millis
     * @param selectionWhere sql
     * @param selectionArgs  search args
     * @return earliest alarm time, or -1 if there is none
     */
    private long queryAlarmTime(ContentResolver cr, long start,
                                String selectionWhere, String[] selectionArgs) {
        // Stays -1 when the cursor is null or has no rows.
        long nextAlarmTime = -1;

        Cursor cursor = null;
        try {
            // Ascending order plus moveToFirst yields the minimum without scanning. There is no
            // catch, so query errors reach the caller, though the cursor is still closed.
            cursor = cr.query(CalendarProviderContract.ReminderUris.CONTENT_URI,
                    alarmTimeProjection, selectionWhere, selectionArgs,
                    "alarm_time ASC");
            if (cursor != null && cursor.moveToFirst()) {
                // get first
                nextAlarmTime = cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return nextAlarmTime;
    }
}
