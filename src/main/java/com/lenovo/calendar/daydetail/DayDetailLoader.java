/*
 * Builds the list of items shown for one Julian day by reading the system calendar, the app's own
 * content providers, preferences and lunar or holiday tables, then signals completion through a
 * posted Runnable. load() is the single entry point. It first stores the preference time zone in
 * the static timeZoneId, which every static helper reads. It then calls the helpers in a fixed
 * order, and each one appends CalendarEvent objects either to a local list or straight to the
 * events field. Only the local list is sorted: it holds calendar instances, SMS-derived rows and
 * reminders, and it is appended after birthdays and ticket items. markCurrentEvent runs next, and
 * the date labels, festivals, almanac, notes, subscriptions, traffic and ad items are added after
 * it.
 */
package com.lenovo.calendar.daydetail;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Instances;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lenovo.almanac.AlmanacYiJi;
import com.lenovo.almanac.GanZhiDate;
import com.lenovo.calendar.R;
import com.lenovo.calendar.bookticket.BookTicketUtil;
import com.lenovo.calendar.bookticket.TicketInfo;
import com.lenovo.calendar.day.CalendarEvent;
import com.lenovo.calendar.extentions.HolidayChecker;
import com.lenovo.calendar.main.PreferenceUtils;
import com.lenovo.calendar.provider.CalendarProviderContract.AdUris;
import com.lenovo.calendar.provider.CalendarProviderContract.BirthdayUris;
import com.lenovo.calendar.provider.CalendarProviderContract.CalendarUris;
import com.lenovo.calendar.provider.RecurrenceCalculator;
import com.lenovo.calendar.subscription.providers.SubscribeContract;
import com.lenovo.calendar.subscription.util.SubscribePrefs;
import com.lenovo.calendar.util.CalendarUtil2;
import com.lenovo.util.DateLabelUtils;
import com.lenovo.calendar.util.JulianCalendar;
import com.lenovo.calendar.util.LunarCalendarUtil;
import com.lenovo.calendar.util.LunarDate;
import com.lenovo.calendar.util.Logger;
import com.lenovo.calendar.util.NetworkChecker;
import com.lenovo.calweather.util.NoteUris;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements DayDataLoader.EventLoadCallback. load runs every query on the thread that calls it
 * and reports back only by posting onSuccess, while cancel posts onCancel, both on the
 * DayDataLoader's handler. Code holding the same events list should therefore read it only once
 * onSuccess has run.
 */
public class DayDetailLoader implements DayDataLoader.EventLoadCallback {
    /**
     * Tag shared by every log call in the class, including the static loaders that have no
     * instance.
     */
    private static final String LOG_TAG = "LoadDayDetailEventReqeust";

    /**
     * loadSystemEvents reads this projection by position with getInt(3), getLong(7) and so on, not
     * by name. Inserting or reordering a column shifts every index used there. Indices 0, 4, 5 and
     * 12 through 15 are requested but not read in this class.
     */
    private static final String[] EVENT_PROJECTION = new String[] {
            Instances._ID,                   // 0
            Instances.TITLE,                 // 1
            Instances.EVENT_LOCATION,        // 2
            Instances.ALL_DAY,               // 3
            Instances.HAS_ALARM,             // 4
            Instances.CALENDAR_COLOR,        // 5
            Instances.RRULE,                 // 6
            Instances.BEGIN,                 // 7
            Instances.END,                   // 8
            Instances.EVENT_ID,              // 9
            Instances.START_DAY,             // 10
            Instances.END_DAY,               // 11

            Instances.SELF_ATTENDEE_STATUS,  // 12
            Instances.ORGANIZER,             // 13
            Instances.OWNER_ACCOUNT,         // 14
            Instances.CAN_ORGANIZER_RESPOND, // 15
            Instances.EVENT_TIMEZONE, // 16
    };

    /**
     * Columns requested from SubscribeContract.Contents. loadSubscriptions looks each one up with
     * getColumnIndex by name, so their order here does not matter, but a column missing from this
     * list makes getColumnIndex return -1 there.
     */
    private static final String[] SUBSCRIPTION_PROJECTION = new String[] {
            "id",           // 0
            "name",         // 1
            "intro",        // 2
            "date",         // 3
            "remind",       // 4
            "cid",          // 5
            "isdisplay",    // 6
            "detail",          // 7
            "topimgurl",    // 8
    };

    /**
     * Julian day number that every loader filters on. It is fixed at construction and is not
     * changed by load.
     */
    public int julianDay;
    /**
     * Output list supplied by the caller. Loaders append to it and nothing in this class clears
     * it, so any items already present stay ahead of the newly loaded ones.
     */
    public ArrayList<CalendarEvent> events;
    /**
     * Posted on the DayDataLoader handler at the end of a load pass that reaches the end of
     * load(); this is the only success signal.
     */
    public Runnable onSuccess;
    /**
     * Posted by cancel(); load() never posts it.
     */
    public Runnable onCancel;
    /**
     * When true and load() receives a non-null context, an almanac item is appended after the
     * festival items.
     */
    boolean showAlmanac;

    /**
     * Static, so it is shared by every instance and overwritten by each load() call. The static
     * helpers read it to build Calendars, so they must run only after load() has assigned it, and
     * two loads running at once can see each other's zone.
     */
    private static String timeZoneId=null;
    /**
     * Created from the context at the start of load(); only the holiday fallback in
     * loadTicketEvents reads it.
     */
    protected HolidayChecker holidayChecker;

    /**
     * Stores the arguments only. No query runs until DayDataLoader calls load, and the events list
     * given here receives the results.
     */
    public DayDetailLoader(int julianDay, ArrayList<CalendarEvent> events,
            Runnable onSuccess, Runnable onCancel, boolean showAlmanac) {
        this.julianDay = julianDay;
        this.events = events;
        this.onSuccess = onSuccess;
        this.onCancel = onCancel;
        this.showAlmanac = showAlmanac;
    }

