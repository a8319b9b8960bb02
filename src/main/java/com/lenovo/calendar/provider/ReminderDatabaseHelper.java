package com.lenovo.calendar.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * LeCalendarProvider's database: todos and their categories, reminders of every type, birthdays,
 * advertisements, the expanded alarm instances (CalendarReminders) and set alarms
 * (CalendarAlarms), snoozes, sync ids, themes, resident-notification ads and the instance window.
 */
public class ReminderDatabaseHelper extends SQLiteOpenHelper {
    static final String DATABASE_NAME = "lecalendar.db";
    static final int DATABASE_VERSION = 1;
    private static final String MODIFIED = ", local_last_modified_time INTEGER, net_last_modified_time INTEGER";
    private static final String DATA = ", data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT";
    private static final String THEME = "_id INTEGER PRIMARY KEY AUTOINCREMENT, theme_type INTEGER,"
            + " theme_color INTEGER, color_1 INTEGER, color_2 INTEGER, color_3 INTEGER, color_4 INTEGER";

    private static ReminderDatabaseHelper sInstance;
    private boolean mNeedsRefresh;

    public static synchronized ReminderDatabaseHelper getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new ReminderDatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    private final Context mContext;

    private ReminderDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE birthday (_id INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT, AlertTime INTEGER,"
                + " PhoneNum TEXT, RawContactId INTEGER, year INTEGER, month INTEGER, day INTEGER, photo BLOB,"
                + " birthday_reminders TEXT, IsLunar INTEGER DEFAULT 0, ignoreYear INTEGER DEFAULT 0,"
                + " HasAlarm INTEGER DEFAULT 1, note TEXT, sex INTEGER, next_alarm_time INTEGER,"
                + " is_deleted INTEGER DEFAULT 0, is_imported INTEGER DEFAULT 0, photo_uri TEXT,"
                + " is_system_headicon INTEGER DEFAULT 0, AlertType INTEGER DEFAULT 0,"
                + " is_leap_month INTEGER DEFAULT 1" + MODIFIED + DATA + ")");
        db.execSQL("CREATE TABLE Todo (_id INTEGER PRIMARY KEY AUTOINCREMENT, category TEXT, classification INTEGER,"
                + " completed INTEGER, created INTEGER, description TEXT, due INTEGER, flight_id TEXT,"
                + " from_location TEXT, geographic_position TEXT, has_alarm INTEGER DEFAULT 0, last_mod INTEGER,"
                + " location TEXT, org TEXT, percent_complete INTEGER, priority INTEGER, sms_id INTEGER,"
                + " status INTEGER, summary TEXT, to_location TEXT, trigger INTEGER, type INTEGER" + MODIFIED + ")");
        db.execSQL("CREATE TABLE Category (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_color INTEGER,"
                + " display_name TEXT" + MODIFIED + ")");
        db.execSQL("CREATE TABLE reminder (_id INTEGER PRIMARY KEY AUTOINCREMENT, Title TEXT, StartDate INTEGER,"
                + " DayOfMonth INTEGER, HasAlarm INTEGER DEFAULT 0, Description TEXT, OtherDescription TEXT,"
                + " card_reminders TEXT, type INTEGER, alarm_time INTEGER DEFAULT 0, alarm_type INTEGER DEFAULT 0,"
                + " SkipCount INTEGER DEFAULT 0, sms_id INTEGER DEFAULT -1, flight_id TEXT, from_location TEXT,"
                + " to_location TEXT, state INTEGER DEFAULT 0, org TEXT, next_alarm_time INTEGER,"
                + " alert_type INTEGER DEFAULT 0, tag TEXT" + MODIFIED + DATA + ")");
        db.execSQL("CREATE TABLE advertisement (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                + " alarm_time INTEGER, has_alarm INTEGER DEFAULT 0, pic_url TEXT, link_url TEXT,"
                + " julian_day INTEGER, extra TEXT" + DATA + ")");
        db.execSQL("CREATE TABLE CalendarReminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
                + " event_type INTEGER, alarm_time INTEGER)");
        db.execSQL("CREATE TABLE CalendarAlarms (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
                + " event_type INTEGER, is_snooze INTEGER DEFAULT 0, alarm_time INTEGER,"
                + " alarm_state INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE Snooze (_id INTEGER PRIMARY KEY AUTOINCREMENT, aid INTEGER, atype INTEGER,"
                + " atime INTEGER, atitle TEXT, snooze_reason INTEGER)");
        db.execSQL("CREATE TABLE sync (_id INTEGER PRIMARY KEY AUTOINCREMENT, cid TEXT, sid TEXT, username TEXT,"
                + " type INTEGER)");
        db.execSQL("CREATE TABLE color_theme (" + THEME + ")");
        db.execSQL("CREATE TABLE image_theme (" + THEME + ", hitcount INTEGER, hitnum INTEGER, link TEXT,"
                + " name TEXT, owner TEXT, rank INTEGER, size INTEGER, status INTEGER, theme_id INTEGER,"
                + " thumbnails TEXT, introduction TEXT, net_name TEXT, start_time INTEGER, end_time INTEGER,"
                + " is_adv INTEGER DEFAULT 0, flash_adv_json TEXT, weekview_adv_json TEXT)");
        db.execSQL("CREATE TABLE resident_notification_adv (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER,"
                + " image_url TEXT, name TEXT, link TEXT, start_time INTEGER, end_time INTEGER, weight INTEGER,"
                + " slot INTEGER, uuid TEXT" + DATA + ")");
        db.execSQL("CREATE TABLE InstanceWindow (_id INTEGER PRIMARY KEY, window_start INTEGER, window_end INTEGER)");
        mNeedsRefresh = true;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        mNeedsRefresh = true;
    }

    /**
     * Whether the alarm instances must be rebuilt because the database was just created or
     * upgraded; true once, for the caller that does the rebuild.
     */
    public synchronized boolean needsRefresh() {
        boolean needsRefresh = mNeedsRefresh;
        mNeedsRefresh = false;
        return needsRefresh;
    }

    public int getVersion() {
        return DATABASE_VERSION;
    }
}
