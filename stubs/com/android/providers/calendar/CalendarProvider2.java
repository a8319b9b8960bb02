package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.android.calendarcommon2.EventRecurrence;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Stand-in for the system calendar provider (authority com.android.calendar), which Robolectric
 * lacks; the start and the tests register it. It keeps calendars, events and reminders in an
 * in-memory SQLite database (with attendees), and serves instances/when/BEGIN/END and
 * instances/whenbyday/STARTDAY/ENDDAY by expanding the events in that range: single events and
 * RRULEs with FREQ, INTERVAL, COUNT, UNTIL, BYDAY, BYMONTHDAY and BYMONTH (as EventRecurrence parses
 * them; day by day, so a time of day repeats in local time), less the instances
 * that a cancelled exception (original_id, originalInstanceTime) removes.
 */
public class CalendarProvider2 extends ContentProvider {
    public static final String AUTHORITY = "com.android.calendar";
    private static final int CALENDARS = 1, CALENDARS_ID = 2, EVENTS = 3, EVENTS_ID = 4, REMINDERS = 5,
            REMINDERS_ID = 6, INSTANCES_WHEN = 7, INSTANCES_BY_DAY = 8, ATTENDEES = 9, ATTENDEES_ID = 10;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final String[] TABLES = {null, "Calendars", "Calendars", "Events", "Events", "Reminders", "Reminders",
            null, null, "Attendees", "Attendees"};
    private static final long DAY = 86400000L;