    @Override
    public void load(DayDataLoader arg) {
        if (arg == null) {
            return;
        }

        // Asks java.util.Arrays to use its legacy merge sort for object sorts such as the
        // Collections.sort call below. That sort does not throw when a compareTo breaks the
        // ordering contract, whereas the default sort may.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        // Sets the loading flag for the duration of the pass; it is reset only after onSuccess is
        // posted.
        setLoading(true);

        holidayChecker = HolidayChecker.from(arg.context);
        final ContentResolver cr = arg.contentResolver;
        // Must run before any loader below, because they all build Calendars from the static
        // timeZoneId.
        timeZoneId = PreferenceUtils.getTimeZone(arg.context, null);

        // Holds only the system events, SMS rows and reminders, so that these three sources alone
        // are sorted by CalendarEvent's natural order before being appended.
        ArrayList<CalendarEvent> temp = new ArrayList<CalendarEvent>();
        loadSystemEvents(arg.context, cr, julianDay, temp);
        loadSmsEvents(cr, julianDay, temp);
        loadReminders(arg.context, cr, julianDay, temp);
        // Birthdays, and the ticket items below, go straight into events rather than temp, so they
        // stay unsorted and come before all of the sorted items.
        loadBirthdays(arg.lunarUtil, cr, julianDay, events);
        // Ticket reminders are added only when the default locale's language is "zh"; the same
        // check gates festivals and the subscription, traffic and ad sources further down.
        if (Locale.getDefault().getLanguage().equals("zh")) {
            loadTicketEvents(arg.context, julianDay, events);
        }
        // Sorting happens before the append, so the order of items already in events is never
        // changed.
        Collections.sort(temp);
        events.addAll(temp);
        // Runs after the sorted items are appended but before the label, festival, almanac, note,
        // subscription, traffic and ad items are added, so only items added up to this point take
        // part in the current-event marking.
        markCurrentEvent(events, julianDay);
        // Solar-term, lunar and Gregorian label items are added for every locale; only the
        // festival items below need "zh".
        addCalendarDateEvents(arg.context, arg.lunarUtil, julianDay, events);
        if (Locale.getDefault().getLanguage().equals("zh")) {
            addFestivalEvents(arg.context, arg.lunarUtil, julianDay, events);
        }
        // The almanac item is added only when a context exists and showAlmanac was set at
        // construction.
        if (arg.context != null ) {
            if (showAlmanac) {
                loadAlmanacEvent(arg.context, julianDay);
        }
        }

        // Notes are read only when the notes package named here is installed; otherwise its
        // provider is never queried.
        if (isPackageInstalled("com.lenovo.calendar.notes", arg.context)) {
            loadNotes(events, arg.context, cr, julianDay);
        }

        if (Locale.getDefault().getLanguage().equals("zh")) {
            loadSubscriptions(arg.context, cr, julianDay, events);
            loadTrafficBlocks(arg.context, cr, julianDay, events);
            loadAdEvents(arg.context, julianDay, events);
        }

        // post result
        arg.handler.post(onSuccess);
        // Cleared after the post, so the flag is still true when the Runnable is queued.
        setLoading(false);
    }
    /**
     * Appends ad items from AdUris for the given day, and only when that day is today or later in
     * the preference time zone. Earlier days are never queried.
     */
    private void loadAdEvents(Context mContext,int day,ArrayList<CalendarEvent> events) {

        Calendar mCalendarNow = Calendar.getInstance(TimeZone
                .getTimeZone(timeZoneId));
        int nowJulianDay = JulianCalendar.toJulianDay(mCalendarNow);
        // Example: with today's Julian day at 1000, day 1000 and later query the provider, while
        // day 999 returns with nothing added.
        if (day >= nowJulianDay) {
            ContentResolver resolver = mContext.getContentResolver();
            // The day is matched by concatenating the int into the selection, and all columns are
            // fetched and then read by name.
            Cursor cursor = resolver.query(AdUris.CONTENT_URI, null,
                    "julian_day=" + day, null, null);
            try {
                while (cursor != null && cursor.moveToNext()) {
                    String mStartMillis = cursor.getString(cursor
                            .getColumnIndex("data3"));
                    String mEndMillis = cursor.getString(cursor
                            .getColumnIndex("data4"));
                    // A row is shown when either bound is missing, or when the current instant
                    // falls in [start, end), with the start included and the end excluded.
                    // Long.valueOf throws on a non-numeric bound, and the catch below then ends
                    // the loop.
                    if (mStartMillis == null
                            || mEndMillis == null
                            || (mCalendarNow.getTimeInMillis() >= Long
                                    .valueOf(mStartMillis) && mCalendarNow
                                    .getTimeInMillis() < Long
                                    .valueOf(mEndMillis))) {
                        String mTitle = cursor.getString(cursor
                                .getColumnIndex("title"));
                        String picLink = cursor.getString(cursor
                                .getColumnIndex("pic_url"));
                        String link = cursor.getString(cursor
                                .getColumnIndex("link_url"));
                        CalendarEvent item = new CalendarEvent();
                        item.setType(40);
                        item.setColor(88);
                        item.setTitle(mTitle);
                        item.setPicturePath1(picLink);
                        item.setChannelLink(link);

                        // The start and end times are copied only when both strings exist, so a
                        // row shown because one bound was null carries no times.
                        if (mStartMillis != null && mEndMillis != null) {
                            item.setStartTime(Long.valueOf(mStartMillis));
                            item.setEndTime(Long.valueOf(mEndMillis));
                        }

                        String mMark = cursor.getString(cursor
                                .getColumnIndex("data1"));
                        String allowDelete = cursor.getString(cursor
                                .getColumnIndex("data2"));
                        if (mMark != null) {
                            item.remark = mMark;
                        }
                        // data2 equal to "1" sets hidden to true, and any other number sets it to
                        // false. A null leaves the item's default value.
                        if (allowDelete != null) {
                            item.hidden = (Integer.valueOf(allowDelete) == 1) ? true
                                    : false;
                        }
                        item.setEventId(cursor.getLong(cursor
                                .getColumnIndex("_id")));
                        events.add(item);
                    }
                }
            } catch (Exception e) {
                // Any exception stops reading further rows. Items already added stay in events,
                // and the finally block still closes the cursor.
                return;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }

    }
    @Override
    public void cancel(DayDataLoader arg) {
        // post canceled result
        arg.handler.post(onCancel);
    }

    /**
     * Adds the train ticket sale reminder for the given day.
     *
     * @param mContext
     * @param julianDay
     * @param events
     */

    private void loadTicketEvents(Context mContext, int julianDay,
            ArrayList<CalendarEvent> events) {
        // The whole ticket feature is off unless BookTicketUtil.ENABLED is set, in which case
        // nothing is added.
        if (!BookTicketUtil.ENABLED) {
            return;
        }
        // Both stored times default to -1 when unset. Each is shifted by its own day offset in
        // whole days.
        long startOnTime = PreferenceUtils.getLong(mContext, "preferences_book_ticiet_time", -1L);
        // Example: with an offset of 2, the stored time moves forward by 2 × DAY_IN_MILLIS. The
        // unset value -1 is passed to getDayOffset and shifted in the same way.
        startOnTime += BookTicketUtil.getDayOffset(startOnTime)*DateUtils.DAY_IN_MILLIS;
        long backTime = PreferenceUtils.getLong(mContext, "preferences_book_ticiet_time_back", -1L);
        backTime += BookTicketUtil.getDayOffset(backTime)*DateUtils.DAY_IN_MILLIS;
        Time time = new Time();
        time.setJulianDay(julianDay);
        // Resets the viewed day's Time to midnight so that the window and holiday checks below
        // compare day starts. Note that Time.set takes its arguments in the order second, minute,
        // hour, monthDay, month, year.
        time.set(0, 0, 0, time.monthDay, time.month, time.year);
        String ticketMode = PreferenceUtils.getString(mContext,
                "preferences_book_ticiet", "1");
        // Mode "0" uses the two stored times, and only when the return time is not earlier than
        // the outbound one. If neither window matches, execution falls through, but nothing more
        // happens for mode "0" because the next block needs "1".
        if (ticketMode.equals("0") && backTime >= startOnTime) {
            Calendar mCalendarBegin = Calendar.getInstance(TimeZone
                    .getTimeZone(timeZoneId));
            mCalendarBegin.setTimeInMillis(startOnTime);
            Calendar mCalendarEnd = Calendar.getInstance(TimeZone
                    .getTimeZone(timeZoneId));
            mCalendarEnd.setTimeInMillis(backTime);
            boolean startOnShouldShow = false;
            boolean backShouldShow = false;
            // An item shows when the viewed day plus the offset lies within the stored day or the
            // four days after it. Example: offset 2 and a stored Julian day of 1000 match viewed
            // days 998 to 1002, and each of those adds an item for day julianDay + 2.
            if (BookTicketUtil.getDayOffset(startOnTime) + julianDay >= JulianCalendar.toJulianDay(mCalendarBegin)
                    && BookTicketUtil.getDayOffset(startOnTime) + julianDay <= (JulianCalendar
                            .toJulianDay(mCalendarBegin) + 4)) {
                startOnShouldShow = true;
            }
            if (BookTicketUtil.getDayOffset(backTime) + julianDay >= JulianCalendar.toJulianDay(mCalendarEnd)
                    && BookTicketUtil.getDayOffset(backTime) + julianDay <= (JulianCalendar
                            .toJulianDay(mCalendarEnd) + 4)) {
                backShouldShow = true;
            }
            // The outbound window wins when both windows match, and either match returns without
            // trying mode "1".
            if (startOnShouldShow) {
                addTicketEvent(events, BookTicketUtil.getDayOffset(startOnTime) + julianDay, mContext, julianDay);
                return;
            } else if (backShouldShow && !startOnShouldShow) {
                addTicketEvent(events, BookTicketUtil.getDayOffset(backTime) + julianDay, mContext, julianDay);
                return;
            }
        }
        // Mode "1" first tries the lunar windows, then the holiday fallback further down; the
        // closing brace of this block also closes that fallback.
        if (ticketMode.equals("1")) {
        for (int i = -1; i < 1; i++) {
            Time nowtime = new Time();
            nowtime.setToNow();
            // Checks the lunar date 12/16 of last year and of this year, with years taken from the
            // current clock and not from the viewed day, converted to a solar {year, month, day}
            // array.
            int[] date = LunarCalendarUtil.getInstance(mContext).lunarToSolar(new LunarDate(nowtime.year+i, 12, 16));
            Time max = new Time();
            max.set(0, 0, 0, date[2], date[1], date[0]);
            // The window starts offset days before max and lasts 40 days.
            if (time.toMillis(true) >= max.toMillis(true) - BookTicketUtil.getDayOffset(max.toMillis(true))*DateUtils.DAY_IN_MILLIS&&time.toMillis(true) < ((max
                    .toMillis(true) - BookTicketUtil.getDayOffset(max.toMillis(true))*DateUtils.DAY_IN_MILLIS + 4 * DateUtils.DAY_IN_MILLIS * 10))) {
                // The item's target day is the viewed day's Julian day plus the offset at max plus
                // 1. The first matching year returns, so at most one item comes from this loop.
                addTicketEvent(events, Time.getJulianDay(time.toMillis(true),
                        time.gmtoff) + BookTicketUtil.getDayOffset(max.toMillis(true)) + 1, mContext, julianDay);
                return;
            }
        }

        // Fallback when no lunar window matched. It looks 59 and 29 days past the viewed midnight
        // and adds an item for whichever of those days holidayChecker reports as 1 (and, on the
        // paths that check it, BookTicketUtil.isTicketDay accepts).
        Time tomoTime = new Time();
        tomoTime.set(time.toMillis(true) + 59 * DateUtils.DAY_IN_MILLIS);
        int isholiday = holidayChecker.isHoliday(tomoTime.year,
                Time.getJulianDay(tomoTime.toMillis(true), tomoTime.gmtoff));
        // With day +59 a holiday: if +59 is a ticket day, the item goes to +29 when +29 is both a
        // holiday and a ticket day, and otherwise nothing is added. If +59 is not a ticket day,
        // the item goes to +59.
        if (isholiday == 1) {
            if (BookTicketUtil.isTicketDay(mContext, tomoTime.toMillis(true))) {
                tomoTime.set(time.toMillis(true) + 29 * DateUtils.DAY_IN_MILLIS);
                isholiday = holidayChecker.isHoliday(tomoTime.year,
                        Time.getJulianDay(tomoTime.toMillis(true),
                                tomoTime.gmtoff));
                if (isholiday == 1 && BookTicketUtil.isTicketDay(mContext, tomoTime.toMillis(true))) {
                    addTicketEvent(
                            events,
                            Time.getJulianDay(tomoTime.toMillis(true),
                                    tomoTime.gmtoff), mContext, julianDay);
                }
            } else {
                addTicketEvent(
                        events,
                        Time.getJulianDay(tomoTime.toMillis(true),
                                tomoTime.gmtoff), mContext, julianDay);
            }
        } else {
            // With day +59 not a holiday, day +29 is tried. A holiday that is a ticket day adds
            // +29; a holiday that is not a ticket day re-checks +59 and adds it if that check
            // returns 1.
            tomoTime.set(time.toMillis(true) + 29 * DateUtils.DAY_IN_MILLIS);
            isholiday = holidayChecker.isHoliday(tomoTime.year,
                    Time.getJulianDay(tomoTime.toMillis(true), tomoTime.gmtoff));
            if (isholiday == 1) {
                if (BookTicketUtil.isTicketDay(mContext, tomoTime.toMillis(true))) {
                    addTicketEvent(
                            events,
                            Time.getJulianDay(tomoTime.toMillis(true),
                                    tomoTime.gmtoff), mContext, julianDay);
                } else {
                    tomoTime.set(time.toMillis(true) + 59 * DateUtils.DAY_IN_MILLIS);
                    isholiday = holidayChecker.isHoliday(tomoTime.year,
                            Time.getJulianDay(tomoTime.toMillis(true),
                                    tomoTime.gmtoff));
                    if (isholiday == 1) {
                        addTicketEvent(
                                events,
                                Time.getJulianDay(tomoTime.toMillis(true),
                                        tomoTime.gmtoff), mContext, julianDay);
                    }
                }
            } else {
                // Neither +59 nor +29 is a holiday, so no ticket item is added for this day.
                return;
            }
        }
    }

    }

    /**
     * Appends reminder-provider rows that either have sms_id -1 or whose StartDate falls within
     * the viewed day. The rows go into the local list that load() sorts.
     */
    private static void loadSmsEvents(ContentResolver cr, int julianDay,
            ArrayList<CalendarEvent> events) {
        Logger.debug(LOG_TAG, "loadCreditCards: " + julianDay);
        // The hour, minute and second are zeroed so that beginMs and endMs span one day's worth of
        // milliseconds from the day's start, giving the half-open range [beginMs, endMs).
        Calendar mCalendar = JulianCalendar.fromJulianDay(julianDay,timeZoneId);
        mCalendar.set(Calendar.HOUR_OF_DAY,0);
        mCalendar.set(Calendar.MINUTE,0);
        mCalendar.set(Calendar.SECOND,0);
        final long beginMs = mCalendar.getTimeInMillis();
        final long endMs = beginMs + DateUtils.DAY_IN_MILLIS;
        // The OR returns every sms_id -1 row regardless of date, so those rows are filtered in
        // Java below. Rows with any other sms_id arrive only when their StartDate lies in range.
        Cursor cursor = cr.query(CalendarUris.REMINDER_CONTENT_URI,
                null,                                                                      // all columns
                "(sms_id=" + String.valueOf(-1) + ")"                                      // manually entered
                    + " OR "                                                               // or
                    + "("                                                                  // the following conditions
                        + "StartDate<? AND "                                               //   date in range
                        + "StartDate>=?"
                    + ")",
                new String[]{ String.valueOf(endMs), String.valueOf(beginMs) },            // parameters for date in range
                null);                                                                     // not sorted

        try {
            while (cursor != null && cursor.moveToNext()) {
                long begin =  cursor.getLong(cursor.getColumnIndex(
                        "StartDate"));

                CalendarEvent item = new CalendarEvent();
                // Every item from this source is typed 3, and DayOfMonth is copied from the row as
                // stored.
                item.setType(3);
                item.setDateOfMonth(cursor.getInt(cursor
                        .getColumnIndex("DayOfMonth")));
                // sms_id -1 rows are kept when their StartDate's day of month equals the viewed
                // day's, whatever the month or year. Example: a row dated the 15th appears on the
                // 15th of every month, and on no other day.
                if (cursor.getLong(cursor.getColumnIndex("sms_id")) == -1){
                	Calendar mCalendarTemp=JulianCalendar.fromJulianDay(julianDay,timeZoneId);
                	Calendar mCalendarItemTime=Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
                	mCalendarItemTime.setTimeInMillis(begin);
                	if (mCalendarItemTime.get(Calendar.DAY_OF_MONTH) != mCalendarTemp.get(Calendar.DAY_OF_MONTH)){
                		continue;
                	}
                }
                item.setEventId(cursor.getLong(cursor.getColumnIndex("_id")));
                item.setTitle(cursor.getString(cursor.getColumnIndex("Title")));
                item.setStartTime(cursor.getLong(cursor.getColumnIndex("StartDate")));
                item.setText(cursor.getString(cursor.getColumnIndex("Description")));
                events.add(item);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Appends entries from CalendarUris rows of the listed types. Each row passes two tests: a
     * window check from its start day and type, then a recurrence check chosen by alarm_type.
     * Matching rows get a type code mapped from the row type, and anniversaries also get a
     * countdown label.
     */
    private static void loadReminders(Context context, ContentResolver cr,
            int julianDay, ArrayList<CalendarEvent> events) {
        Logger.debug(LOG_TAG, "loadReminders: " + julianDay);
        Calendar mCalendarTemp=JulianCalendar.fromJulianDay(julianDay,timeZoneId);
        RecurrenceCalculator rh = new RecurrenceCalculator();
        // All nine types selected here have a branch in the mapping below, so each row that passes
        // the filters yields an item.
        Cursor cursor = cr.query(CalendarUris.CONTENT_URI,
                null,
                "type=1 OR type=4 OR type=5 OR type=6 OR type=8 OR type=7 OR type=9 OR type=11 OR type=10",
                null,
                null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                int alarmType = cursor.getInt(cursor.getColumnIndex(
                        "alarm_type"));
                Logger.debug(LOG_TAG, "loadReminders: alarmType " + alarmType);
                long begin = cursor.getLong(cursor.getColumnIndex(
                        "StartDate"));
                int state = cursor.getInt(cursor.getColumnIndex(
                        "state"));
                Calendar startCalendar=Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
                startCalendar.setTimeInMillis(begin);
                int startJday = JulianCalendar.toJulianDay(startCalendar);

                int type = cursor.getInt(cursor.getColumnIndex(
                        "type"));
                String rrule = cursor.getString(cursor.getColumnIndex(
                        "data3"));
                String allday = cursor.getString(cursor.getColumnIndex(
                        "data1"));
                int pastTimeJulianDay = -1;
                int pastTimeBeginJulianDay = -1;

                // A type 4 row with alarm_type 0 is handled by the yearly branch (6), and that
                // changed value is also stored on the item.
                if(4 == type&&0 == alarmType){
                    alarmType = 6;
                }

                Calendar mCalendarNow = Calendar.getInstance(TimeZone
                        .getTimeZone(timeZoneId));
                int nowJulianDay = JulianCalendar.toJulianDay(mCalendarNow);

                // calculate the real days of 'PAST' type based on range style
                long pastTime = -1;
                // For type 6, state selects the unit added org times: 0 for days, 1 for weeks, 2
                // for months. Example: state 1 with org 2 moves begin 14 days later. Any other
                // state leaves pastTime at -1 and the row keeps its own start.
                if(6 == type){
                    int org = cursor.getInt(cursor.getColumnIndex("org"));
                    if(state == 0){
                        pastTime = begin + DateUtils.DAY_IN_MILLIS * org;
                    }else if(state == 1){
                        pastTime = begin + DateUtils.WEEK_IN_MILLIS * org;
                    }else if(state == 2){
                        Calendar timeTmp = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
                        timeTmp.setTimeInMillis(begin);
                        timeTmp.set(Calendar.MONTH, timeTmp.get(Calendar.MONTH)+org);
                        pastTime = timeTmp.getTimeInMillis();
                    }
                    if(pastTime != -1l){
                        Calendar pastTimeTmp = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
                        pastTimeTmp.setTimeInMillis(pastTime);
                        pastTimeJulianDay = JulianCalendar.toJulianDay(pastTimeTmp);
                    }
                }

                // Once moved, startJday and begin refer to the computed day, and
                // pastTimeBeginJulianDay keeps the row's original start day for the earlier-day
                // check below.
                if(pastTimeJulianDay != -1){
                    pastTimeBeginJulianDay = startJday;
                    startJday = pastTimeJulianDay;
                    begin = pastTime;
                }

                // before begin only anniversaries are shown, not in the past
                if(julianDay < startJday){
                    // Before its start day, a row survives only when the viewed day is today or
                    // later, its type is 5 or 6, and, for type 6, the viewed day is on or after
                    // the original start day.
                    if (julianDay < nowJulianDay) {
                        continue;
                    }
                    if (5 != type && 6 != type) {
                        continue;
                    }
                    if (julianDay < pastTimeBeginJulianDay && 6 == type) {
                        continue;
                    }
                } else{
                    // anniversaries are not shown after their day
                    if(julianDay > startJday && (5 == type || 6 == type)){
                        continue;
                    }
                }

                // itemTime holds begin in the preference zone, so for type 6 rows it is the
                // computed day rather than the stored StartDate.
                Calendar itemTime=Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
                itemTime.setTimeInMillis(begin);
                switch (alarmType) {
                //every time
                case 1:
                    // Repeats on every day from the start day onward.
                    if(julianDay < JulianCalendar.toJulianDay(itemTime))
                        continue;
                    else
                        break;
                //every weekday
                case 2:
                    // Skips Sunday and Saturday, which Calendar.DAY_OF_WEEK numbers 1 and 7.
                    if(mCalendarTemp.get(Calendar.DAY_OF_WEEK) == 1 || mCalendarTemp.get(Calendar.DAY_OF_WEEK) == 7) continue;
                    break;
                //every week
                case 3:
                    // Matches the start day's weekday, with no upper limit on the date.
                    if(mCalendarTemp.get(Calendar.DAY_OF_WEEK) != itemTime.get(Calendar.DAY_OF_WEEK)) continue;
                    break;
                //every month week
                case 4:
                 {
                    // (day - 1) / 7 gives a zero-based week-of-month index. Example: the 15th
                    // gives 2, so a row starting on the third Monday of its month shows on every
                    // third Monday.
                    int dayNumber =  (mCalendarTemp.get(Calendar.DAY_OF_MONTH) - 1) / 7;
                    int itemDayNumber = (itemTime.get(Calendar.DAY_OF_MONTH) - 1) / 7;
                    int itemWeekDay = itemTime.get(Calendar.DAY_OF_WEEK);
                    if((itemWeekDay != mCalendarTemp.get(Calendar.DAY_OF_WEEK)) || itemDayNumber != dayNumber)
                        continue;
                    else break;
                }
                     // every month, by solar or lunar day
                case 5:
                 {
                     // State 0 compares solar days of the month. Any other state compares lunar
                     // days, so the same state field that gave the unit for type 6 also selects
                     // solar or lunar here.
                     if (0 == state) {
                         if (itemTime.get(Calendar.DAY_OF_MONTH) != mCalendarTemp.get(Calendar.DAY_OF_MONTH))
                             continue;
                         else {
                             break;
                         }
                     }
                     // The start lunar day uses Calendar.getInstance() in the device default zone
                     // with begin's instant, while the viewed day's instant comes from
                     // fromJulianDay in the preference zone.
                     Calendar calendar = Calendar.getInstance();
                     LunarCalendarUtil lunarUtil = LunarCalendarUtil.getInstance(context);
                     calendar.setTimeInMillis(begin);
                     LunarDate lunarDate = lunarUtil.solarToLunar(calendar);
                     int lunarMonthDay = lunarDate.lunarDay;

                     calendar.setTimeInMillis(JulianCalendar.fromJulianDay(julianDay, timeZoneId).getTimeInMillis());
                     lunarDate = lunarUtil.solarToLunar(calendar);
                     if (lunarDate.lunarDay == lunarMonthDay) break;
                     else {
                         continue;
                     }
                 }
                 // every year, by solar or lunar date
                 case 6:
                     {
                         // State 0 needs both the solar month and the solar day to match;
                         // otherwise the lunar month and lunar day must both match.
                         if (0 == state) {
                             if ((itemTime.get(Calendar.DAY_OF_MONTH) == mCalendarTemp.get(Calendar.DAY_OF_MONTH))
                                 && (itemTime.get(Calendar.MONTH) == mCalendarTemp.get(Calendar.MONTH))) break;
                             else {
                                 continue;
                             }
                         }
                         Calendar calendar = Calendar.getInstance();
                         LunarCalendarUtil lunarUtil = LunarCalendarUtil.getInstance(context);
                         calendar.setTimeInMillis(begin);
                         LunarDate lunarDate = lunarUtil.solarToLunar(calendar);
                         int lunarMonthDay = lunarDate.lunarDay;
                         int lunarMonth = lunarDate.lunarMonth;

                         calendar.setTimeInMillis(JulianCalendar.fromJulianDay(julianDay, timeZoneId).getTimeInMillis());
                         lunarDate = lunarUtil.solarToLunar(calendar);
                         if ((lunarDate.lunarDay == lunarMonthDay) && (lunarDate.lunarMonth == lunarMonth)) break;
                         else {
                             continue;
                         }
                     }
                    //by recurrence rule
                    case 7:
                        // An empty rule is shown on every day that passed the window check above.
                        if (TextUtils.isEmpty(rrule)){
                            break;
                        }

                        Calendar cal = JulianCalendar.fromJulianDay(julianDay, timeZoneId);
                        cal.set(Calendar.HOUR_OF_DAY, 0);
                        cal.set(Calendar.MINUTE, 0);
                        cal.set(Calendar.SECOND, 0);
                        long rangeBegin = cal.getTimeInMillis();
                        // Expands the rule from begin and keeps the row if any occurrence falls
                        // within [midnight, midnight + one day) of the viewed day.
                        long[] dates = rh.expand(rrule, begin, rangeBegin, rangeBegin + DateUtils.DAY_IN_MILLIS);
                        if (dates.length == 0) {
                            continue;
                        }

                        break;

                    default:
                    // Any other alarm type is a one-off: it is shown on or before its start day,
                    // and combined with the earlier check that means only on the start day itself,
                    // except for the future anniversary days allowed above.
                    itemTime.setTimeInMillis(begin);
                    if(julianDay > JulianCalendar.toJulianDay(itemTime))
                        continue;
                    else
                        break;
                }

                // Maps the row type to the constructor argument. A type 1 row whose data1 is
                // "allday" gets 41 and other type 1 rows get 5; types 5 and 6 get 13 and 14.
                CalendarEvent item = null;
                if (1 == type) {
                    if ("allday".equals(allday)){
                        item = new CalendarEvent(41);
                    }else {
                        item = new CalendarEvent(5);
                    }
                }else if (7 == type){
                    item = new CalendarEvent(36);
                }else if (9 == type){
                    item = new CalendarEvent(38);
                }else if (8 == type){
                    item = new CalendarEvent(37);
                }else if (10 == type){
                    item = new CalendarEvent(39);
                }else if (11 == type){
                    item = new CalendarEvent(42);
                }else if (4 == type){
                    item = new CalendarEvent(12);
                }else if (5 == type || 6 == type){
                    item = new CalendarEvent(
                            (5 == type) ?
                                    13 : 14);
                    // Before the target day, the countdown label compares the viewed day with the
                    // target. Type 6 measures against the row's stored StartDate rather than the
                    // computed day, and type 5 against begin.
                    if (julianDay < JulianCalendar.toJulianDay(itemTime)){
                    	Calendar mTime=Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
                    	if(6 == type){
                            mTime.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("StartDate")));
                        }else{
                            mTime.setTimeInMillis(begin);
                        }
                        Calendar dayCalendar=JulianCalendar.fromJulianDay(julianDay, timeZoneId);
                        item.setCountDownTip(DateLabelUtils.getRelativeDayLabel(context, dayCalendar, mTime, false));
                    }else {
                    	// On the target day, type 5 shows the str_today text in square brackets,
                    	// while type 6 gets the relative label from the viewed day to its original
                    	// StartDate.
                    	Calendar mTime=Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
                        if(6 == type){
                            mTime.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("StartDate")));
                        }else{
                            mTime.setTimeInMillis(begin);
                        }
                        Calendar dayCalendar=JulianCalendar.fromJulianDay(julianDay, timeZoneId);
                        item.setCountDownTip(5 == type ? "["
                                + context.getResources().getString(R.string.str_today) + "]" :
                                    DateLabelUtils.getRelativeDayLabel(context, dayCalendar, mTime, false));
                    }
                }

                if (item != null){
                    // The item's start time is begin, which for type 6 is the computed day, not
                    // the stored StartDate.
                    item.setEventId(cursor.getLong(cursor.getColumnIndex("_id")));
                    item.setTitle(cursor.getString(cursor.getColumnIndex("Title")));
                    item.setStartTime(begin);
                    item.setAlarmTime(cursor.getInt(cursor.getColumnIndex("alarm_time")));
                    item.setAlarmType(alarmType);
                    item.setIconType(cursor.getString(cursor.getColumnIndex("tag")));
                    events.add(item);
                }
            }
        } catch (Exception e) {
            // Any exception stops the remaining rows; items already appended are kept, and the
            // cursor is closed in the finally block.
            Logger.debug(LOG_TAG, "exception occure during loadReminders");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Appends a type 33 item for each note whose month and day of month equal the viewed day's.
     * The year is not compared, so notes from any year on that calendar date appear, newest first
     * because of the query's sort order.
     */
    private static void loadNotes(ArrayList<CalendarEvent> events,
            Context context, ContentResolver cr, int julianDay) {
        // Every note is fetched with no selection, and date matching happens in Java.
        Cursor mCursor = cr.query(NoteUris.NOTE_URI, new String[] {
            "_id", "note_time",
            "note_text", "note_pic1",
            "note_pic2", "note_pic3",
            "note_pic4", "note_pic5","note_voice" },
            null, null, "note_time DESC");
        Time time = new Time();
        Time timeNote = new Time();
        time.setJulianDay(julianDay);
        try {
            while (mCursor != null && mCursor.moveToNext()) {

                CalendarEvent item = new CalendarEvent(33);
                int nameColumnIndex = mCursor
                        .getColumnIndex("note_text");
                int timeIndex = mCursor.getColumnIndex("note_time");
                int id = mCursor.getColumnIndex("_id");
                int pic1 = mCursor.getColumnIndex("note_pic1");
                int pic2 = mCursor.getColumnIndex("note_pic2");
                int pic3 = mCursor.getColumnIndex("note_pic3");
                int pic4 = mCursor.getColumnIndex("note_pic4");
                int pic5 = mCursor.getColumnIndex("note_pic5");
                int voice = mCursor.getColumnIndex("note_voice");

                String strValue = mCursor.getString(nameColumnIndex);
                int _id = mCursor.getInt(id);
                long timemillions = mCursor.getLong(timeIndex);
                String picpath1 = mCursor.getString(pic1);
                String picpath2 = mCursor.getString(pic2);
                String picpath3 = mCursor.getString(pic3);
                String picpath4 = mCursor.getString(pic4);
                String picpath5 = mCursor.getString(pic5);
                String voicepath = mCursor.getString(voice);
                // Formats the note time as year/month/day followed by two spaces and hour:minute.
                // Hour and minute are zero-padded and the month is shifted to 1-based. Example:
                // hour 9, minute 5 gives "09:05". The day is not padded.
                timeNote.set(timemillions);
                int month = timeNote.month + 1;
                String minute = null;
                if (timeNote.minute < 10 && timeNote.minute >= 0) {
                    minute = "0" + timeNote.minute;
                } else {
                    minute = "" + timeNote.minute;
                }
                String hour = null;
                if (timeNote.hour < 10 && timeNote.hour >= 0) {
                    hour = "0" + timeNote.hour;
                } else {
                    hour = "" + timeNote.hour;
                }
                String datePic = timeNote.year+"/"+ month +"/" + timeNote.monthDay +"  "
                        + hour + ":"+ minute + context.getString(R.string.pic_note);

                String dateVoice = timeNote.year+"/"+month + "/" + timeNote.monthDay +"  "
                        + hour + ":"+ minute + context.getString(R.string.voice_note);

                // The item's event id is the viewed Julian day, and the note's own id goes into
                // noteId.
                if (time.month == timeNote.month && time.monthDay == timeNote.monthDay&& item!=null) {
                    item.setEventId(julianDay);
                    item.setNoteId(_id);
                    item.setPicturePath1(picpath1);
                    item.setPicturePath2(picpath2);
                    item.setPicturePath3(picpath3);
                    item.setPicturePath4(picpath4);
                    item.setPicturePath5(picpath5);
                    item.setVoicePath(voicepath);
                    item.setNoteTime(timemillions);
                    // The title falls back in order: the note text, then the date plus the
                    // pic_note string when picture 1 exists, then the date plus the voice_note
                    // string when a voice path exists. If all three are empty, no title is set.
                    if (!TextUtils.isEmpty(strValue)) {
                        item.setTitle(strValue);
                    } else if(!TextUtils.isEmpty(picpath1)&&TextUtils.isEmpty(strValue)){
                        item.setTitle(datePic);
                    }else if(!TextUtils.isEmpty(voicepath)&&TextUtils.isEmpty(strValue)){
                        item.setTitle(dateVoice);
                    }
                    item.setHasReminder(false);
                    events.add(item);
                }
            }
        } catch (Exception e) {
            // Any exception ends the scan, keeping the notes already appended.
            return;
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
    }

    /**
     * Reports whether PackageManager returns info for the name; NameNotFoundException is logged
     * and gives false.
     */
    private boolean isPackageInstalled(String packagename, Context mContext) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo info;
        try {
            info = pm.getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, packagename + " package not found.");
            info = null;
        }
        return info != null;

    }

    /**
     * Appends one type 18 item. julianDay selects the day whose TicketInfo supplies the title's
     * date, and julianDayTag, the viewed day, is used as the item's event id, its stored Julian
     * day and the day of its start time.
     */
    private static void addTicketEvent(ArrayList<CalendarEvent> events,
        int julianDay, Context mContext,int julianDayTag) {
    	CalendarEvent item = new CalendarEvent(18);
    	item.setJulianDay(julianDayTag);
    	// The Time is built in the preference time zone read again here, not from the static
    	// timeZoneId, although both come from PreferenceUtils.getTimeZone.
    	Time time = new Time(PreferenceUtils.getTimeZone(mContext, null));
        time.setJulianDay(julianDay);
        TicketInfo grabvotesinfo = BookTicketUtil.getTicketInfo(time);

        String ticketMode = PreferenceUtils.getString(mContext,
                "preferences_book_ticiet","1");
        // Only modes "0" and "1" build the item; any other stored mode returns without adding
        // anything.
        if (ticketMode.equals("1") || ticketMode.equals("0")) {
        String sellTickeTimeString = (grabvotesinfo.date.month + 1)
                + mContext.getString(R.string.tomorrow_mai_month) + ""
                + grabvotesinfo.date.monthDay
                + mContext.getString(R.string.tomorrow_mai_day);
        LunarCalendarUtil lunarUtil = LunarCalendarUtil
                .getInstance(mContext);

        // Wraps the lunar date of the TicketInfo day in parentheses after a fixed prefix;
        // grabvotesinfo.date.month is passed 0-based, as the Time field holds it.
        String lunarString = "(农历:" + lunarUtil.getLunarDateString(grabvotesinfo.date.year, grabvotesinfo.date.month, grabvotesinfo.date.monthDay) + ")";
        String dateString = mContext.getString(R.string.current_mai)
                + " " + sellTickeTimeString + " " + lunarString
                + mContext.getString(R.string.ticke);
        if (item!=null) {
        	item.setEventId(julianDayTag);
            item.setTitle(dateString);
            time.setJulianDay(julianDayTag);

            // Sets the start to the viewed day at the stored reminder hour and minute, defaulting
            // to 10 and 0. The Time.set arguments run second, minute, hour, so the minute
            // preference is the second argument.
            time.set(0, PreferenceUtils.getInt(mContext,
                    "default_birthday_remind_min", 0), PreferenceUtils.getInt(mContext,
                            "default_birthday_remind_hour", 10),
                            time.monthDay, time.month, time.year);
            // hasReminder is true only while that start time is now or in the future.
            if (time.toMillis(true) >= System.currentTimeMillis()) {
				  item.setHasReminder(true);
            } else {
				  item.setHasReminder(false);
            }
            item.setStartTime(time.toMillis(true));
            item.setAlarmTime(10);
        }
        // Looks up the alarm row whose OtherDescription equals the viewed Julian day. The reminder
        // shows as on only if a row exists and its first row has neither next_alarm_time "-1" nor
        // HasAlarm "0".
        Uri uri = CalendarUris.ALARM_URI;
        String[] proj = {"_id","next_alarm_time","HasAlarm"};
        String select = "OtherDescription="+item.getEventId();
        Cursor c = mContext.getContentResolver().query(
                uri, proj, select, null, null);
        boolean mIfExist=(c!=null&&c.getCount()>0)?true:false;
        if (mIfExist) {
            c.moveToFirst();
            boolean mIfPast= TextUtils.equals(c.getString(c
                    .getColumnIndex("next_alarm_time")), "-1");
            boolean mIfOff=TextUtils.equals(c.getString(c
                    .getColumnIndex("HasAlarm")), "0");
            item.setReminderOn(((mIfPast || mIfOff) ? false : true));
        }else{
            item.setReminderOn(false);
        }
        if ( c != null) {
            c.close();
        }
        events.add(item);
        }
    }