    static {
        MATCHER.addURI(AUTHORITY, "calendars", CALENDARS);
        MATCHER.addURI(AUTHORITY, "calendars/#", CALENDARS_ID);
        MATCHER.addURI(AUTHORITY, "events", EVENTS);
        MATCHER.addURI(AUTHORITY, "events/#", EVENTS_ID);
        MATCHER.addURI(AUTHORITY, "reminders", REMINDERS);
        MATCHER.addURI(AUTHORITY, "reminders/#", REMINDERS_ID);
        MATCHER.addURI(AUTHORITY, "instances/when/*/*", INSTANCES_WHEN);
        MATCHER.addURI(AUTHORITY, "instances/whenbyday/*/*", INSTANCES_BY_DAY);
        MATCHER.addURI(AUTHORITY, "attendees", ATTENDEES);
        MATCHER.addURI(AUTHORITY, "attendees/#", ATTENDEES_ID);
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                        + " account_type TEXT, name TEXT, calendar_displayName TEXT, calendar_color INTEGER,"
                        + " calendar_access_level INTEGER, sync_events INTEGER DEFAULT 1, visible INTEGER DEFAULT 1,"
                        + " ownerAccount TEXT)");
                db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER,"
                        + " title TEXT, eventLocation TEXT, description TEXT, dtstart INTEGER, dtend INTEGER,"
                        + " duration TEXT, allDay INTEGER DEFAULT 0, hasAlarm INTEGER DEFAULT 0, rrule TEXT,"
                        + " eventTimezone TEXT, organizer TEXT, selfAttendeeStatus INTEGER DEFAULT 0,"
                        + " deleted INTEGER DEFAULT 0, hasAttendeeData INTEGER, accessLevel INTEGER DEFAULT 0,"
                        + " availability INTEGER DEFAULT 0, eventStatus INTEGER, original_id TEXT,"
                        + " originalInstanceTime INTEGER)");
                db.execSQL("CREATE TABLE Attendees (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
                        + " attendeeName TEXT, attendeeEmail TEXT, attendeeStatus INTEGER, attendeeRelationship INTEGER,"
                        + " attendeeType INTEGER)");
                db.execSQL("CREATE TABLE Reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
                        + " minutes INTEGER, method INTEGER DEFAULT 1)");
                db.execSQL("CREATE TABLE Instances (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
                        + " begin INTEGER, end INTEGER, startDay INTEGER, endDay INTEGER, startMinute INTEGER,"
                        + " endMinute INTEGER, title TEXT, eventLocation TEXT, description TEXT, allDay INTEGER,"
                        + " hasAlarm INTEGER, rrule TEXT, eventTimezone TEXT, organizer TEXT,"
                        + " selfAttendeeStatus INTEGER, calendar_id INTEGER, calendar_color INTEGER,"
                        + " displayColor INTEGER, visible INTEGER, ownerAccount TEXT,"
                        + " canOrganizerRespond INTEGER DEFAULT 1)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * One Instances table serves every range, so a range is expanded and read (its cursor filled)
     * while no other thread's query can rebuild the table.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        if (match == INSTANCES_WHEN || match == INSTANCES_BY_DAY) {
            long begin = Long.parseLong(uri.getPathSegments().get(2));
            long end = Long.parseLong(uri.getPathSegments().get(3));
            if (match == INSTANCES_BY_DAY) {
                begin = millisOfJulianDay((int) begin);
                end = millisOfJulianDay((int) end + 1) - 1;
            }
            expandInstances(db, begin, end);
            Cursor c = db.query("Instances", projection, selection, selectionArgs, null, null, sortOrder);
            c.getCount();
            c.setNotificationUri(getContext().getContentResolver(), uri);
            return c;
        }
        Cursor c = db.query(table(match), projection, where(uri, match, selection), selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        if (match != CALENDARS && match != EVENTS && match != REMINDERS && match != ATTENDEES) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        long id = mHelper.getWritableDatabase().insert(table(match), null, values);
        if (match == REMINDERS && values.containsKey("event_id")) {
            ContentValues hasAlarm = new ContentValues();
            hasAlarm.put("hasAlarm", 1);
            mHelper.getWritableDatabase().update("Events", hasAlarm, "_id=?",
                    new String[]{values.getAsString("event_id")});
        }
        notifyChange();
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        int count = mHelper.getWritableDatabase().update(table(match), values, where(uri, match, selection), selectionArgs);
        notifyChange();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        int count = mHelper.getWritableDatabase().delete(table(match), where(uri, match, selection), selectionArgs);
        notifyChange();
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // The type of one event, which an events VIEW intent carries once started.
        return MATCHER.match(uri) == EVENTS_ID ? "vnd.android.cursor.item/event" : null;
    }

    private static String table(int match) {
        if (match < CALENDARS || match > ATTENDEES_ID || TABLES[match] == null) {
            throw new IllegalArgumentException("Unknown URL match " + match);
        }
        return TABLES[match];
    }

    private static String where(Uri uri, int match, String selection) {
        if (match != CALENDARS_ID && match != EVENTS_ID && match != REMINDERS_ID && match != ATTENDEES_ID) {
            return selection;
        }
        String idWhere = "_id=" + ContentUris.parseId(uri);
        return selection == null ? idWhere : idWhere + " AND (" + selection + ")";
    }

    /**
     * Notifies the authority, as the real provider does; a device hands that on to the observers of
     * every path below it, Robolectric only to those of the same path or above, so each path is named.
     */
    private void notifyChange() {
        getContext().getContentResolver().notifyChange(Uri.parse("content://" + AUTHORITY), null);
        for (String path : new String[] {"calendars", "events", "reminders", "instances", "attendees"}) {
            getContext().getContentResolver().notifyChange(Uri.parse("content://" + AUTHORITY + "/" + path), null);
        }
    }

    /** A repeating event's RFC 2445 length, such as P3600S, PT1H or P1D, in milliseconds (0 when none). */
    static long durationMillis(String duration) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("[+-]?P(?:(\\d+)W)?(?:(\\d+)D)?T?(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?").matcher(
                        duration == null ? "" : duration);
        if (!m.matches()) {
            return 0;
        }
        long[] unit = {DateUtils.WEEK_IN_MILLIS, DateUtils.DAY_IN_MILLIS, DateUtils.HOUR_IN_MILLIS,
                DateUtils.MINUTE_IN_MILLIS, DateUtils.SECOND_IN_MILLIS};
        long millis = 0;
        for (int i = 0; i < unit.length; i++) {
            millis += m.group(i + 1) == null ? 0 : Long.parseLong(m.group(i + 1)) * unit[i];
        }
        return millis;
    }

    /** Rebuilds the Instances table with every occurrence that overlaps [begin, end]. */
    private void expandInstances(SQLiteDatabase db, long begin, long end) {
        db.delete("Instances", null, null);
        java.util.Set<String> cancelled = new java.util.HashSet<String>();
        Cursor exceptions = db.rawQuery("SELECT original_id, originalInstanceTime FROM Events"
                + " WHERE original_id IS NOT NULL AND eventStatus = 2 AND deleted = 0", null);
        while (exceptions.moveToNext()) {
            cancelled.add(exceptions.getString(0) + "@" + exceptions.getLong(1));
        }
        exceptions.close();
        Cursor events = db.rawQuery("SELECT e._id, e.dtstart, e.dtend, e.rrule, e.title, e.eventLocation,"
                + " e.description, e.allDay, e.hasAlarm, e.eventTimezone, e.organizer, e.selfAttendeeStatus,"
                + " e.calendar_id, c.calendar_color, c.visible, c.ownerAccount, e.duration FROM Events e"
                + " LEFT JOIN Calendars c ON e.calendar_id = c._id WHERE e.deleted = 0"
                + " AND (e.original_id IS NULL OR IFNULL(e.eventStatus, 0) != 2)", null);
        try {
            while (events.moveToNext()) {
                long start = events.getLong(1);
                long duration = events.isNull(2) ? durationMillis(events.getString(16)) : events.getLong(2) - start;
                String rrule = events.getString(3);
                for (long occurrence : occurrences(start, rrule, begin - duration, end)) {
                    if (cancelled.contains(events.getLong(0) + "@" + occurrence)) {
                        continue;
                    }
                    ContentValues v = new ContentValues();
                    v.put("event_id", events.getLong(0));
                    v.put("begin", occurrence);
                    v.put("end", occurrence + duration);
                    v.put("startDay", julianDay(occurrence));
                    v.put("endDay", julianDay(occurrence + duration));
                    v.put("startMinute", minuteOfDay(occurrence));
                    v.put("endMinute", minuteOfDay(occurrence + duration));
                    v.put("rrule", rrule);
                    String[] text = {"title", "eventLocation", "description"};
                    for (int i = 0; i < text.length; i++) {
                        v.put(text[i], events.getString(4 + i));
                    }
                    v.put("allDay", events.getInt(7));
                    v.put("hasAlarm", events.getInt(8));
                    v.put("eventTimezone", events.getString(9));
                    v.put("organizer", events.getString(10));
                    v.put("selfAttendeeStatus", events.getInt(11));
                    v.put("calendar_id", events.getLong(12));
                    v.put("calendar_color", events.getInt(13));
                    v.put("displayColor", events.getInt(13));
                    v.put("visible", events.isNull(14) ? 1 : events.getInt(14));
                    v.put("ownerAccount", events.getString(15));
                    db.insert("Instances", null, v);
                }
            }
        } finally {
            events.close();
        }
    }

    private static java.util.List<Long> occurrences(long start, String rrule, long from, long to) {
        java.util.List<Long> result = new java.util.ArrayList<Long>();
        if (rrule == null || rrule.length() == 0) {
            if (start >= from && start <= to) {
                result.add(start);
            }
            return result;
        }
        EventRecurrence recurrence = new EventRecurrence();
        recurrence.parse(rrule);
        if (recurrence.freq < EventRecurrence.DAILY) {
            return result;
        }
        long until = Long.MAX_VALUE;
        if (recurrence.until != null) {
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                until = format.parse(recurrence.until).getTime();
            } catch (java.text.ParseException e) {
                until = Long.MAX_VALUE;
            }
        }
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(start);
        Calendar c = (Calendar) first.clone();
        for (int n = 0; c.getTimeInMillis() <= to && c.getTimeInMillis() <= until
                && (recurrence.count == 0 || n < recurrence.count); c.add(Calendar.DAY_OF_MONTH, 1)) {
            if (matches(recurrence, first, c)) {
                if (c.getTimeInMillis() >= from) {
                    result.add(c.getTimeInMillis());
                }
                n++;
            }
        }
        return result;
    }

    /**
     * Whether the day of c is one of the rule's, the rule starting at first: every INTERVAL-th day,
     * week (from WKST), month or year, limited by BYMONTH, BYMONTHDAY (from the end when negative) and
     * BYDAY (the n-th of the month, or of the year for YEARLY without BYMONTH); with none of BYDAY and
     * BYMONTHDAY, first's weekday (WEEKLY), day of month (MONTHLY) and month and day (YEARLY).
     */
    private static boolean matches(EventRecurrence r, Calendar first, Calendar c) {
        int days = julianDay(c.getTimeInMillis()) - julianDay(first.getTimeInMillis());
        int wkst = r.wkst == 0 ? 1 : Integer.numberOfTrailingZeros(r.wkst >> 16);
        int years = c.get(Calendar.YEAR) - first.get(Calendar.YEAR);
        int months = years * 12 + c.get(Calendar.MONTH) - first.get(Calendar.MONTH);
        int period = r.freq == EventRecurrence.DAILY ? days : r.freq == EventRecurrence.WEEKLY
                ? (days + (first.get(Calendar.DAY_OF_WEEK) - 1 - wkst + 7) % 7) / 7
                : r.freq == EventRecurrence.MONTHLY ? months : years;
        boolean plain = r.bydayCount == 0 && r.bymonthdayCount == 0;
        int dom = c.get(Calendar.DAY_OF_MONTH), dow = c.get(Calendar.DAY_OF_WEEK) - 1;
        if (period % Math.max(r.interval, 1) != 0
                || (r.bymonthCount > 0 ? !contains(r.bymonth, r.bymonthCount, c.get(Calendar.MONTH) + 1, 0)
                        : plain && r.freq == EventRecurrence.YEARLY && months % 12 != 0)
                || (r.bymonthdayCount > 0
                        ? !contains(r.bymonthday, r.bymonthdayCount, dom, dom - c.getActualMaximum(Calendar.DAY_OF_MONTH) - 1)
                        : plain && r.freq >= EventRecurrence.MONTHLY && dom != first.get(Calendar.DAY_OF_MONTH))) {
            return false;
        }
        if (r.bydayCount == 0) {
            return !plain || r.freq != EventRecurrence.WEEKLY || days % 7 == 0;
        }
        int field = r.freq == EventRecurrence.YEARLY && r.bymonthCount == 0 ? Calendar.DAY_OF_YEAR : Calendar.DAY_OF_MONTH;
        int index = c.get(field), last = c.getActualMaximum(field);
        for (int i = 0; i < r.bydayCount; i++) {
            int n = r.freq < EventRecurrence.MONTHLY ? 0 : r.bydayNum[i];
            if (r.byday[i] == EventRecurrence.SU << dow
                    && (n == 0 || n == (index - 1) / 7 + 1 || n == -((last - index) / 7 + 1))) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(int[] values, int count, int a, int b) {
        for (int i = 0; i < count; i++) {
            if (values[i] == a || values[i] == b) {
                return true;
            }
        }
        return false;
    }

    private static int julianDay(long millis) {
        long local = millis + TimeZone.getDefault().getOffset(millis);
        return (int) Math.floorDiv(local, DAY) + Time.EPOCH_JULIAN_DAY;
    }

    private static long millisOfJulianDay(int julianDay) {
        long utc = (julianDay - Time.EPOCH_JULIAN_DAY) * DAY;
        return utc - TimeZone.getDefault().getOffset(utc);
    }

    private static int minuteOfDay(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }
}