    /**
     * Adds one type 11 item to the events field, not to a parameter. Its title and text come from
     * elements 0 and 1 of the array that AlmanacYiJi.getYiJi returns, and the event id is fixed at
     * 1.
     */
    private void loadAlmanacEvent(Context mContext, int julianDay) {

        GanZhiDate lunarInfo = new GanZhiDate(mContext, julianDay);
        String[] yiji =  AlmanacYiJi.getYiJi(mContext, lunarInfo);
        CalendarEvent item = new CalendarEvent(11);
        item.setEventId(1L);
        item.setTitle(yiji[0]);
        item.setText(yiji[1]);
        item.setJulianDay(julianDay);
        events.add(item);

    }

    /**
     * Appends label items for the viewed date: a solar term (10), lunar texts (9) and Gregorian
     * texts (8), each only when its text is non-empty. The month passed varies by call:
     * getSolarTerm, getDynamicLunarText, getGregorianText and getDynamicGregorianText get 1-based
     * months, while solarToLunar, getLunarText, getLunarId and getDynamicLunarId get the 0-based
     * Calendar month.
     */
    private static void addCalendarDateEvents(Context context,
            LunarCalendarUtil lunarUtil, int julianDay, ArrayList<CalendarEvent> events) {
        final Calendar tempCalendar = JulianCalendar.fromJulianDay(julianDay,timeZoneId);
        final int mYear = tempCalendar.get(Calendar.YEAR);
        final int mMonth = tempCalendar.get(Calendar.MONTH);
        final int mDay = tempCalendar.get(Calendar.DAY_OF_MONTH);
        LunarDate lunarDate = null;
        String solar = lunarUtil.getSolarTerm(mYear, (mMonth + 1),
                mDay);
        if (!TextUtils.isEmpty(solar)) {
            // Only the part before the first ";" becomes the title; a text without ";" is used
            // whole.
            String[] solars = solar.split(";");
            events.add(new CalendarEvent(
                    10, solars[0], mYear, mMonth, mDay));
        }
        // Converted once and shared by both type 9 items, which receive the 1-based solar month
        // together with the lunar year, month and day.
        lunarDate = lunarUtil.solarToLunar(mYear, mMonth, mDay);
        String lunar = lunarUtil.getLunarText(mYear, mMonth, mDay);
        int lunarId = lunarUtil.getLunarId(mYear, mMonth, mDay);
        if (!TextUtils.isEmpty(lunar)) {
            events.add(new CalendarEvent(
                    9, lunar,
                    mYear, mMonth + 1, mDay, lunarDate.lunarYear,
                    lunarDate.lunarMonth, lunarDate.lunarDay, lunarId));
        }
        String lunarDinamic = lunarUtil.getDynamicLunarText(mYear,
                (mMonth + 1), mDay);
        // The dynamic lunar id is computed even when the dynamic text turns out empty and no item
        // uses it.
        int lunarDinamicId = lunarUtil.getDynamicLunarId(mYear, mMonth, mDay);
        if (!TextUtils.isEmpty(lunarDinamic)) {
            events.add(new CalendarEvent(
                    9,
                    lunarDinamic, mYear, mMonth + 1, mDay,
                    lunarDate.lunarYear, lunarDate.lunarMonth,
                    lunarDate.lunarDay, lunarDinamicId));
        }
        // Type 8 items, like the type 10 solar term, receive the 0-based month.
        String greg = lunarUtil.getGregorianText(mYear,
                (mMonth + 1), mDay);
        if (!TextUtils.isEmpty(greg)) {
            events.add(new CalendarEvent(
                    8, greg, mYear,
                    mMonth, mDay));
        }
        String gregDinamic = lunarUtil.getDynamicGregorianText(
                mYear, (mMonth + 1), mDay);
        if (!TextUtils.isEmpty(gregDinamic)) {
            events.add(new CalendarEvent(
                    8, gregDinamic,
                    mYear, mMonth, mDay));
        }
    }

    /**
     * Appends numbered day labels found by counting days from fixed columns of
     * CalendarUtil2.FESTIVAL_TABLE, with rows indexed by year - 1900. Each label joins a festival
     * string, the day count and festival_tian. The last constructor argument is mDay plus the
     * count minus 2.
     */
    private static void addFestivalEvents(Context context,
            LunarCalendarUtil lunarUtil, int julianDay, ArrayList<CalendarEvent> events) {
        final Calendar tempCalendar = JulianCalendar.fromJulianDay(julianDay,timeZoneId);
        final int mYear = tempCalendar.get(Calendar.YEAR);
        final int mMonth = tempCalendar.get(Calendar.MONTH);
        final int mDay = tempCalendar.get(Calendar.DAY_OF_MONTH);
        // This first group reads rows for the viewed year only, so it runs for years 1900 to 2050
        // inclusive.
        if (mYear >= 1900
                && mYear <= 2050) {
            // Column 23 of the viewed year gives a December day d. Days d+1 to d+8 get
            // festival_yijiu labels 2 to 9. Example: d = 22 puts label 4 on the 25th.
            if (mMonth + 1 == 12) {
                int festivalDay = CalendarUtil2.FESTIVAL_TABLE[mYear - 1900][23];
                for (int i = 1; i < 9; i++) {
                    if (mDay == festivalDay + i) {
                        int ii = i + 1;
                        final String lunar = context
                                .getString(R.string.festival_yijiu)
                                + ii
                                + context.getString(R.string.festival_tian);
                        events.add(new CalendarEvent(
                                19, lunar,
                                mYear, mMonth + 1, mDay + ii - 2));
                    }
                }
            }
            // Column 11 is passed to getSummerOffset with month 6, and subtracting 30 turns that
            // June day count into a July day. Example: column plus offset 41 gives a start of July
            // 11, so July 12 to 20 get festival_chufu labels 2 to 10.
            int xiaZhiFestivalDay = CalendarUtil2.FESTIVAL_TABLE[mYear - 1900][11];
            int cutXiaZhiToChuFu=CalendarUtil2.getSummerOffset(mYear, 6, xiaZhiFestivalDay);
                if ((mMonth + 1) == 7) {
                    for (int i = 2; i < 11; i++) {
                        if (mDay == xiaZhiFestivalDay+cutXiaZhiToChuFu-30+i-1) {
                            final String lunar = context
                                    .getString(R.string.festival_chufu)
                                    + i
                                    + context.getString(R.string.festival_tian);
                            events.add(new CalendarEvent(
                                    28, lunar,
                                    mYear, mMonth + 1, mDay + i - 2));
                        }
                    }
                }
           // Column 14 plus getAutumnOffset for month 8 is used directly as an August day.
           // Example: a sum of 9 puts festival_mofu labels 2 to 10 on August 10 to 18.
           int liqiufestivalDay = CalendarUtil2.FESTIVAL_TABLE[mYear - 1900][14];
           int cutLiQiuToChuFu=CalendarUtil2.getAutumnOffset(mYear, 8, liqiufestivalDay);
           if ((mMonth + 1) == 8) {
               for (int i = 2; i < 11; i++) {
                   if (mDay == liqiufestivalDay+cutLiQiuToChuFu+i-1) {
                       final String lunar = context
                               .getString(R.string.festival_mofu)
                               + i
                               + context.getString(R.string.festival_tian);
                       events.add(new CalendarEvent(
                               30, lunar,
                               mYear, mMonth + 1, mDay + i - 2));
                   }
               }
           }
           // The number of middle-period days is July's days after the chufu span plus the August
           // days before the mofu start. Example: a July start of 11 and an August sum of 9 give
           // 31 - 21 + 9 + 1 = 20, so i runs from 2 to 19.
           int zhongfuday =  31 - (xiaZhiFestivalDay+cutXiaZhiToChuFu-30+10) + liqiufestivalDay
                   + cutLiQiuToChuFu + 1;
           for (int i = 2; i < zhongfuday; i++) {
               // Counts that still land in July stay on the July day; larger ones subtract 31 more
               // and move into August. With the example above, labels 2 to 11 fall on July 22 to
               // 31, and 12 to 19 on August 1 to 8.
               if(xiaZhiFestivalDay+cutXiaZhiToChuFu-30+i-1+10<=31){
                   if ((mMonth + 1) == 7)
                    if(mDay == xiaZhiFestivalDay+cutXiaZhiToChuFu-30+10+i-1){
                        final String lunar = context
                                .getString(R.string.festival_zhongfu)
                                + i
                                + context.getString(R.string.festival_tian);
                        events.add(new CalendarEvent(
                                29, lunar,
                                mYear, mMonth + 1, mDay + i - 2));
                    }
               }else{
                   if ((mMonth + 1) == 8)
                       if(mDay == xiaZhiFestivalDay+cutXiaZhiToChuFu-61+10+i-1){
                           final String lunar = context
                                   .getString(R.string.festival_zhongfu)
                                   + i
                                   + context.getString(R.string.festival_tian);
                           events.add(new CalendarEvent(
                                   29, lunar,
                                   mYear, mMonth + 1, mDay + i - 2));
                       }
               }

           }
        }

        // Every table row from here on, except the December erjiu row, is the previous year's
        // (mYear - 1900 - 1), so mYear must be above 1900.
        if (mYear > 1900 && mYear <= 2050) {
            // December uses the viewed year's row and every other month uses the previous year's
            // row, so the same column-23 day anchors the counts that run into the following year.
            int festivalDayErJIu = CalendarUtil2.FESTIVAL_TABLE[mYear - 1900 - ((mMonth + 1) == 12 ? 0 : 1)][23];
            for (int i = 10; i < 18; i++) {
                // Counts up to 31 stay in December; larger ones subtract 31 and land in January.
                // Example: d = 22 gives i = 10 → day 32, so January 1 gets festival_erjiu label 2.
                if (festivalDayErJIu + i <= 31) {
                    if ((mMonth + 1) == 12) {
                        if(mDay == (festivalDayErJIu + i)){
                            int ii = i-9+1;
                            final String lunar = context
                                    .getString(R.string.festival_erjiu)
                                    + ii
                                    + context.getString(R.string.festival_tian);
                            events.add(new CalendarEvent(
                                    20, lunar,
                                    mYear, mMonth + 1, mDay + ii - 2));
                        }
                    }
                } else if (festivalDayErJIu + i > 31) {
                    if ((mMonth + 1) == 1) {
                        if(mDay == (festivalDayErJIu + i-31)){
                            int ii = i-9+1;
                            final String lunar = context
                                .getString(R.string.festival_erjiu)
                                + ii
                                + context.getString(R.string.festival_tian);
                        events.add(new CalendarEvent(
                                20, lunar, mYear,
                                mMonth + 1, mDay + ii - 2));
                        }
                    }
                }
            }
            // January only: days d+19 to d+26, less 31, get festival_sanjiu labels 2 to 9, using
            // the previous year's December anchor.
            if ((mMonth + 1) == 1) {
                int festivalDay = CalendarUtil2.FESTIVAL_TABLE[mYear - 1900 - 1][23];
                for (int i = 19; i < 27; i++) {
                    if (mDay == (festivalDay+i-31)) {
                        int ii = i-18+1;
                        final String lunar = context
                                .getString(R.string.festival_sanjiu)
                                + ii
                                + context.getString(R.string.festival_tian);
                        events.add(new CalendarEvent(
                                21, lunar,
                                mYear, mMonth + 1, mDay + ii - 2));
                    }
                }
            }
            // Same pattern as above for days d+28 to d+35, which get festival_sijiu labels 2 to 9.
            if ((mMonth + 1) == 1) {
                int festivalDay = CalendarUtil2.FESTIVAL_TABLE[mYear - 1900 - 1][23];
                for (int i = 28; i < 36; i++) {
                    if (mDay == (festivalDay+i-31)) {
                        int ii = i-27+1;
                        final String lunar = context
                                .getString(R.string.festival_sijiu)
                                + ii
                                + context.getString(R.string.festival_tian);
                        events.add(new CalendarEvent(
                                22, lunar,
                                mYear, mMonth + 1, mDay + ii - 2));
                    }
                }
            }
            // Subtracting 62, that is 31 for December plus 31 for January, moves counts past
            // January into February. festival_wujiu labels 2 to 9 split between the two months
            // depending on d.
            int festivalDayWujiu = CalendarUtil2.FESTIVAL_TABLE[mYear - 1900 - 1][23];
            for (int i = 37; i < 45; i++) {
                if (festivalDayWujiu + i <= 62) {
                    if (mMonth + 1 == 1) {
                        if(mDay == (festivalDayWujiu+i-31)){
                            int ii = i-36+1;
                            final String lunar = context
                                    .getString(R.string.festival_wujiu)
                                    + ii
                                    + context.getString(R.string.festival_tian);
                            events.add(new CalendarEvent(
                                    23, lunar,
                                    mYear, mMonth + 1, mDay + ii - 2));
                        }
                    }
                }else if (festivalDayWujiu + i > 62) {
                    if ((mMonth + 1) == 2) {
                        if(mDay == (festivalDayWujiu+i-62)){
                            int ii = i-36+1;
                            final String lunar = context
                                    .getString(R.string.festival_wujiu)
                                    + ii
                                    + context.getString(R.string.festival_tian);
                            events.add(new CalendarEvent(
                                    23, lunar,
                                    mYear, mMonth + 1, mDay + ii - 2));
                        }
                    }

                }
            }
            // February only: days d+46 to d+53, less 62, get festival_liujiu labels 2 to 9.
            if ((tempCalendar.get(Calendar.MONTH) + 1) == 2) {
                int festivalDay = CalendarUtil2.FESTIVAL_TABLE[tempCalendar.get(Calendar.YEAR) - 1900 - 1][23];
                for (int i = 46; i < 54; i++) {
                    if (tempCalendar.get(Calendar.DAY_OF_MONTH) == (festivalDay+i-62)) {
                        int ii = i-45+1;
                        final String lunar = context
                                .getString(R.string.festival_liujiu)
                                + ii
                                + context.getString(R.string.festival_tian);
                        events.add(new CalendarEvent(
                                24, lunar,
                                tempCalendar.get(Calendar.YEAR),
                                tempCalendar.get(Calendar.MONTH) + 1,
                                tempCalendar.get(Calendar.DAY_OF_MONTH) + ii - 2));
                    }
                }
            }
            // February only: days d+55 to d+62, less 62, get festival_qijiu labels 2 to 9.
            if ((tempCalendar.get(Calendar.MONTH) + 1) == 2) {
                int festivalDay = CalendarUtil2.FESTIVAL_TABLE[tempCalendar.get(Calendar.YEAR) - 1900 - 1][23];
                for (int i = 55; i < 63; i++) {
                    if (tempCalendar.get(Calendar.DAY_OF_MONTH) == (festivalDay+i-62)) {
                        int ii = i-54+1;
                        final String lunar = context
                                .getString(R.string.festival_qijiu)
                                + ii
                                + context.getString(R.string.festival_tian);
                        events.add(new CalendarEvent(
                                25, lunar,
                                tempCalendar.get(Calendar.YEAR),
                                tempCalendar.get(Calendar.MONTH) + 1,
                                tempCalendar.get(Calendar.DAY_OF_MONTH) + ii - 2));
                    }
                }
            }
            // The split between February and March depends on February's length in the viewed
            // year: 91 = 31 + 31 + 29 in a leap year, 90 otherwise.
            int festivalDayBajiu = CalendarUtil2.FESTIVAL_TABLE[mYear - 1900 - 1][23];
            for (int i = 64; i < 72; i++) {
                // Gregorian leap rule applied to mYear: divisible by 4 and not by 100, or
                // divisible by 400.
                if(mYear%4==0&&mYear%100!=0||mYear%400==0){
                    if (festivalDayBajiu + i <=91) {
                        if ((mMonth + 1) == 2) {
                            if(mDay == (festivalDayBajiu+i-62)){
                                int ii = i-63+1;
                                final String lunar = context
                                        .getString(R.string.festival_bajiu)
                                        + ii
                                        + context.getString(R.string.festival_tian);
                                events.add(new CalendarEvent(
                                        26, lunar,
                                        mYear, mMonth + 1, mDay + ii - 2));
                            }
                        }
                    } else if (festivalDayBajiu + i > 91) {
                        if ((mMonth + 1) == 3) {
                            if(mDay == (festivalDayBajiu+i-91)){
                                int ii = i-63+1;
                                final String lunar = context
                                        .getString(R.string.festival_bajiu)
                                        + ii
                                        + context.getString(R.string.festival_tian);
                                events.add(new CalendarEvent(
                                        26, lunar,
                                        mYear, mMonth + 1, mDay + ii - 2));
                            }
                        }
                    }
                }else{
                    if (festivalDayBajiu + i <=90) {
                        if ((mMonth + 1) == 2) {
                            if(mDay == (festivalDayBajiu+i-62)){
                                int ii = i-63+1;
                                final String lunar = context
                                        .getString(R.string.festival_bajiu)
                                        + ii
                                        + context.getString(R.string.festival_tian);
                                events.add(new CalendarEvent(
                                        26, lunar,
                                        mYear, mMonth + 1, mDay + ii - 2));
                            }
                        }
                    } else if (festivalDayBajiu + i > 90) {
                        if ((mMonth + 1) == 3) {
                            if(mDay == (festivalDayBajiu+i-90)){
                                int ii = i-63+1;
                                final String lunar = context
                                        .getString(R.string.festival_bajiu)
                                        + ii
                                        + context.getString(R.string.festival_tian);
                                events.add(new CalendarEvent(
                                        26, lunar,
                                        mYear, mMonth + 1, mDay + ii - 2));
                            }
                        }
                    }
                }

            }
            // March only: days d+73 to d+80, less 91 in a leap year or 90 otherwise, get
            // festival_jiujiu labels 2 to 9.
            if (tempCalendar.get(Calendar.MONTH) + 1 == 3) {
                int festivalDay = CalendarUtil2.FESTIVAL_TABLE[tempCalendar.get(Calendar.YEAR) - 1900 - 1][23];
                for (int i = 73; i < 81; i++) {
                    if(mYear%4==0&&mYear%100!=0||mYear%400==0){
                        if (tempCalendar.get(Calendar.DAY_OF_MONTH) == (festivalDay+i-91)) {
                            int ii = i-72+1;
                            final String lunar = context
                                    .getString(R.string.festival_jiujiu)
                                    + ii
                                    + context.getString(R.string.festival_tian);
                            events.add(new CalendarEvent(
                                    27, lunar,
                                    tempCalendar.get(Calendar.YEAR),
                                    tempCalendar.get(Calendar.MONTH) + 1,
                                    tempCalendar.get(Calendar.DAY_OF_MONTH) + ii - 2));
                        }
                    }else{
                        if (tempCalendar.get(Calendar.DAY_OF_MONTH) == (festivalDay+i-90)) {
                            int ii = i-72+1;
                            final String lunar = context
                                    .getString(R.string.festival_jiujiu)
                                    + ii
                                    + context.getString(R.string.festival_tian);
                            events.add(new CalendarEvent(
                                    27, lunar,
                                    tempCalendar.get(Calendar.YEAR),
                                    tempCalendar.get(Calendar.MONTH) + 1,
                                    tempCalendar.get(Calendar.DAY_OF_MONTH) + ii - 2));
                        }
                    }

                }
            }
        }
    }

    /**
     * Appends the system calendar instances that overlap the viewed day, from visible calendars
     * only, sorted by start day, begin time and title. Nothing is added without READ_CALENDAR
     * permission.
     */
    private static void loadSystemEvents(Context mContext, ContentResolver cr, int julianDay,
            ArrayList<CalendarEvent> events) {

        Uri rootUri = Instances.CONTENT_BY_DAY_URI;
        Uri.Builder builder = rootUri.buildUpon();
        // Appending the day twice makes the by-day URI's start and end day the same, restricting
        // it to that one Julian day.
        ContentUris.appendId(builder, julianDay);
        ContentUris.appendId(builder, julianDay);
        // The permission is checked before the query; a SecurityException raised anyway is logged
        // below and leaves the list with whatever was read.
        int hasReadCalendarPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALENDAR);
        if (hasReadCalendarPermission != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Cursor cursor = null;
        try {
            cursor = cr.query(builder.build(), EVENT_PROJECTION, Calendars.VISIBLE+"=1", null,
                    Instances.START_DAY + " ASC, " + Instances.BEGIN + " ASC, " + Instances.TITLE + " ASC");

            while (cursor != null && cursor.moveToNext()) {
            	CalendarEvent item ;
            	// All-day rows are constructed with 32 and others with 6, but setType(6) follows
            	// for both, so all instances get type 6.
            	if (cursor.getInt(3) == 1){
            		item = new CalendarEvent(32);
            	}else {
            		item = new CalendarEvent(6);
            	}
                item.setType(6);
                item.setStartDay(cursor.getInt(10));
                item.setEventId(cursor.getLong(9));
                item.setStartTime(cursor.getLong(7));
                item.setEndTime(cursor.getLong(8));
                item.setAllDay(cursor.getInt(3));
                item.setTitle(cursor.getString(1));
                item.setText(cursor.getString(2));
                item.setRrule(cursor.getString(6));
                item.setEndDay(cursor.getInt(11));
                item.setEventTimezone(cursor.getString(16));
                events.add(item);

            }
        } catch (SecurityException e) {
            Log.d(LOG_TAG, "SecurityException in LoadDaydetailEventRequest loadSystemEvents");
        } finally {
        	if (cursor != null) {
        		cursor.close();
        	}
        }
    }

    /**
     * Sets channelOn to flag the item that comes next after the current time. The first item is
     * set to true only when the viewed day is today and the item does not start before now;
     * otherwise it is set to false. Each later item is set to true when its predecessor started at
     * or before now and it starts after now, and is left unchanged otherwise.
     */
    private static void markCurrentEvent(ArrayList<CalendarEvent> events, int julianDay) {
        CalendarEvent olditem = null;
        CalendarEvent newitem = null;
        Calendar mCalendar=Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
        long comparedmills = mCalendar.getTimeInMillis();
        int nowJulianDay = JulianCalendar.toJulianDay(mCalendar);
        Iterator<CalendarEvent> it = events.iterator();

        while (it.hasNext()) {
            // newitem from the previous pass becomes olditem, so each comparison pairs an item
            // with the one before it in list order. That order puts birthdays and tickets ahead of
            // the sorted items.
            if (newitem != null) {
                olditem = newitem;
            }
            newitem = it.next();
            if (olditem != null) {
                // Example: at 10:00, items starting at 9:00, 11:00 and 12:00 leave the first set
                // to false, set the second to true and leave the third unchanged. This pair check
                // does not look at the viewed day.
                if (olditem.getStartTime() <= comparedmills) {
                    if (comparedmills < newitem.getStartTime()) {
                        newitem.setChannelOn(true);
                    }
                }
            } else {
                if (comparedmills <= newitem.getStartTime()
                        && julianDay == nowJulianDay) {
                    newitem.setChannelOn(true);
                } else {
                    newitem.setChannelOn(false);
                }
            }
        }
    }

    /**
     * Appends a type 1 item for each non-deleted birthday that falls on the viewed day, matching
     * lunar rows against the day's lunar date and solar rows against its solar month and day. No
     * birthday appears before its birth year.
     */
    private static void loadBirthdays(LunarCalendarUtil lunarUtil,
            ContentResolver cr, int julianDay, ArrayList<CalendarEvent> events) {
        final Calendar temp = JulianCalendar.fromJulianDay(julianDay,timeZoneId);
        Cursor cursor = cr.query(BirthdayUris.CONTENT_URI, null,
                "is_deleted=0", null, null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                // startTime is the row's year, month and day set into a Calendar that keeps the
                // current time of day. Lunar rows store lunar numbers in the same fields.
                final Calendar t = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
                t.set(Calendar.YEAR, cursor.getInt(cursor.getColumnIndex(
                        "year")));
                t.set(Calendar.MONTH, cursor.getInt(cursor
                        .getColumnIndex("month")) - 1);
                t.set(Calendar.DAY_OF_MONTH,
                        cursor.getInt(cursor.getColumnIndex("day")));
                long time = t.getTimeInMillis();
                int isLunar = cursor.getInt(cursor
                        .getColumnIndex("IsLunar"));
                int leap_month = cursor.getInt(cursor
                        .getColumnIndex("is_leap_month"));
                // The viewed day's lunar date must have a year no earlier than the row's, and the
                // same lunar month and day.
                if (isLunar != 0) {
                    LunarDate dayLunar = lunarUtil.solarToLunar(temp.get(Calendar.YEAR),
                            temp.get(Calendar.MONTH), temp.get(Calendar.DAY_OF_MONTH));
                    if (t.get(Calendar.YEAR) <= dayLunar.lunarYear
                            && cursor.getInt(cursor.getColumnIndex("month")) == dayLunar.lunarMonth
                            && cursor.getInt(cursor.getColumnIndex("day")) == dayLunar.lunarDay) {
                        // When the leap flag matches the day's month type, the item is added.
                        if (dayLunar.lunarMonthType == leap_month) {
                            CalendarEvent item = new CalendarEvent(
                                    1);
                            item.setStartTime(time);
                            item.setEventId(cursor.getLong(cursor.getColumnIndex(
                                    "_id")));
                            item.setTitle(cursor.getString(cursor.getColumnIndex(
                                    "Name")));
                            item.setText(cursor.getString(cursor.getColumnIndex(
                                    "note")));
                            item.setLunar(isLunar);
                            events.add(item);

                        } else {
                            // When the flag differs, the item is still added unless the lunar
                            // year's leap month equals the row's month. So in a year that has both
                            // a normal and a leap copy of that month, only the copy matching the
                            // flag gets the birthday.
                            if (cursor.getInt(cursor.getColumnIndex("month")) != lunarUtil
                                    .getLeapMonth(dayLunar.lunarYear)) {
                                CalendarEvent item = new CalendarEvent(
                                        1);
                                item.setStartTime(time);
                                item.setEventId(cursor.getLong(cursor.getColumnIndex(
                                        "_id")));
                                item.setTitle(cursor.getString(cursor.getColumnIndex(
                                        "Name")));
                                item.setText(cursor.getString(cursor.getColumnIndex(
                                        "note")));
                                item.setLunar(isLunar);
                                events.add(item);

                            }
                        }

                    }
                } else {
                    // A solar row matches on month and day from its birth year onward. A 29
                    // February birthday therefore appears only on 29 February of later leap years.
                    if (temp.get(Calendar.YEAR) >= t.get(Calendar.YEAR)) {
                        if (temp.get(Calendar.MONTH) == t.get(Calendar.MONTH)
                                && temp.get(Calendar.DAY_OF_MONTH) == t.get(Calendar.DAY_OF_MONTH)) {
                            CalendarEvent item = new CalendarEvent(
                                    1);
                            item.setStartTime(time);
                            item.setEventId(cursor.getLong(cursor.getColumnIndex(
                                    "_id")));
                            item.setTitle(cursor.getString(cursor.getColumnIndex(
                                    "Name")));
                            item.setText(cursor.getString(cursor.getColumnIndex(
                                    "note")));
                            item.setLunar(isLunar);
                            events.add(item);
                        }
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Adds subscription items grouped under channel-name header rows of type 0. Days after 30 days
     * ago come from the local provider, and older days are fetched from the server when the
     * network is available.
     */
    private static void loadSubscriptions(Context context,
            ContentResolver cr, int julianDay,
            ArrayList<CalendarEvent> events) {
        Calendar mCalendar=Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
        int nowJulianDay = JulianCalendar.toJulianDay(mCalendar);
        // Example: with today at Julian day 1000, day 971 and later use the database, and day 970
        // and earlier take the server path.
        if (nowJulianDay - 30 < julianDay) {
            Log.i(LOG_TAG, "LoadSubscribe from db");
            final Calendar calendar = JulianCalendar.fromJulianDay(julianDay,timeZoneId);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            final long begin = calendar.getTimeInMillis();
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 999);
            // Together with the date >= begin and date < end selection, this makes the covered
            // range run from midnight to 23:59:59.999, with that final millisecond excluded.
            final long end = calendar.getTimeInMillis();
            Log.i(LOG_TAG, "begin = " + begin + ", end = " + end);
            Cursor cursor = null;
            String mSelection;
            long mCId = -1;
            String mCName = null;
            int mCPriority = -1;
            boolean mIfSubscribed = false;
            List<CalendarEvent> items = new ArrayList<CalendarEvent>();
            String selection = "date>= ? and date<?";
            Cursor mCursor = null;
            // On the current day only, channels with subscribed=1 and template=2 add one type 17
            // item each. These come first in items, and a channel is skipped unless both
            // linkinfotext and link are non-null.
            if (julianDay == nowJulianDay) {
                mSelection = "subscribed=1 AND template=2";
                try {
                    mCursor = context.getContentResolver().query(
                            SubscribeContract.Channels.CONTENT_URI,
                            new String[] { "cid",
                                    "name",
                                    "linkinfotext",
                                    "link",
                                    "priority",
                                    "template" }, mSelection, null,
                            null);
                    if (mCursor != null && mCursor.getCount() > 0) {
                        mCursor.moveToFirst();
                        while (!mCursor.isAfterLast()) {
                            if (mCursor
                                    .getString(mCursor
                                            .getColumnIndex("linkinfotext")) != null
                                    && mCursor
                                            .getString(mCursor
                                                    .getColumnIndex("link")) != null) {
                                CalendarEvent item = new CalendarEvent();
                                item.setType(17);
                                item.setTitle(mCursor.getString(mCursor
                                        .getColumnIndex("linkinfotext")));
                                item.setShowDetail(true);
                                item.setHasReminder(false);
                                item.setChannelName(mCursor.getString(mCursor
                                        .getColumnIndex("name")));
                                item.setChannelPriority(mCursor.getInt(mCursor
                                        .getColumnIndex("priority")));
                                item.setChannelLink(mCursor.getString(mCursor
                                        .getColumnIndex("link")));
                                item.setEventId(mCursor.getLong(mCursor
                                        .getColumnIndex("cid")));
                                item.setChannelTemplate(mCursor.getInt(mCursor
                                        .getColumnIndex("template")));
                                items.add(item);
                            }
                            mCursor.moveToNext();
                        }
                    }
                } catch (Exception e) {
                } finally {
                    if (mCursor != null) {
                        mCursor.close();
                    }
                }
            }
            // Rows are read in date order, so rows of one channel are adjacent only when their
            // dates do not interleave with another channel's.
            final String[] selectionArgs = { String.valueOf(begin),
                    String.valueOf(end) };
            try {
                cursor = context.getContentResolver().query(
                        SubscribeContract.Contents.CONTENT_URI,
                        SUBSCRIPTION_PROJECTION, selection,
                        selectionArgs, "date ASC");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        long temp = cursor.getLong(cursor
                                .getColumnIndex("cid"));
                        // Channel details are re-queried whenever the cid differs from the
                        // previous row's. Repeated rows of the same channel in a row reuse the
                        // cached name, priority and subscribed flag.
                        if (mCId != temp) {
                            mCId = temp;
                            Cursor cur = context
                                    .getContentResolver()
                                    .query(SubscribeContract.Channels.CONTENT_URI,
                                            new String[] { "name",
                                                    "subscribed",
                                                    "priority" }, "cid=" + temp,
                                            null, null);
                            if (cur != null && cur.moveToNext()) {
                                mCName = cur.getString(cur
                                        .getColumnIndex("name"));
                                mIfSubscribed = (cur.getInt(cur
                                        .getColumnIndex("subscribed")) == 1) ? true
                                        : false;
                                // A stored priority of 0 becomes 99, the same value used for a
                                // missing channel.
                                mCPriority = (cur.getInt(cur
                                        .getColumnIndex("priority")) == 0) ? 99
                                        : cur.getInt(cur
                                                .getColumnIndex("priority"));
                                Log.i(LOG_TAG, "Channel " + mCName
                                        + " subscribed:" + mIfSubscribed);
                            } else {
                                // A cid with no channel row is treated as not subscribed, so its
                                // content rows are skipped.
                                mCName = context
                                        .getResources()
                                        .getString(
                                                R.string.unknown_channel);
                                mCPriority = 99;
                                mIfSubscribed = false;
                            }
                            if (cur != null) {
                                cur.close();
                            }
                        }
                        if (mIfSubscribed) {
                            CalendarEvent item = new CalendarEvent();
                            item.setType(17);
                            item.setTitle(cursor
                                .getString(cursor
                                        .getColumnIndex("name")));
                            item.setText(cursor.getString(cursor
                                    .getColumnIndex("intro")));
                            item.setEventId(cursor
                                    .getLong(cursor
                                            .getColumnIndex("id")));
                            item.setStartTime(cursor
                                    .getLong(cursor
                                            .getColumnIndex("date")));
                            item.setHasReminder((cursor.getInt(cursor
                                    .getColumnIndex("remind")) != 0) ? true
                                    : false);
                            item.setShowDetail((cursor.getInt(cursor
                                    .getColumnIndex("isdisplay")) != 0) ? true
                                    : false);
                            item.setDetail(cursor.getString(cursor
                                    .getColumnIndex("detail")));
                            item.setChannelName(mCName);
                            item.setChannelPriority(mCPriority);
                            item.setChannelId(mCId);
                            item.setTopImgUrl(cursor.getString(cursor.getColumnIndex("topimgurl")));

                            // The reminder is on only if an alarm row whose OtherDescription
                            // equals the content id exists, and its first row has neither
                            // next_alarm_time "-1" nor HasAlarm "0".
                            Uri uri = CalendarUris.ALARM_URI;
                            String[] proj = {"_id","next_alarm_time","HasAlarm"};
                            String select = "OtherDescription="+item.getEventId();
                            Cursor c = context.getContentResolver().query(
                                    uri, proj, select, null, null);
                            boolean mIfExist=(c!=null&&c.getCount()>0)?true:false;
                            if (mIfExist) {
                                c.moveToFirst();
                                boolean mIfPast= TextUtils.equals(c.getString(c
                                        .getColumnIndex("next_alarm_time")), "-1");
                                boolean mIfOff=TextUtils.equals(c.getString(c
                                        .getColumnIndex("HasAlarm")), "0");
                                item.setReminderOn(!(mIfPast || mIfOff));
                            }else{
                                item.setReminderOn(false);
                            }
                            if ( c != null) {
                                c.close();
                            }
                            items.add(item);
                        }
                    }
                    // A header is inserted whenever the channel name differs from the previous
                    // item's. Example: items named A, A, B, A produce headers A, B, A, so a
                    // channel that appears twice apart gets two headers.
                    mCName = null;
                    CalendarEvent itemTitle;
                    CalendarEvent itemContent;
                    for (int i = 0; i < items.size(); i++) {
                        itemContent = items.get(i);
                        if (!TextUtils.equals(mCName,itemContent.getChannelName())) {
                            mCName = itemContent.getChannelName();
                            itemTitle = new CalendarEvent();
                            itemTitle.setType(0);
                            itemTitle.setTitle(mCName);
                            events.add(itemTitle);
                            Log.i(LOG_TAG, "Summary added:"
                                    + itemTitle.toString());
                        }
                        events.add(itemContent);
                        Log.i(LOG_TAG, "Content added:"
                                + itemContent.toString());
                    }
                }
            } catch (Exception e) {
                // Any failure is printed, and the finally block still closes the content cursor.
                // Items added to events before the failure are kept.
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            Log.i(LOG_TAG, "LoadSubscribe from server");
            Calendar endCalendar = JulianCalendar.fromJulianDay(julianDay + 1,timeZoneId);
            if (NetworkChecker.isNetworkAvailable(context)) {
                // The server call takes a time in seconds: the instant that fromJulianDay gives
                // for the next day, divided by 1000, minus one second. Items come only from
                // parseSubscriptions, and a null result adds nothing.
                String data = SubscribePrefs.fetchSubscriptions(
                        context, (endCalendar.getTimeInMillis()) / 1000L - 1L);
                ArrayList<CalendarEvent> items = SubscribePrefs
                        .parseSubscriptions(context, data);
                if (items != null) {
                    events.addAll(items);
                }
            }
        }
    }

    /**
     * Adds traffic-restriction items for today or later days from subscribed TrafficChild rows. A
     * dated extension rule overrides the weekly normal rule, and the items are sorted and grouped
     * under channel headers like subscriptions.
     */
    private static void loadTrafficBlocks(Context context, ContentResolver cr,
            int julianday, ArrayList<CalendarEvent> events) {
        Calendar mCalendar=Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
        int nowJulianDay = JulianCalendar.toJulianDay(mCalendar);
        // Days before today return with nothing added.
        if (nowJulianDay <= julianday) {
            Log.i(LOG_TAG, "loadSubscribedTrafficBlockInfo from db");
            Cursor mCursor=null;
            Calendar mCalendarTemp = JulianCalendar.fromJulianDay(julianday,timeZoneId);
            mCalendarTemp.set(Calendar.HOUR_OF_DAY, 0);
            mCalendarTemp.set(Calendar.MINUTE, 0);
            mCalendarTemp.set(Calendar.SECOND, 0);
            // Shifts DAY_OF_WEEK to 0 for Sunday through 6 for Saturday, matching the weekday
            // derived from the normal rule below.
            int weekDay = mCalendarTemp.get(Calendar.DAY_OF_WEEK) - 1;
            List<CalendarEvent> items = new ArrayList<CalendarEvent>();
             try {
                    mCursor = cr.query(SubscribeContract.TrafficChild.CONTENT_URI,
                    		new String[]{ "cid", "name", "template",
                            "normarl_rule", "extension_rule" },
                            "subscribed=1",
                            null, null);
                    if (mCursor != null && mCursor.getCount() > 0) {
                        mCursor.moveToFirst();
                        while (!mCursor.isAfterLast()) {
                        	String normal = mCursor.getString(mCursor
    								.getColumnIndexOrThrow("normarl_rule"));
    						String extension = mCursor.getString(mCursor
    								.getColumnIndexOrThrow("extension_rule"));
    						boolean exRulePrimary = false;// 表示没有在extension中找到对应的日期
    						// The extension format is entries split by ";", each
    						// "year-month-day:count" with a 1-based month. Entries that do not
    						// contain exactly one ":" are ignored.
    						if (extension != null && !extension.isEmpty()) {
    							String[] array = extension.split(";");
    							String[] arrayInner;
    							for (String str : array) {
    								arrayInner = str.split(":");
    								if (arrayInner.length == 2) {
    									String[] dataArray = arrayInner[0].split("-");// 日期拆分
    									Calendar mCalendarTmp = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
    									// Only year, month and day are set, so the instant keeps
    									// the current time of day before being turned into a
    									// Julian day.
    									mCalendarTmp.set(Integer.valueOf(dataArray[0]),Integer.valueOf(dataArray[1]) - 1,Integer.valueOf(dataArray[2]));
    									int julianDayExStart = JulianCalendar.toJulianDay(mCalendarTmp);
    	    							// The covered range is inclusive, from the start day to
    	    							// start + count - 1. Example: a count of 3 covers the
    	    							// start day and the next two.
    	    							int julianDayExEnd = Integer.valueOf(arrayInner[1]) + julianDayExStart - 1;
    	    							// The range test passes when the day lies strictly inside
    	    							// the range or equals either end. With a count of 0 the
    	    							// end is start - 1, but the start day still matches.
    	    							if((julianDayExStart < julianday && julianday < julianDayExEnd)||julianday == julianDayExStart || julianday == julianDayExEnd){
    	    								//找到了，不看normal，直接按extension展示
    	    								exRulePrimary = true;
    	    								// A count of 0 still sets exRulePrimary, so on its
    	    								// start day it suppresses the normal rule without
    	    								// adding an item. Each matching entry with a non-zero
    	    								// count adds its own item.
    	    								if(Integer.valueOf(arrayInner[1]) != 0){
    	    									String channelName = mCursor.getString(mCursor.getColumnIndex("name"));
    	    									long cid = mCursor.getLong(mCursor.getColumnIndex("cid"));
    	    									int template = mCursor.getInt(mCursor.getColumnIndex("template"));
    	    									CalendarEvent item = buildTrafficItem(context,channelName,cid,mCalendarTemp.getTimeInMillis(),template);
    	    									items.add(item);
    	    								}
    	    							}
    								}
    							}
    						}
    						// 找到的话就放弃，没找到，再去用normal规则
    						if (!exRulePrimary && normal != null && !normal.isEmpty()) {
    							// Only the length of the binary string matters: the weekday is 8
    							// minus the number of bits. Example: "16" → "10000", five bits →
    							// weekday 3, Wednesday. A non-numeric rule throws and ends the
    							// scan through the catch below.
    							String binaryNormal = Integer.toBinaryString(Integer.valueOf(normal));//7位的二进制数
    							int blockWeekDay = 7 - binaryNormal.length() + 1;
                                if (weekDay == blockWeekDay) {
                            	    String channelName = mCursor.getString(mCursor.getColumnIndex("name"));
                            	    long cid = mCursor.getLong(mCursor.getColumnIndex("cid"));
                            	    int template = mCursor.getInt(mCursor.getColumnIndex("template"));
                            	    CalendarEvent item = buildTrafficItem(context,channelName,cid,mCalendarTemp.getTimeInMillis(),template);
                            	    items.add(item);
                                }
    						}
                            mCursor.moveToNext();
                        }
                    }
                     // Sorting by CalendarEvent's natural order comes before grouping, so the
                     // adjacent runs that get headers follow that order.
                     Collections.sort(items);
                	 //add all
                     String mCName = null;
                     CalendarEvent itemTitle;
                     CalendarEvent itemContent;
                     for (int i = 0; i < items.size(); i++) {
                         itemContent = items.get(i);
                         if (!TextUtils.equals(mCName,itemContent.getChannelName())) {
                             mCName = itemContent.getChannelName();
                             itemTitle = new CalendarEvent();
                             itemTitle.setType(0);
                             itemTitle.setTitle(mCName);
                             events.add(itemTitle);
                             Log.i(LOG_TAG, "Summary added:"
                                     + itemTitle.toString());
                         }
                         events.add(itemContent);
                         Log.i(LOG_TAG, "Content added:"
                                 + itemContent.toString());
                     }


                } catch (Exception ex) {
                     ThrowableExtension.printStackTrace(ex);
                 } finally {
                      if (mCursor != null) {
                          mCursor.close();
                      }
                   }
            }
        }

    /**
     * Builds one type 17 traffic item at the day's start plus 8 hours, with the cid as its event
     * id. Its reminder state comes from the alarm provider only while that time is still in the
     * future.
     */
    private static CalendarEvent buildTrafficItem(Context context,
			String channelName, long cid, long dayStartMillis, int template) {
        CalendarEvent item = new CalendarEvent();
        item.setType(17);
        String tips = context.getResources()
        		.getString(R.string.daydetail_traffic_tip);
        // The title keeps characters 0 to 1 and 4 onward of channelName, dropping characters 2 and
        // 3. A name shorter than four characters makes substring throw, which ends
        // loadTrafficBlocks through its catch.
        StringBuilder sb = new StringBuilder(channelName.substring(0, 2));
        sb.append(channelName.subSequence(4, channelName.length()));
        item.setTitle(String.format(tips, sb.toString()));
        item.setShowDetail(false);
        item.setHasReminder(true);
        item.setStartTime(dayStartMillis+ DateUtils.HOUR_IN_MILLIS*8);// 8 hours after the start of the day
        item.setEventId(cid);
        item.setChannelTemplate(template);
        // The channel name, used for grouping headers, is the first four characters, and it is set
        // only when the name is longer than four.
        if (channelName.length() > 4) {
        	item.setChannelName(channelName.substring(0, 4));
        }
		// Integer.MAX_VALUE is given to every traffic item, whereas subscription channels use
		// their stored priority or 99.
		item.setChannelPriority(Integer.MAX_VALUE);
        // Past start times clear hasReminder, which was set to true above, and skip the alarm
        // lookup, leaving reminderOn at the CalendarEvent default.
        boolean ifTimePast = item.getStartTime() < System
                .currentTimeMillis();
        if (ifTimePast) {
            item.setHasReminder(false);
        } else {
            Uri uri = CalendarUris.ALARM_URI;
            String[] proj = {"_id","next_alarm_time","HasAlarm"};
            String select = "OtherDescription="+item.getEventId();
            Cursor c = context.getContentResolver().query(
                    uri, proj, select, null, null);
            boolean mIfExist=(c!=null&&c.getCount()>0)?true:false;
            if (mIfExist) {
                c.moveToFirst();
                boolean mIfPast= TextUtils.equals(c.getString(c
                        .getColumnIndex("next_alarm_time")), "-1");
                boolean mIfOff=TextUtils.equals(c.getString(c
                        .getColumnIndex("HasAlarm")), "0");
                item.setReminderOn(!(mIfPast || mIfOff));
            }else{
                item.setReminderOn(false);
            }
            if ( c != null) {
                c.close();
            }
        }
        return item;
	}

	/**
	 * Sets the flag that load() holds true from the start of its pass until after onSuccess is
	 * posted.
	 */
	private void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Written only by setLoading; it is true while load() is between its first and last steps.
     */
    private boolean loading = false;
}
