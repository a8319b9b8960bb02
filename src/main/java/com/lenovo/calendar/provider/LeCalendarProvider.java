package com.lenovo.calendar.provider;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lenovo.calendar.analytical.events.CityEvent;
import com.lenovo.calendar.analytical.events.CreditCardEvent;
import com.lenovo.calendar.analytical.events.FlightEvent;
import com.lenovo.calendar.analytical.events.HealthCheckEvent;
import com.lenovo.calendar.analytical.events.TrainEvent;
import com.lenovo.calendar.main.PreferenceUtils;
import com.lenovo.calendar.provider.CalendarProviderContract.AdUris;
import com.lenovo.calendar.provider.CalendarProviderContract.AlarmUris;
import com.lenovo.calendar.provider.CalendarProviderContract.BirthdayUris;
import com.lenovo.calendar.provider.CalendarProviderContract.CategoryUris;
import com.lenovo.calendar.provider.CalendarProviderContract.CalendarUris;
import com.lenovo.calendar.provider.CalendarProviderContract.ImageThemeUris;
import com.lenovo.calendar.provider.CalendarProviderContract.ReminderUris;
import com.lenovo.calendar.provider.CalendarProviderContract.ResidentAdUris;
import com.lenovo.calendar.provider.CalendarProviderContract.SnoozeUris;
import com.lenovo.calendar.provider.CalendarProviderContract.SyncUris;
import com.lenovo.calendar.provider.CalendarProviderContract.ThemeUris;
import com.lenovo.calendar.provider.CalendarProviderContract.TodoUris;
import com.lenovo.calendar.util.Logger;
import com.lenovo.calendar.util.LunarCalendarUtil;
import com.lenovo.calendar.util.LunarDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * onCreate stores this instance in sInstance so package code can reach it through getInstance.
 * Writes and internal lookups use mDatabase, the helper's writable handle. query alone asks the
 * helper for a readable handle. The three mutating entry points (insert, update, delete) all
 * dispatch on the same URI_MATCHER codes, so a new path needs a code, a registration and a case in
 * each method that should accept it.
 */
public class LeCalendarProvider extends ContentProvider {

    /**
     * A Boolean constant fixed at true, so every block guarded by it, such as the broadcast log
     * and the per-alarm debug lines in the remember expansion, always runs.
     */
    private static final Boolean DEBUG = true;
    /**
     * Null until init runs, then the instance that most recently initialised; getInstance returns
     * it without any check.
     */
    private static LeCalendarProvider sInstance;

    /**
     * Used by the bulk delete and update paths to collect only the row ids that match a caller's
     * selection before handing each id to a per-row helper.
     */
    private static final String[] ID_PROJECTION = new String[] {
            "_id"
    };

    /**
     * Column 0 is the id and column 1 the reminder table's type column, so bulk update and the
     * full rebuild can turn each row's type into its alarm event_type through toReminderType
     * without a second lookup.
     */
    private static final String[] ID_TYPE_PROJECTION = new String[] {
            "_id", "type"
    };

    //just get the category from category table without other infor.
    private static final String[] DISPLAY_NAME_PROJECTION = new String[] {
            "display_name"
    };

    /**
     * refreshReminderInstances sends a resolver update to this URI; when it matches the
     * update_reminder_instance path registered below, update handles it as the full alarm rebuild.
     */
    private static final Uri UPDATE_REMINDER_INSTANCE_URI =
            Uri.withAppendedPath(CalendarProviderContract.CONTENT_URI, "update_reminder_instance");

    private static final String[] CATEGORY_NAME_PROJECTION = new String[] {
            "display_name"
    };

    /**
     * One placeholder bound to a row id; the by-id branches pass a fresh single-element array
     * holding String.valueOf(id).
     */
    private static final String ID_SELECTION = "_id=?";
    /**
     * The type placeholder comes first. Callers start with args = [id] and call
     * appendSelectionArg, which prepends, so for a birthday id 7 the args become ["0", "7"] and
     * bind event_type=0, event_id=7.
     */
    private static final String EVENT_TYPE_EVENT_ID_SELECTION = "event_type=? AND event_id=?";

    private static final String CALENDAR_ALARMS_WITH_EVENT_JOIN_TABLES_LIST =
            "CalendarAlarms AS ca LEFT OUTER JOIN Todo AS td ON (ca.event_id=td._id AND ca.event_type=1) LEFT OUTER JOIN reminder AS rm ON (ca.event_id=rm._id AND ca.event_type>20 AND ca.event_type<33) LEFT OUTER JOIN birthday AS bd ON (ca.event_id=bd._id AND ca.event_type=0) LEFT OUTER JOIN advertisement AS adv ON (ca.event_id=adv._id AND ca.event_type=2)";

    /**
     * Starts from NO_MATCH, so any URI not registered in the static block yields -1, which
     * checkUri and the default branches turn into exceptions. The int codes below are switch
     * labels only; they are distinct from the event_type values stored in alarm rows even where
     * the numbers coincide. Every code must stay unique or two paths would become
     * indistinguishable.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Reached only through update; it moves the instance window, empties both alarm tables and
     * regenerates every alarm row from the source tables.
     */
    private static final int UPDATE_REMINDER_INSTANCE = 26;
    
    /**
     * Handled only by update, where it calls scheduleAlarms(false) and returns 0 without a change
     * notification.
     */
    private static final int SCHEDULE_ALARMS = 11;
    /**
     * Like SCHEDULE_ALARMS but calls scheduleAlarms(true); update returns 0 for it as well.
     */
    private static final int SCHEDULE_ALARMS_REMOVE = 12;
    /**
     * Each table has a collection code and an _ID code. The _ID variants read the row id from the
     * last path segment with ContentUris.parseId, and their registrations use the # wildcard so
     * only numeric segments match.
     */
    private static final int BIRTHDAY = 1;
    private static final int BIRTHDAY_ID = 2;
    private static final int TODO = 3;
    private static final int TODO_ID = 4;
    private static final int CATEGORY = 5;
    private static final int CATEGORY_ID = 6;
    private static final int CALENDAR_ALARMS = 7;
    private static final int CALENDAR_ALARMS_ID = 8;
    private static final int CALENDAR_REMINDERS = 9;
    private static final int CALENDAR_REMINDERS_ID = 10;
    private static final int CALENDAR_ALARMS_WITH_EVENT = 13;
    /**
     * Every AKO_EVENT_* code addresses the single reminder table, and the query and delete paths
     * tell the kinds apart by its type column: card 0, reminder 1, note 2, flight 3, remember 4,
     * countdown 5, pasttime 6, plane ticket 7, credit card 8, train 9, health check 10, hotel 11.
     */
    private static final int AKO_EVENT_NOTE = 14;
    private static final int AKO_EVENT_NOTE_ID = 15;
    private static final int AKO_EVENT_REMINDER = 16;
    private static final int AKO_EVENT_REMINDER_ID = 17;
    private static final int AKO_EVENT_CARD = 18;
    private static final int AKO_EVENT_CARD_ID = 19;
    private static final int AKO_EVENT_FLIGHT = 20;
    private static final int AKO_EVENT_FLIGHT_ID = 21;
    /**
     * AKO_EVENT and AKO_EVENT_ID address the reminder table without a type filter, so they reach
     * rows of every kind.
     */
    private static final int AKO_EVENT = 22;
    private static final int AKO_EVENT_ID = 23;
    /**
     * Codes for the sync table, which has no alarm rows, so its deletes and updates go straight to
     * mDatabase without scheduling.
     */
    private static final int AKO_SYNC = 24;
    private static final int AKO_SYNC_ID = 25;
    private static final int ADVERTISEMENT = 48;
    private static final int ADVERTISEMENT_ID = 49;
    private static final int AKO_EVENT_PLANE_TICKET = 40;
    private static final int AKO_EVENT_PLANE_TICKET_ID = 41;
    private static final int AKO_EVENT_CREDIT_CARD = 42;
    private static final int AKO_EVENT_CREDIT_CARD_ID = 43;
    private static final int AKO_EVENT_TRAIN = 44;
    private static final int AKO_EVENT_TRAIN_ID = 45;
    private static final int AKO_EVENT_HEALTH_CHECK = 46;
    private static final int AKO_EVENT_HEALTH_CHECK_ID = 47;
    private static final int AKO_EVENT_HOTEL = 52;
    private static final int AKO_EVENT_HOTEL_ID = 53;
    private static final int AKO_EVENT_REMEMBER = 27;
    private static final int AKO_EVENT_REMEMBER_ID = 28;
    private static final int AKO_EVENT_COUNTDOWN = 29;
    private static final int AKO_EVENT_COUNTDOWN_ID = 30;
    private static final int AKO_EVENT_PASTTIME = 31;
    private static final int AKO_EVENT_PASTTIME_ID = 32;
    private static final int SNOOZE = 33;
    private static final int SNOOZE_ID = 34;
    /**
     * Only the query path handles this code; the numeric segment is a millisecond threshold rather
     * than a row id.
     */
    private static final int NEXT_ALARM_TIMES_FOR_EACH_REMINDER = 35;

    private static final int COLOR_THEME = 36;
    private static final int COLOR_THEME_ID = 37;

    private static final int IMAGE_THEME = 38;
    private static final int IMAGE_THEME_ID = 39;
    
    private static final int RESIDENT_NOTIFICATION_ADV = 50;
    private static final int RESIDENT_NOTIFICATION_ADV_ID = 51;

    // sync authority
    private static final int BIRTHDAY_SYNC = 201;
    /**
     * The sync authority reuses several app paths under separate codes. delete and query treat
     * them like the app codes, while insert and update leave them out of the modification-time
     * stamping, so rows written through the sync authority keep whatever timestamps their values
     * carry.
     */
    private static final int BIRTHDAY_SYNC_ID = 202;
    private static final int TODO_SYNC = 203;
    private static final int TODO_SYNC_ID = 204;
    private static final int CATEGORY_SYNC = 205;
    private static final int CATEGORY_SYNC_ID = 206;
    private static final int AKO_EVENT_SYNC = 222;
    private static final int AKO_EVENT_SYNC_ID = 223;
    private static final int AKO_SYNC_SYNC = 224;
    private static final int AKO_SYNC_SYNC_ID = 225;
    
    //smart lockscreen
    private static final int AKO_EVENT_PLANE_TICKET_SMART_ALERT = 301;
    /**
     * Codes for the smart lockscreen authority. Its query branches return only _id and data2 of
     * plane ticket and credit card rows; delete shares the plane ticket and credit card branches.
     */
    private static final int AKO_EVENT_PLANE_TICKET_SMART_ALERT_ID = 302;
    private static final int AKO_EVENT_CREDIT_CARD_SMART_ALERT = 303;
    private static final int AKO_EVENT_CREDIT_CARD_SMART_ALERT_ID = 304;
    
    /**
     * Identity maps handed to SQLiteQueryBuilder.setProjectionMap. A null projection selects every
     * column listed in the map, and requested names are resolved through it, so a column added to
     * a table must also be added here before query can return it.
     */
    private static final HashMap<String, String> BIRTHDAY_PROJECTION_MAP;
    
    private static final HashMap<String, String> TODO_PROJECTION_MAP;

    private static final HashMap<String, String> CATEGORY_PROJECTION_MAP;

    private static final HashMap<String, String> REMINDER_PROJECTION_MAP;

    private static final HashMap<String, String> CALENDAR_ALARMS_PROJECTION_MAP;

    private static final HashMap<String, String> CALENDAR_REMINDERS_PROJECTION_MAP;
    
    private static final HashMap<String, String> SNOOZE_PROJECTION_MAP;

    private static final HashMap<String, String> SYNC_PROJECTION_MAP;

    private static final HashMap<String, String> COLOR_THEME_PROJECTION_MAP;
    
    private static final HashMap<String, String> IMAGE_THEME_PROJECTION_MAP;

    private static final HashMap<String, String> ADVERTISEMENT_PROJECTION_MAP;
    
    /**
     * Holds only _id and data2, which limits what the smart lockscreen URIs can read from the
     * reminder table.
     */
    private static final HashMap<String, String> SMART_ALERT_PROJECTION_MAP;

    private static final HashMap<String, String> RESIDENT_ADV_PROJECTION_MAP;

    private ContentResolver mContentResolver;
    /**
     * Created in init before any reminder is expanded; every add-reminders helper reads its start,
     * and the repeating ones also read its end.
     */
    private InstanceWindowManager mInstanceWindowManager;
    /**
     * Reloaded from preferences on each stamped insert or update and subtracted from the local
     * clock to form net_last_modified_time.
     */
    private long mTimeOffset = 0;
	
    static {
        // Registrations for the app authority. The same authority string is passed to applyBatch
        // by the reminder helpers, so their batched alarm rows come back through this provider's
        // insert.
        URI_MATCHER.addURI("com.lenovo.app.calendar", "update_reminder_instance", UPDATE_REMINDER_INSTANCE);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "schedule_alarms", SCHEDULE_ALARMS);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "schedule_alarms_remove", SCHEDULE_ALARMS_REMOVE);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "todo", TODO);
        // The # wildcard matches only a numeric segment, so a non-numeric id gives NO_MATCH
        // instead of reaching ContentUris.parseId.
        URI_MATCHER.addURI("com.lenovo.app.calendar", "todo/#", TODO_ID);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "event", AKO_EVENT);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "event/#", AKO_EVENT_ID);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "event/reminder", AKO_EVENT_REMINDER);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "event/reminder/#", AKO_EVENT_REMINDER_ID);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "event/note", AKO_EVENT_NOTE);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "event/note/#", AKO_EVENT_NOTE_ID);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "event/card", AKO_EVENT_CARD);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "event/card/#", AKO_EVENT_CARD_ID);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "event/flight", AKO_EVENT_FLIGHT);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "event/flight/#", AKO_EVENT_FLIGHT_ID);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "event/remember", AKO_EVENT_REMEMBER);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "event/remember/#", AKO_EVENT_REMEMBER_ID);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "event/countdown", AKO_EVENT_COUNTDOWN);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "event/countdown/#", AKO_EVENT_COUNTDOWN_ID);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "event/pasttime", AKO_EVENT_PASTTIME);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "event/pasttime/#", AKO_EVENT_PASTTIME_ID);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "birthday", BIRTHDAY);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "birthday/#", BIRTHDAY_ID);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "advertisement", ADVERTISEMENT);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "advertisement/#", ADVERTISEMENT_ID);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "category", CATEGORY);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "category/#", CATEGORY_ID);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "calendar_reminders", CALENDAR_REMINDERS);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "calendar_reminders/#", CALENDAR_REMINDERS_ID);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "calendar_alarms", CALENDAR_ALARMS);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "calendar_alarms/#", CALENDAR_ALARMS_ID);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "calendar_alarms_with_event",
                CALENDAR_ALARMS_WITH_EVENT);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "sync", AKO_SYNC);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "sync/#", AKO_SYNC_ID);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "snooze", SNOOZE);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "snooze/#", SNOOZE_ID);
        // Only the # form is registered; the segment carries the time threshold used by the query
        // branch.
        URI_MATCHER.addURI("com.lenovo.app.calendar", "next_alarm_times_for_all_reminders/#",
                NEXT_ALARM_TIMES_FOR_EACH_REMINDER);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "color_theme", COLOR_THEME);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "color_theme/#", COLOR_THEME_ID);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "image_theme", IMAGE_THEME);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "image_theme/#", IMAGE_THEME_ID);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "rn_adv", RESIDENT_NOTIFICATION_ADV);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "rn_adv/#", RESIDENT_NOTIFICATION_ADV_ID);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "event/analytical/plane_ticket", AKO_EVENT_PLANE_TICKET);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "event/analytical/plane_ticket/#", AKO_EVENT_PLANE_TICKET_ID);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "event/analytical/credit_card", AKO_EVENT_CREDIT_CARD);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "event/analytical/credit_card/#", AKO_EVENT_CREDIT_CARD_ID);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "event/analytical/train", AKO_EVENT_TRAIN);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "event/analytical/train/#", AKO_EVENT_TRAIN_ID);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "event/analytical/health_check", AKO_EVENT_HEALTH_CHECK);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "event/analytical/health_check/#", AKO_EVENT_HEALTH_CHECK_ID);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "event/analytical/hotel", AKO_EVENT_HOTEL);
        URI_MATCHER.addURI("com.lenovo.app.calendar", "event/analytical/hotel/#", AKO_EVENT_HOTEL_ID);
        
        URI_MATCHER.addURI("com.lenovo.sync.calendar", "todo", TODO_SYNC);
        URI_MATCHER.addURI("com.lenovo.sync.calendar", "todo/#", TODO_SYNC_ID);
        URI_MATCHER.addURI("com.lenovo.sync.calendar", "event", AKO_EVENT_SYNC);
        URI_MATCHER.addURI("com.lenovo.sync.calendar", "event/#", AKO_EVENT_SYNC_ID);
        URI_MATCHER.addURI("com.lenovo.sync.calendar", "birthday", BIRTHDAY_SYNC);
        URI_MATCHER.addURI("com.lenovo.sync.calendar", "birthday/#", BIRTHDAY_SYNC_ID);
        URI_MATCHER.addURI("com.lenovo.sync.calendar", "category", CATEGORY_SYNC);
        URI_MATCHER.addURI("com.lenovo.sync.calendar", "category/#", CATEGORY_SYNC_ID);
        URI_MATCHER.addURI("com.lenovo.sync.calendar", "sync", AKO_SYNC_SYNC);
        URI_MATCHER.addURI("com.lenovo.sync.calendar", "sync/#", AKO_SYNC_SYNC_ID);

        //smart lockscreen
        URI_MATCHER.addURI("com.zui.app.calendar.smart_lockscreen_alert", "event/analytical/plane_ticket",
                AKO_EVENT_PLANE_TICKET_SMART_ALERT);
        URI_MATCHER.addURI("com.zui.app.calendar.smart_lockscreen_alert", "event/analytical/plane_ticket/#",
                AKO_EVENT_PLANE_TICKET_SMART_ALERT_ID);
        URI_MATCHER.addURI("com.zui.app.calendar.smart_lockscreen_alert", "event/analytical/credit_card",
                AKO_EVENT_CREDIT_CARD_SMART_ALERT);
        URI_MATCHER.addURI("com.zui.app.calendar.smart_lockscreen_alert", "event/analytical/credit_card/#",
                AKO_EVENT_CREDIT_CARD_SMART_ALERT_ID);

        // The maps below map every exposed column to itself; their key sets decide which columns
        // query can return for each table.
        BIRTHDAY_PROJECTION_MAP = new HashMap<String, String>();
        BIRTHDAY_PROJECTION_MAP.put("_id", "_id");
        BIRTHDAY_PROJECTION_MAP.put("Name", "Name");
        BIRTHDAY_PROJECTION_MAP.put("AlertTime", "AlertTime");
        BIRTHDAY_PROJECTION_MAP.put("PhoneNum", "PhoneNum");
        BIRTHDAY_PROJECTION_MAP.put("RawContactId", "RawContactId");
        BIRTHDAY_PROJECTION_MAP.put("year", "year");
        BIRTHDAY_PROJECTION_MAP.put("month", "month");
        BIRTHDAY_PROJECTION_MAP.put("day", "day");
        BIRTHDAY_PROJECTION_MAP.put("photo", "photo");
        BIRTHDAY_PROJECTION_MAP.put("birthday_reminders", "birthday_reminders");
        BIRTHDAY_PROJECTION_MAP.put("IsLunar", "IsLunar");
        BIRTHDAY_PROJECTION_MAP.put("ignoreYear", "ignoreYear");
        BIRTHDAY_PROJECTION_MAP.put("HasAlarm", "HasAlarm");
        BIRTHDAY_PROJECTION_MAP.put("note", "note");
        BIRTHDAY_PROJECTION_MAP.put("sex", "sex");
        BIRTHDAY_PROJECTION_MAP.put("next_alarm_time", "next_alarm_time");
        BIRTHDAY_PROJECTION_MAP.put("is_deleted", "is_deleted");
        BIRTHDAY_PROJECTION_MAP.put("is_imported", "is_imported");
        BIRTHDAY_PROJECTION_MAP.put("photo_uri", "photo_uri");
        BIRTHDAY_PROJECTION_MAP.put("is_system_headicon", "is_system_headicon");
        BIRTHDAY_PROJECTION_MAP.put("local_last_modified_time", "local_last_modified_time");
        BIRTHDAY_PROJECTION_MAP.put("net_last_modified_time", "net_last_modified_time");
        BIRTHDAY_PROJECTION_MAP.put("AlertType", "AlertType");
        BIRTHDAY_PROJECTION_MAP.put("is_leap_month", "is_leap_month");
        BIRTHDAY_PROJECTION_MAP.put("data1", "data1");
        BIRTHDAY_PROJECTION_MAP.put("data2", "data2");
        BIRTHDAY_PROJECTION_MAP.put("data3", "data3");
        BIRTHDAY_PROJECTION_MAP.put("data4", "data4");
        BIRTHDAY_PROJECTION_MAP.put("data5", "data5");

        TODO_PROJECTION_MAP = new HashMap<String, String>();
        TODO_PROJECTION_MAP.put("_id", "_id");
        TODO_PROJECTION_MAP.put("category", "category");
        TODO_PROJECTION_MAP.put("classification", "classification");
        TODO_PROJECTION_MAP.put("completed", "completed");
        TODO_PROJECTION_MAP.put("created", "created");
        TODO_PROJECTION_MAP.put("description", "description");
        TODO_PROJECTION_MAP.put("due", "due");
        TODO_PROJECTION_MAP.put("flight_id", "flight_id");
        TODO_PROJECTION_MAP.put("from_location", "from_location");
        TODO_PROJECTION_MAP.put("geographic_position", "geographic_position");
        TODO_PROJECTION_MAP.put("has_alarm", "has_alarm");
        TODO_PROJECTION_MAP.put("last_mod", "last_mod");
        TODO_PROJECTION_MAP.put("location", "location");
        TODO_PROJECTION_MAP.put("org", "org");
        TODO_PROJECTION_MAP.put("percent_complete", "percent_complete");
        TODO_PROJECTION_MAP.put("priority", "priority");
        TODO_PROJECTION_MAP.put("sms_id", "sms_id");
        TODO_PROJECTION_MAP.put("status", "status");
        TODO_PROJECTION_MAP.put("summary", "summary");
        TODO_PROJECTION_MAP.put("to_location", "to_location");
        TODO_PROJECTION_MAP.put("trigger", "trigger");
        TODO_PROJECTION_MAP.put("type", "type");
        TODO_PROJECTION_MAP.put("local_last_modified_time", "local_last_modified_time");
        TODO_PROJECTION_MAP.put("net_last_modified_time", "net_last_modified_time");

        CATEGORY_PROJECTION_MAP = new HashMap<String, String>();
        CATEGORY_PROJECTION_MAP.put("_id", "_id");
        CATEGORY_PROJECTION_MAP.put("display_color", "display_color");
        CATEGORY_PROJECTION_MAP.put("display_name", "display_name");
        CATEGORY_PROJECTION_MAP.put("local_last_modified_time", "local_last_modified_time");
        CATEGORY_PROJECTION_MAP.put("net_last_modified_time", "net_last_modified_time");
     
        REMINDER_PROJECTION_MAP = new HashMap<String, String>();
        REMINDER_PROJECTION_MAP.put("_id", "_id");
        REMINDER_PROJECTION_MAP.put("Title", "Title");
        REMINDER_PROJECTION_MAP.put("StartDate", "StartDate");
        REMINDER_PROJECTION_MAP.put("DayOfMonth", "DayOfMonth");
        REMINDER_PROJECTION_MAP.put("HasAlarm", "HasAlarm");
        REMINDER_PROJECTION_MAP.put("Description", "Description");
        REMINDER_PROJECTION_MAP.put("OtherDescription", "OtherDescription");
        REMINDER_PROJECTION_MAP.put("card_reminders", "card_reminders");
        REMINDER_PROJECTION_MAP.put("type", "type");
        REMINDER_PROJECTION_MAP.put("alarm_time", "alarm_time");
        REMINDER_PROJECTION_MAP.put("alarm_type", "alarm_type");
        REMINDER_PROJECTION_MAP.put("SkipCount", "SkipCount");
        REMINDER_PROJECTION_MAP.put("sms_id", "sms_id");
        REMINDER_PROJECTION_MAP.put("flight_id", "flight_id");
        REMINDER_PROJECTION_MAP.put("from_location", "from_location");
        REMINDER_PROJECTION_MAP.put("to_location", "to_location");
        REMINDER_PROJECTION_MAP.put("state", "state");
        REMINDER_PROJECTION_MAP.put("org", "org");
        REMINDER_PROJECTION_MAP.put("next_alarm_time", "next_alarm_time");
        REMINDER_PROJECTION_MAP.put("local_last_modified_time", "local_last_modified_time");
        REMINDER_PROJECTION_MAP.put("net_last_modified_time", "net_last_modified_time");
        REMINDER_PROJECTION_MAP.put("alert_type", "alert_type");
        REMINDER_PROJECTION_MAP.put("tag", "tag");
        REMINDER_PROJECTION_MAP.put("data1", "data1");
        REMINDER_PROJECTION_MAP.put("data2", "data2");
        REMINDER_PROJECTION_MAP.put("data3", "data3");
        REMINDER_PROJECTION_MAP.put("data4", "data4");
        REMINDER_PROJECTION_MAP.put("data5", "data5");
 
        CALENDAR_ALARMS_PROJECTION_MAP = new HashMap<String, String>();
        CALENDAR_ALARMS_PROJECTION_MAP.put("_id", "_id");
        CALENDAR_ALARMS_PROJECTION_MAP.put("event_id", "event_id");
        CALENDAR_ALARMS_PROJECTION_MAP.put("event_type", "event_type");
        CALENDAR_ALARMS_PROJECTION_MAP.put("is_snooze", "is_snooze");
        CALENDAR_ALARMS_PROJECTION_MAP.put("alarm_time", "alarm_time");
        CALENDAR_ALARMS_PROJECTION_MAP.put("alarm_state", "alarm_state");
        
        CALENDAR_REMINDERS_PROJECTION_MAP = new HashMap<String, String>();
        CALENDAR_REMINDERS_PROJECTION_MAP.put("_id", "_id");
        CALENDAR_REMINDERS_PROJECTION_MAP.put("event_id", "event_id");
        CALENDAR_REMINDERS_PROJECTION_MAP.put("event_type", "event_type");
        CALENDAR_REMINDERS_PROJECTION_MAP.put("alarm_time", "alarm_time");
     
        SNOOZE_PROJECTION_MAP = new HashMap<String, String>();
        SNOOZE_PROJECTION_MAP.put("_id", "_id");
        SNOOZE_PROJECTION_MAP.put("aid", "aid");
        SNOOZE_PROJECTION_MAP.put("atype", "atype");
        SNOOZE_PROJECTION_MAP.put("atime", "atime");
        SNOOZE_PROJECTION_MAP.put("atitle", "atitle");
        SNOOZE_PROJECTION_MAP.put("snooze_reason", "snooze_reason");
        
        SYNC_PROJECTION_MAP = new HashMap<String, String>();
        SYNC_PROJECTION_MAP.put("_id", "_id");
        SYNC_PROJECTION_MAP.put("cid", "cid");
        SYNC_PROJECTION_MAP.put("sid", "sid");
        SYNC_PROJECTION_MAP.put("username", "username");
        SYNC_PROJECTION_MAP.put("type", "type");

        COLOR_THEME_PROJECTION_MAP = new HashMap<String, String>();
        COLOR_THEME_PROJECTION_MAP.put("_id", "_id");
        COLOR_THEME_PROJECTION_MAP.put("theme_type", "theme_type");
        COLOR_THEME_PROJECTION_MAP.put("theme_color", "theme_color");
        COLOR_THEME_PROJECTION_MAP.put("color_1", "color_1");
        COLOR_THEME_PROJECTION_MAP.put("color_2", "color_2");
        COLOR_THEME_PROJECTION_MAP.put("color_3", "color_3");
        COLOR_THEME_PROJECTION_MAP.put("color_4", "color_4");

        IMAGE_THEME_PROJECTION_MAP = new HashMap<String, String>();
        IMAGE_THEME_PROJECTION_MAP.put("_id", "_id");
        IMAGE_THEME_PROJECTION_MAP.put("theme_type", "theme_type");
        IMAGE_THEME_PROJECTION_MAP.put("theme_color", "theme_color");
        IMAGE_THEME_PROJECTION_MAP.put("color_1", "color_1");
        IMAGE_THEME_PROJECTION_MAP.put("color_2", "color_2");
        IMAGE_THEME_PROJECTION_MAP.put("color_3", "color_3");
        IMAGE_THEME_PROJECTION_MAP.put("color_4", "color_4");
        //image_column
        IMAGE_THEME_PROJECTION_MAP.put("hitcount", "hitcount");
        IMAGE_THEME_PROJECTION_MAP.put("hitnum", "hitnum");
        IMAGE_THEME_PROJECTION_MAP.put("link", "link");
        IMAGE_THEME_PROJECTION_MAP.put("name", "name");
        IMAGE_THEME_PROJECTION_MAP.put("owner", "owner");
        IMAGE_THEME_PROJECTION_MAP.put("rank", "rank");
        IMAGE_THEME_PROJECTION_MAP.put("size", "size");
        IMAGE_THEME_PROJECTION_MAP.put("status", "status");
        IMAGE_THEME_PROJECTION_MAP.put("theme_id", "theme_id");
        IMAGE_THEME_PROJECTION_MAP.put("thumbnails", "thumbnails");
        IMAGE_THEME_PROJECTION_MAP.put("introduction", "introduction");
        IMAGE_THEME_PROJECTION_MAP.put("net_name", "net_name");
        IMAGE_THEME_PROJECTION_MAP.put("start_time", "start_time");
        IMAGE_THEME_PROJECTION_MAP.put("end_time", "end_time");
        IMAGE_THEME_PROJECTION_MAP.put("is_adv", "is_adv");
        IMAGE_THEME_PROJECTION_MAP.put("flash_adv_json", "flash_adv_json");
        IMAGE_THEME_PROJECTION_MAP.put("weekview_adv_json", "weekview_adv_json");
        
        ADVERTISEMENT_PROJECTION_MAP = new HashMap<String, String>();
        ADVERTISEMENT_PROJECTION_MAP.put("_id", "_id");
        ADVERTISEMENT_PROJECTION_MAP.put("title", "title");
        ADVERTISEMENT_PROJECTION_MAP.put("alarm_time", "alarm_time");
        ADVERTISEMENT_PROJECTION_MAP.put("has_alarm", "has_alarm");
        ADVERTISEMENT_PROJECTION_MAP.put("pic_url", "pic_url");
        ADVERTISEMENT_PROJECTION_MAP.put("link_url", "link_url");
        ADVERTISEMENT_PROJECTION_MAP.put("julian_day", "julian_day");
        ADVERTISEMENT_PROJECTION_MAP.put("extra", "extra");
        ADVERTISEMENT_PROJECTION_MAP.put("data1", "data1");
        ADVERTISEMENT_PROJECTION_MAP.put("data2", "data2");
        ADVERTISEMENT_PROJECTION_MAP.put("data3", "data3");
        ADVERTISEMENT_PROJECTION_MAP.put("data4", "data4");
        ADVERTISEMENT_PROJECTION_MAP.put("data5", "data5");

        // Smart lockscreen callers see only the row id and the data2 JSON blob of a reminder row.
        SMART_ALERT_PROJECTION_MAP = new HashMap<String, String>();
        SMART_ALERT_PROJECTION_MAP.put("_id", "_id");
        SMART_ALERT_PROJECTION_MAP.put("data2", "data2");
        
        RESIDENT_ADV_PROJECTION_MAP = new HashMap<String, String>();
        RESIDENT_ADV_PROJECTION_MAP.put("_id", "_id");
        RESIDENT_ADV_PROJECTION_MAP.put("type", "type");
        RESIDENT_ADV_PROJECTION_MAP.put("image_url", "image_url");
        RESIDENT_ADV_PROJECTION_MAP.put("name", "name");
        RESIDENT_ADV_PROJECTION_MAP.put("link", "link");
        RESIDENT_ADV_PROJECTION_MAP.put("start_time", "start_time");
        RESIDENT_ADV_PROJECTION_MAP.put("end_time", "end_time");
        RESIDENT_ADV_PROJECTION_MAP.put("weight", "weight");
        RESIDENT_ADV_PROJECTION_MAP.put("slot", "slot");
        RESIDENT_ADV_PROJECTION_MAP.put("uuid", "uuid");
        RESIDENT_ADV_PROJECTION_MAP.put("data1", "data1");
        RESIDENT_ADV_PROJECTION_MAP.put("data2", "data2");
        RESIDENT_ADV_PROJECTION_MAP.put("data3", "data3");
        RESIDENT_ADV_PROJECTION_MAP.put("data4", "data4");
        RESIDENT_ADV_PROJECTION_MAP.put("data5", "data5");
    }

    /**
     * Opened in init from the helper and replaced by upgradeDatabase; every delete, insert, update
     * and internal lookup in this class runs on this handle.
     */
    protected SQLiteDatabase mDatabase;    
    private ReminderDatabaseHelper mDbHelper;
    private Context mContext;
    /**
     * Built in init on the main looper; message 1 is the only message used, posted by
     * notifyReminderChanged and handled by sending the provider-changed broadcast.
     */
    private Handler mHandler;

    /**
     * Delegates to ReminderDatabaseHelper.getInstance, so init and upgradeDatabase obtain the
     * helper through the same factory.
     */
    private ReminderDatabaseHelper createDbHelper(Context context) {
       return ReminderDatabaseHelper.getInstance(context);
    }
    
    /**
     * A RuntimeException from init is logged and turned into a false return instead of propagating
     * out of onCreate.
     */
    @Override
    public boolean onCreate() {
    	Logger.warning("LeCalendarProvider", "yykkmm oncreate");
        boolean isr;
        try {
        	isr = init();
        } catch (RuntimeException e) {
            Logger.error("LeCalendarProvider", "yykkmm Cannot start provider", e);
            isr = false;
        }
        
        return isr;
    }

    /**
     * The order matters: the handler and database must exist before the scheduler starts, and the
     * window manager must exist before any expansion reads the window. Always returns true;
     * failures surface only as exceptions, which onCreate catches.
     */
    private boolean init() {
        // Published first, so getInstance returns this object even while the rest of init is still
        // running.
        sInstance = this;
        mContext = getContext();
        mContentResolver = mContext.getContentResolver();
        // Bound to the main looper, so the delayed message runs on the main thread whichever
        // thread made the change. Handling message 1 sends the broadcast and stops the
        // EmptyService that notifyReminderChanged started at the beginning of the burst.
        mHandler = new Handler(mContext.getMainLooper()) {       	
        	@Override
        	public void handleMessage(Message msg) {
        		Context context = mContext;
        		if (msg.what == 1) {
        			sendProviderChangedBroadcast();
                    context.stopService(new Intent(context, EmptyService.class));
        		}
        	}
        };

        // The writable handle is opened eagerly here, so the first delete, insert or update does
        // not pay the open cost.
        mDbHelper = createDbHelper(mContext);
        mDatabase = mDbHelper.getWritableDatabase();

        // The window manager must exist before any reminder is expanded. The window moves only with
        // a rebuild of the instances (below), so that the rows always fill it.
        mInstanceWindowManager = new InstanceWindowManager(mDbHelper); 
        
        // Time zone changes, wall-clock changes and recovery from low storage all only trigger
        // rescheduling in mTimeZoneReceiver; stored alarm times are not regenerated.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_DEVICE_STORAGE_OK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        mContext.registerReceiver(mTimeZoneReceiver, filter);

        //init scheduler first, then refresh instances(update scheduler if need).
        initScheduler();
        // A new database or a stale window leads to a full rebuild through update(), which moves the
        // window. That path calls the scheduler, which is why initScheduler has to come first.
        if (mDbHelper.needsRefresh() || isInstanceWindowStale()) {
           updateInstanceWindow();
           refreshReminderInstances();
        }
        
        return true;
    }
    
    /**
     * Reads the schema version from the current helper; upgradeDatabase compares the caller's
     * version with it.
     */
    private int getDbVersion() {
    	return mDbHelper.getVersion();
    }
    
    /**
     * Reopens the database only when v is lower than the helper's version; an equal or higher v
     * does nothing. Any exception during the reopen is printed and swallowed.
     */
    public void upgradeDatabase(int v) {
    	if (v < getDbVersion()) {
    	    try
    	    {
               // The old handle is closed before the new helper is obtained, so no caller keeps
               // writing through a closed connection once the new handle is assigned.
               mDbHelper = null;
               mDatabase.close();
               mDatabase = null;
	           mDbHelper = createDbHelper(mContext);
	           mDatabase = mDbHelper.getWritableDatabase();
    	    }
    	    catch(Exception e)
    	    {
    	        ThrowableExtension.printStackTrace(e);
    	    }
    	}
    }
    
    /**
     * Package-visible accessor for the instance stored by init; it returns null before any
     * provider has initialised.
     */
    protected static LeCalendarProvider getInstance() {
        return sInstance;
    }
    
    /**
     * getScheduler creates the scheduler if needed, and start runs before init's rebuild check,
     * because the rebuild's helpers call scheduleAlarms on it.
     */
    private void initScheduler() {
        mReminderScheduler = getScheduler();        
        mReminderScheduler.start();
    }
    
    /**
     * The window starts seven days back and spans 400 days. With now as day 0, start is day -7 and
     * end is day 393, which isInstanceWindowStale then reports stale from about day 193 on.
     */
    private void updateInstanceWindow() {
        long now = System.currentTimeMillis();
        long start = now - 7 * DateUtils.DAY_IN_MILLIS;
        long end = start + 400 * DateUtils.DAY_IN_MILLIS;
        mInstanceWindowManager.setWindow(start, end);
    }

    /**
     * Registered in init for the three actions added to its filter; each one only triggers
     * scheduleAlarms(false) on the existing alarm rows.
     */
    private final BroadcastReceiver mTimeZoneReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DEBUG) {
                Logger.debug("LeCalendarProvider", "onReceive() " + action);
            }

            // The time zone and storage actions and the time-change action run the same call; they
            // are separate branches but behave identically.
            if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                    || Intent.ACTION_DEVICE_STORAGE_OK.equals(action)) {
                mReminderScheduler.scheduleAlarms(false);
            } else if (Intent.ACTION_TIME_CHANGED.equals(action)) {
                mReminderScheduler.scheduleAlarms(false);
            }
        }
    };

    /**
     * Assigned by initScheduler and used without a null check by every write path, so no write may
     * reach this provider before init has run.
     */
    private ReminderScheduler mReminderScheduler;

    /**
     * Synchronized lazy creation, so concurrent first calls build only one ReminderScheduler;
     * later calls return the stored one.
     */
    synchronized ReminderScheduler getScheduler() {
        if (mReminderScheduler == null) {
            mReminderScheduler = new ReminderScheduler(mContext);            
        }
        return mReminderScheduler;
    }

    /**
     * Bulk cases for alarm-bearing tables query the matching ids, delete each through a helper
     * with notif true, then schedule and notify once. By-id cases pass false so the helper
     * schedules itself. Reminder kinds prefix a type literal to the caller's selection. Unknown
     * URIs throw, and every successful path ends with notifyChange on the request URI.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (DEBUG) {
            Logger.debug("LeCalendarProvider", "delete :" + uri);
        }

        int match = URI_MATCHER.match(uri);
        int count = 0;

        switch (match) {
        // The birthday helper is called with notif true, so it skips its own scheduling;
        // scheduleAlarms and notifyReminderChanged then run once after the loop, and the cursor is
        // closed even if a helper throws.
        case BIRTHDAY:
        case BIRTHDAY_SYNC: {
            Cursor c = mDatabase.query("birthday", ID_PROJECTION, selection, selectionArgs, null, null, null);
            try {
                while (c.moveToNext()) {
                    long id = c.getLong(0);
                    count += deleteBirthday(id, true);
                }
                mReminderScheduler.scheduleAlarms(false);
                notifyReminderChanged();
            } finally {
                c.close();
            }
            break;
        }
        // The helper is called with notif false, so it schedules and notifies itself. It returns 1
        // even when no row had that id.
        case BIRTHDAY_ID:
        case BIRTHDAY_SYNC_ID: {
            long id = ContentUris.parseId(uri);
            count = deleteBirthday(id, false);
            break;
        }
        case TODO:
        case TODO_SYNC: {
            Cursor c = mDatabase.query("Todo", ID_PROJECTION, selection, selectionArgs, null, null, null);
            try {
                while (c.moveToNext()) {
                    long id = c.getLong(0);
                    count += deleteTodo(id, true);
                }
                mReminderScheduler.scheduleAlarms(false);
                notifyReminderChanged();
            } finally {
                c.close();
            }
            break;
        }
        case TODO_ID:
        case TODO_SYNC_ID: {
            long id = ContentUris.parseId(uri);
            count = deleteTodo(id, false);
            break;
        }
        case CATEGORY:
        case CATEGORY_SYNC: {
            Cursor c = mDatabase.query("Category", ID_PROJECTION, selection, selectionArgs, null, null, null);
            try {
                while (c.moveToNext()) {
                    long id = c.getLong(0);
                    count += deleteCategory(id, true);
                }
            } finally {
                c.close();
            }
            break;
        }
        case CATEGORY_ID:
        case CATEGORY_SYNC_ID: {
            long id = ContentUris.parseId(uri);
            count = deleteCategory(id, false);
            break;
        }
        // Deletes alarm rows directly with the caller's selection; nothing is rescheduled and the
        // source rows are untouched.
        case CALENDAR_ALARMS:
            count = mDatabase.delete("CalendarAlarms", selection, selectionArgs);
            break;
        case CALENDAR_ALARMS_ID: {
            long id = ContentUris.parseId(uri);
            count = mDatabase.delete("CalendarAlarms", ID_SELECTION, new String[] { String.valueOf(id) });
            break;
        }
        // CalendarReminders rows can only be removed as a side effect of deleting or updating
        // their source rows, so both codes throw.
        case CALENDAR_REMINDERS:
        case CALENDAR_REMINDERS_ID:
            throw new IllegalArgumentException("Can not delete reminder by content resolver!!!");

        // Notes are reminder rows with type 2. The prefix is a literal with no placeholder, so the
        // caller's selectionArgs still bind only to the caller's own placeholders; for example a
        // selection StartDate<? becomes type=2 AND StartDate<?.
        case AKO_EVENT_NOTE: {
            String where = "type=2";
            if (!TextUtils.isEmpty(selection)) {
                where = where + " AND " + selection;
            }
            Cursor c = mDatabase.query("reminder", ID_PROJECTION, where, selectionArgs, null, null, null);
            try {
                while (c.moveToNext()) {
                    long id = c.getLong(0);
                    // 24 is the alarm event_type that toReminderType gives for reminder type 2.
                    count += deleteReminder(id, true, 24);
                }
                mReminderScheduler.scheduleAlarms(false);
                notifyReminderChanged();
            } finally {
                c.close();
            }
            break;
        }
        case AKO_EVENT_NOTE_ID: {
            long id = ContentUris.parseId(uri);
            count = deleteReminder(id, false, 24);
            break;
        }
        case AKO_EVENT_REMINDER: {
            String where = "type=1";
            if (!TextUtils.isEmpty(selection)) {
                where = where + " AND " + selection;
            }
            Cursor c = mDatabase.query("reminder", ID_PROJECTION, where, selectionArgs, null, null, null);
            try {
                while (c.moveToNext()) {
                    long id = c.getLong(0);
                    count += deleteReminder(id, true, 21);
                }
                mReminderScheduler.scheduleAlarms(false);
                notifyReminderChanged();
            } finally {
                c.close();
            }
            break;
        }
        case AKO_EVENT_REMINDER_ID: {
            long id = ContentUris.parseId(uri);
            count = deleteReminder(id, false, 21);
            break;
        }
        case AKO_EVENT_CARD: {
            String where = "type=0";
            if (!TextUtils.isEmpty(selection)) {
                where = where + " AND " + selection;
            }
            Cursor c = mDatabase.query("reminder", ID_PROJECTION, where, selectionArgs, null, null, null);
            try {
                while (c.moveToNext()) {
                    long id = c.getLong(0);
                    count += deleteReminder(id, true, 22);
                }
                mReminderScheduler.scheduleAlarms(false);
                notifyReminderChanged();
            } finally {
                c.close();
            }
            break;
        }
        case AKO_EVENT_CARD_ID: {
            long id = ContentUris.parseId(uri);
            count = deleteReminder(id, false, 22);
            break;
        }
        case AKO_EVENT_FLIGHT: {
            String where = "type=3";
            if (!TextUtils.isEmpty(selection)) {
                where = where + " AND " + selection;
            }
            Cursor c = mDatabase.query("reminder", ID_PROJECTION, where, selectionArgs, null, null, null);
            try {
                while (c.moveToNext()) {
                    long id = c.getLong(0);
                    count += deleteReminder(id, true, 23);
                }
                mReminderScheduler.scheduleAlarms(false);
                notifyReminderChanged();
            } finally {
                c.close();
            }
            break;
        }
        case AKO_EVENT_FLIGHT_ID: {
            long id = ContentUris.parseId(uri);
            count = deleteReminder(id, false, 23);
            break;
        }
        // No type prefix is added, so the caller's selection runs over the whole reminder table;
        // -1 is passed because these rows may be of any type.
        case AKO_EVENT:
        case AKO_EVENT_SYNC: {
            Cursor c = mDatabase.query("reminder", ID_PROJECTION, selection, selectionArgs, null, null, null);
            try {
                while (c.moveToNext()) {
                    long id = c.getLong(0);
                    count += deleteReminder(id, true, -1);
                }
                mReminderScheduler.scheduleAlarms(false);
                notifyReminderChanged();
            } finally {
                c.close();
            }
            break;
        }
        case AKO_EVENT_ID:
        case AKO_EVENT_SYNC_ID: {
            long id = ContentUris.parseId(uri);
            count = deleteReminder(id, false, -1);
            break;
        }
        // The sync table has no alarm rows, so these deletes need no scheduling.
        case AKO_SYNC:
        case AKO_SYNC_SYNC:
            count = mDatabase.delete("sync", selection, selectionArgs);
            break;
        case AKO_SYNC_ID:
        case AKO_SYNC_SYNC_ID: {
            long id = ContentUris.parseId(uri);
            // The id comes from ContentUris.parseId as a long, so the literal is always numeric;
            // any caller selection is ANDed after it and the caller's args bind only to that part.
            String whereStr = "_id=" + id;
            if (!TextUtils.isEmpty(selection)) {
                whereStr = whereStr + " AND " + selection;
            }
            count = mDatabase.delete("sync", whereStr, selectionArgs);
            break;
        }
        case AKO_EVENT_REMEMBER: {
            String where = "type=4";
            if (!TextUtils.isEmpty(selection)) {
                where = where + " AND " + selection;
            }
            Cursor c = mDatabase.query("reminder", ID_PROJECTION, where, selectionArgs, null, null, null);
            try {
                while (c.moveToNext()) {
                    long id = c.getLong(0);
                    count += deleteReminder(id, true, 25);
                }
                mReminderScheduler.scheduleAlarms(false);
                notifyReminderChanged();
            } finally {
                c.close();
            }
            break;
        }
        case AKO_EVENT_REMEMBER_ID: {
            long id = ContentUris.parseId(uri);
            count = deleteReminder(id, false, 25);
            break;
        }
        case AKO_EVENT_COUNTDOWN: {
            String where = "type=5";
            if (!TextUtils.isEmpty(selection)) {
                where = where + " AND " + selection;
            }
            Cursor c = mDatabase.query("reminder", ID_PROJECTION, where, selectionArgs, null, null, null);
            try {
                while (c.moveToNext()) {
                    long id = c.getLong(0);
                    count += deleteReminder(id, true, 26);
                }
                mReminderScheduler.scheduleAlarms(false);
                notifyReminderChanged();
            } finally {
                c.close();
            }
            break;
        }
        case AKO_EVENT_COUNTDOWN_ID: {
            long id = ContentUris.parseId(uri);
            count = deleteReminder(id, false, 26);
            break;
        }
        case AKO_EVENT_PASTTIME: {
            String where = "type=6";
            if (!TextUtils.isEmpty(selection)) {
                where = where + " AND " + selection;
            }
            Cursor c = mDatabase.query("reminder", ID_PROJECTION, where, selectionArgs, null, null, null);
            try {
                while (c.moveToNext()) {
                    long id = c.getLong(0);
                    count += deleteReminder(id, true, 27);
                }
                mReminderScheduler.scheduleAlarms(false);
                notifyReminderChanged();
            } finally {
                c.close();
            }
            break;
        }
        case AKO_EVENT_PASTTIME_ID: {
            long id = ContentUris.parseId(uri);
            count = deleteReminder(id, false, 27);
            break;
        }
        // Snooze rows are deleted directly and nothing is rescheduled.
        case SNOOZE:
            count = mDatabase.delete("Snooze", selection, selectionArgs);
            break;
        case SNOOZE_ID: {
            long id = ContentUris.parseId(uri);
            count = mDatabase.delete("Snooze", ID_SELECTION, new String[] { String.valueOf(id) });
            break;
        }
        case COLOR_THEME:
            count = mDatabase.delete("color_theme", selection, selectionArgs);
            break;
        case COLOR_THEME_ID: {
            long id = ContentUris.parseId(uri);
            count = mDatabase.delete("color_theme", ID_SELECTION, new String[] { String.valueOf(id) });
            break;
        }
        case IMAGE_THEME:
            count = mDatabase.delete("image_theme", selection, selectionArgs);
            break;
        case IMAGE_THEME_ID: {
            long id = ContentUris.parseId(uri);
            count = mDatabase.delete("image_theme", ID_SELECTION, new String[] { String.valueOf(id) });
            break;
        }
        // The app and smart lockscreen plane ticket URIs share this branch: rows of type 7 with
        // alarm event_type 28.
        case AKO_EVENT_PLANE_TICKET:
        case AKO_EVENT_PLANE_TICKET_SMART_ALERT: {
            String where = "type=7";
            if (!TextUtils.isEmpty(selection)) {
                where = where + " AND " + selection;
            }
            Cursor c = mDatabase.query("reminder", ID_PROJECTION, where, selectionArgs, null, null, null);
            try {
                while (c.moveToNext()) {
                    long id = c.getLong(0);
                    count += deleteReminder(id, true, 28);
                }
                mReminderScheduler.scheduleAlarms(false);
                notifyReminderChanged();
            } finally {
                c.close();
            }
            break;
        }
        case AKO_EVENT_PLANE_TICKET_ID:
        case AKO_EVENT_PLANE_TICKET_SMART_ALERT_ID: {
            long id = ContentUris.parseId(uri);
            count = deleteReminder(id, false, 28);
            break;
        }
        // The app and smart lockscreen credit card URIs share this branch: rows of type 8 with
        // alarm event_type 29.
        case AKO_EVENT_CREDIT_CARD:
        case AKO_EVENT_CREDIT_CARD_SMART_ALERT: {
            String where = "type=8";
            if (!TextUtils.isEmpty(selection)) {
                where = where + " AND " + selection;
            }
            Cursor c = mDatabase.query("reminder", ID_PROJECTION, where, selectionArgs, null, null, null);
            try {
                while (c.moveToNext()) {
                    long id = c.getLong(0);
                    count += deleteReminder(id, true, 29);
                }
                mReminderScheduler.scheduleAlarms(false);
                notifyReminderChanged();
            } finally {
                c.close();
            }
            break;
        }
        case AKO_EVENT_CREDIT_CARD_ID:
        case AKO_EVENT_CREDIT_CARD_SMART_ALERT_ID: {
            long id = ContentUris.parseId(uri);
            count = deleteReminder(id, false, 29);
            break;
        }
        case AKO_EVENT_TRAIN: {
            String where = "type=9";
            if (!TextUtils.isEmpty(selection)) {
                where = where + " AND " + selection;
            }
            Cursor c = mDatabase.query("reminder", ID_PROJECTION, where, selectionArgs, null, null, null);
            try {
                while (c.moveToNext()) {
                    long id = c.getLong(0);
                    count += deleteReminder(id, true, 30);
                }
                mReminderScheduler.scheduleAlarms(false);
                notifyReminderChanged();
            } finally {
                c.close();
            }
            break;
        }
        case AKO_EVENT_TRAIN_ID: {
            long id = ContentUris.parseId(uri);
            count = deleteReminder(id, false, 30);
            break;
        }
        case AKO_EVENT_HEALTH_CHECK: {
            String where = "type=10";
            if (!TextUtils.isEmpty(selection)) {
                where = where + " AND " + selection;
            }
            Cursor c = mDatabase.query("reminder", ID_PROJECTION, where, selectionArgs, null, null, null);
            try {
                while (c.moveToNext()) {
                    long id = c.getLong(0);
                    count += deleteReminder(id, true, 31);
                }
                mReminderScheduler.scheduleAlarms(false);
                notifyReminderChanged();
            } finally {
                c.close();
            }
            break;
        }
        case AKO_EVENT_HEALTH_CHECK_ID: {
            long id = ContentUris.parseId(uri);
            count = deleteReminder(id, false, 31);
            break;
        }
        case ADVERTISEMENT: {
            Cursor c = mDatabase.query("advertisement", ID_PROJECTION, selection, selectionArgs, null, null, null);
            try {
                while (c.moveToNext()) {
                    long id = c.getLong(0);
                    count += deleteAdvertisement(id, true);
                }
                mReminderScheduler.scheduleAlarms(false);
                notifyReminderChanged();
            } finally {
                c.close();
            }
            break;
        }
        case ADVERTISEMENT_ID: {
            long id = ContentUris.parseId(uri);
            count = deleteAdvertisement(id, false);
            break;
        }
        // Resident notification ads have no alarm rows, so their deletes go straight to the table.
        case RESIDENT_NOTIFICATION_ADV:
            count = mDatabase.delete("resident_notification_adv", selection, selectionArgs);
            break;
        case RESIDENT_NOTIFICATION_ADV_ID: {
            long id = ContentUris.parseId(uri);
            count = mDatabase.delete("resident_notification_adv", ID_SELECTION, new String[] { String.valueOf(id) });
            break;
        }
        case AKO_EVENT_HOTEL: {
            String where = "type=11";
            if (!TextUtils.isEmpty(selection)) {
                where = where + " AND " + selection;
            }
            Cursor c = mDatabase.query("reminder", ID_PROJECTION, where, selectionArgs, null, null, null);
            try {
                while (c.moveToNext()) {
                    long id = c.getLong(0);
                    count += deleteReminder(id, true, 32);
                }
                mReminderScheduler.scheduleAlarms(false);
                notifyReminderChanged();
            } finally {
                c.close();
            }
            break;
        }
        case AKO_EVENT_HOTEL_ID: {
            long id = ContentUris.parseId(uri);
            count = deleteReminder(id, false, 32);
            break;
        }
        // Any code without a case here, including the update-only and query-only codes, ends in
        // IllegalArgumentException.
        default:
            throw new IllegalArgumentException("Unknown uri:" + uri);
        }

        // Observers of the exact request URI are notified; the coalesced broadcast from
        // notifyReminderChanged is a separate, app-wide signal.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    private int deleteTodo(long id, boolean notif) {
        int res = 1;        
        String[] args = new String[] { String.valueOf(id) };
        mDatabase.delete("Todo", ID_SELECTION, args);
        
        // Turns [id] into ["1", id], matching the type-first order of
        // EVENT_TYPE_EVENT_ID_SELECTION.
        args = appendSelectionArg(args, String.valueOf(1));

        mDatabase.delete("CalendarAlarms", EVENT_TYPE_EVENT_ID_SELECTION, args);
        mDatabase.delete("CalendarReminders", EVENT_TYPE_EVENT_ID_SELECTION, args);
        if (!notif) {
            mReminderScheduler.scheduleAlarms(false);
            notifyReminderChanged();
        }

        return res;        
    }

    /**
     * The alarm cleanup matches any event_type from 21 to 32 for this id, so every alarm of a
     * reminder row is removed whatever kind the row was. Returns 1 whether or not the row existed.
     */
    private int deleteReminder(long id, boolean notif, int type) {
        int res = 1;
        String[] args = new String[] { String.valueOf(id) };
        mDatabase.delete("reminder", ID_SELECTION, args);

        // all event reminder types lie between 21 and 32
        mDatabase.delete("CalendarAlarms", "event_type>20 AND event_type<33 AND event_id=?", args);
        mDatabase.delete("CalendarReminders", "event_type>20 AND event_type<33 AND event_id=?", args);
        if (!notif) {
            mReminderScheduler.scheduleAlarms(false);
            notifyReminderChanged();
        }
        return res;        
    }    

    /**
     * Birthday alarms use event_type 0; the args become ["0", id] for the two alarm-table deletes.
     */
    private int deleteBirthday(long id, boolean notif) {
        int res = 1;
        String[] args = new String[] { String.valueOf(id) };
        mDatabase.delete("birthday", ID_SELECTION, args);
        
        args = appendSelectionArg(args, String.valueOf(0));

        mDatabase.delete("CalendarAlarms", EVENT_TYPE_EVENT_ID_SELECTION, args);
        mDatabase.delete("CalendarReminders", EVENT_TYPE_EVENT_ID_SELECTION, args);
        if (!notif) {
            mReminderScheduler.scheduleAlarms(false);
            notifyReminderChanged();
        }
        return res;        
    }    

    /**
     * Advertisement alarms use event_type 2; apart from the table and type this mirrors
     * deleteBirthday.
     */
    private int deleteAdvertisement(long id, boolean notif) {
        int res = 1;
        String[] args = new String[] { String.valueOf(id) };
        mDatabase.delete("advertisement", ID_SELECTION, args);
        
        args = appendSelectionArg(args, String.valueOf(2));

        mDatabase.delete("CalendarAlarms", EVENT_TYPE_EVENT_ID_SELECTION, args);
        mDatabase.delete("CalendarReminders", EVENT_TYPE_EVENT_ID_SELECTION, args);
        if (!notif) {
            mReminderScheduler.scheduleAlarms(false);
            notifyReminderChanged();
        }
        return res;        
    }    

    private int deleteCategory(long id, boolean notif) {
        int res = 0;
        String[] args = new String[] { String.valueOf(id) };
        Cursor c = mDatabase.query("Category",
        		                    CATEGORY_NAME_PROJECTION, 
        		                    ID_SELECTION,
        		                    args, null, null, null);
        try {
            if (c.moveToNext()) {
        	   res = 1;
        	   String category = c.getString(0); 
               mDatabase.delete("Category", ID_SELECTION, args);
               String[] args1 = new String[] { category };
               mContentResolver.delete(TodoUris.CONTENT_URI, "category=?", args1);
            }
        } finally {
            c.close();
        }

        return res;        
    }    

    /**
     * Used by insert to reject unregistered URIs with IllegalArgumentException before any values
     * are modified.
     */
    private void checkUri(Uri uri) {
        int ret = URI_MATCHER.match(uri);
        if (ret == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown uri" + uri);
        }
    }

    /**
     * Stamps modification times on the app's editable kinds, redirects sync-authority event
     * inserts to the kind named by their type value, inserts or merges the row, and expands its
     * alarms. The returned URI is the request URI with the id appended; for merged analytical
     * events that id belongs to the existing row.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {    	
        Uri result = null;
        long id = -1;
        long sysTime = System.currentTimeMillis();
        int type = URI_MATCHER.match(uri);
        boolean isSync = false;
        // Registered but unsupported codes, such as BIRTHDAY_ID, pass this check and fail later in
        // the default branch with SQLException.
        checkUri(uri);

        //Add modify time    	
        switch (type) {
        // Only app-authority kinds are stamped here; the sync codes and the tables without
        // modification columns are left as they are.
        case BIRTHDAY:
        case TODO:
        case CATEGORY:
        case AKO_EVENT_NOTE:
        case AKO_EVENT_REMINDER:
        case AKO_EVENT_CARD:
        case AKO_EVENT_FLIGHT:
        case AKO_EVENT_REMEMBER:
        case AKO_EVENT_COUNTDOWN:
        case AKO_EVENT_PASTTIME:
        case AKO_EVENT_PLANE_TICKET:
        case AKO_EVENT_CREDIT_CARD:
        case AKO_EVENT_TRAIN:
        case AKO_EVENT_HEALTH_CHECK:
        case AKO_EVENT_HOTEL:
        case AKO_EVENT_PLANE_TICKET_SMART_ALERT:
        case AKO_EVENT_CREDIT_CARD_SMART_ALERT:
            // net_last_modified_time is the local time minus the stored offset. With sysTime
            // 100000 and an offset of 2500 it becomes 97500, while local_last_modified_time stays
            // 100000. These puts overwrite any caller-supplied values.
            mTimeOffset = PreferenceUtils.getLong(getContext(), "time_offset_of_net", 0L);
            values.put("net_last_modified_time", sysTime - mTimeOffset);
            values.put("local_last_modified_time", sysTime);
            break;
        default:
            break;
        }

        // A sync-authority event insert is rerouted to the app code for its type column so it
        // reaches that kind's insert and alarm logic, while isSync later skips JSON validation.
        if (type == AKO_EVENT_SYNC) {
        	isSync = true;
        	if (values.containsKey("type")) {
        	    switch (values.getAsInteger("type")) {
                case 0:
                    type = AKO_EVENT_CARD;
                    break;
        	    case 1:
                    type = AKO_EVENT_REMINDER;
                    break;
        	    case 3:
                    type = AKO_EVENT_FLIGHT;
                    break;
        	    case 4:
                    type = AKO_EVENT_REMEMBER;
                    break;
        	    case 5:
                    type = AKO_EVENT_COUNTDOWN;
                    break;
        	    case 6:
                    type = AKO_EVENT_PASTTIME;
                    break;
                case 7:
                    type = AKO_EVENT_PLANE_TICKET;
                    break;
                case 8:
                    type = AKO_EVENT_CREDIT_CARD;
                    break;
                case 9:
                    type = AKO_EVENT_TRAIN;
                    break;
                case 10:
                    type = AKO_EVENT_HEALTH_CHECK;
                    break;
                case 11:
                    type = AKO_EVENT_HOTEL;
                    break;
                // Type values without a case here, including 2, leave type as AKO_EVENT_SYNC,
                // which has no insert branch and ends in the default SQLException.
                default:
                    break;
                }
        	}
        }

        switch (type) {                        
        // The birthday is inserted first, because addRemindersForBirthday reads the stored row
        // back by its new id.
        case BIRTHDAY:        	
        case BIRTHDAY_SYNC:
            id = mDatabase.insert("birthday", null, values);
            result = ContentUris.withAppendedId(BirthdayUris.CONTENT_URI, id);
            addRemindersForBirthday(id);
            break;
        case TODO:            
        case TODO_SYNC:
            if (values.containsKey("category")) {
                if (!hasCategory(values.getAsString("category"))) {
                    ContentValues cv = new ContentValues();
                    cv.put("display_name", values.getAsString("category"));
                    mContentResolver.insert(CategoryUris.CONTENT_URI, cv);
                }
            } else {
                values.put("category", CategoryUris.DEFAULT_CATEGORY);
            }
            // created and last_mod are set to the same local time and overwrite any values the
            // caller supplied.
            values.put("created", sysTime);
            values.put("last_mod", sysTime);
            
            id = mDatabase.insert("Todo", null, values);    
            result = ContentUris.withAppendedId(TodoUris.CONTENT_URI, id);
            addTodoAlarm(id, values);
            break;
        case CATEGORY:
        case CATEGORY_SYNC:
            // A duplicate display name returns null without inserting or notifying. Without a
            // display name the insert goes ahead, and the nullColumnHack lets an empty values set
            // still produce a row.
            if (values.containsKey("display_name")
                    && hasCategory(values.getAsString("display_name"))) {
                return null;
            }
            id = mDatabase.insert("Category", "display_name", values);    
            result = ContentUris.withAppendedId(CategoryUris.CONTENT_URI, id);
            notifyReminderChanged();
            break;
        // Both keys are required so the row can be joined back to its source in the CalendarAlarms
        // join.
        case CALENDAR_ALARMS:
            if (!values.containsKey("event_id")
                    || !values.containsKey("event_type")) {
                throw new IllegalArgumentException("CalendarAlarms values must contain an event_id and event_type");
            }
            id = mDatabase.insert("CalendarAlarms", null, values);     
            result = ContentUris.withAppendedId(AlarmUris.CONTENT_URI, id);
            break;
        // Every inserted row triggers scheduleAlarms(false). The batched helpers reach this case
        // through applyBatch, so scheduling runs once per batched row.
        case CALENDAR_REMINDERS:
            id = mDatabase.insert("CalendarReminders", null, values);
            result = ContentUris.withAppendedId(ReminderUris.CONTENT_URI, id);
            mReminderScheduler.scheduleAlarms(false);
            break;
        // Each reminder kind inserts into the same table and then calls the expansion helper for
        // its kind, which reads the stored row back by id.
        case AKO_EVENT_REMINDER:
            id = mDatabase.insert("reminder", null, values);
            result = ContentUris.withAppendedId(CalendarUris.ALARM_URI, id);
            addRemindersForEvent(id);
            break;
        case AKO_EVENT_CARD:
            id = mDatabase.insert("reminder", null, values);
            result = ContentUris.withAppendedId(CalendarUris.REMINDER_CONTENT_URI, id);
            addRemindersForCard(id);
            break;
        case AKO_EVENT_FLIGHT:
            id = mDatabase.insert("reminder", null, values);
            result = ContentUris.withAppendedId(CalendarUris.FLIGHT_URI, id);
            addRemindersForAlarm(id);
            break; 
        case AKO_SYNC:
        case AKO_SYNC_SYNC:
            id = mDatabase.insert("sync", null, values);
            result = ContentUris.withAppendedId(SyncUris.CONTENT_URI, id);
            break;
        case AKO_EVENT_REMEMBER:
            id = mDatabase.insert("reminder", null, values);
            result = ContentUris.withAppendedId(CalendarUris.REMEMBER_URI, id);
            addRemindersForRemember(id);
            break;
        case AKO_EVENT_COUNTDOWN:
            id = mDatabase.insert("reminder", null, values);
            result = ContentUris.withAppendedId(CalendarUris.COUNTDOWN_URI, id);
            addRemindersForFixedAlerts(id);
            break;
        case AKO_EVENT_PASTTIME:
            id = mDatabase.insert("reminder", null, values);
            result = ContentUris.withAppendedId(CalendarUris.PASTTIME_URI, id);
            addRemindersForPastTime(id);
            break;
        case SNOOZE:
            id = mDatabase.insert("Snooze", null, values);
            result = ContentUris.withAppendedId(SnoozeUris.CONTENT_URI, id);
            break;
        case COLOR_THEME:
            id = mDatabase.insert("color_theme", null, values);
            result = ContentUris.withAppendedId(ThemeUris.CONTENT_URI, id);
            break;
        case IMAGE_THEME:
            id = mDatabase.insert("image_theme", null, values);
            result = ContentUris.withAppendedId(ImageThemeUris.CONTENT_URI, id);
            break;

        // Plane tickets are de-duplicated: an existing matching event is updated with merged JSON
        // instead of creating a second row.
        case AKO_EVENT_PLANE_TICKET:
        case AKO_EVENT_PLANE_TICKET_SMART_ALERT:
        	EventFilter filter = EventFilter.create("ted_plane_ticket", mContext);
        	// field check and normalize
        	if (!isSync && !filter.fillFromJson(values)) {
        	    Logger.warning("LeCalendarProvider", "yykkmm invalidate failed");
        	    return null;
        	}
        	// findMatchingEvent searches mDatabase for a stored event matching the new values;
        	// null means no match.
        	FlightEvent planeTicket = (FlightEvent) filter.findMatchingEvent(mDatabase, values);
        	if (planeTicket == null) {
        	    id = mDatabase.insert("reminder", null, values);
        	    addRemindersForPlaneTicket(id);
        	} else {
        	    Logger.warning("LeCalendarProvider", "yykkmm find matched event, do update, id:" + planeTicket.getId());
        	    String oldJson = planeTicket.getJson();
        	    String newJson = values.getAsString("data2");
        	    // The stored and incoming data2 blobs are merged by the filter and the result
        	    // replaces data2 in values before the update.
        	    String newBlobJson = filter.mergeJson(oldJson, newJson);
        	    values.put("data2", newBlobJson);
        	    // The alarm event_type is derived from the incoming type value, so updateReminder
        	    // rebuilds the alarm rows under that type for the matched id.
        	    int reminderType = toReminderType(values.getAsInteger("type"));
        	    id = planeTicket.getId();
        	    updateReminder(id, values, reminderType, false);
        	}
            
            // Only the returned notification URI depends on which authority the request came
            // through; the stored row is the same.
            if (type == AKO_EVENT_PLANE_TICKET_SMART_ALERT) {
        	    result = ContentUris.withAppendedId(SmartAlertContract.FLIGHT_TICKET_REMINDER_URI, id);
        	}
        	else
        	{
                result = ContentUris.withAppendedId(CalendarUris.PLANE_TICKET_REMINDER_URI, id);
        	}
            break;
        // The smart lockscreen credit card insert is refused when the preferences_read_sms switch
        // is off; otherwise it falls through into the credit card branch.
        case AKO_EVENT_CREDIT_CARD_SMART_ALERT:
            if (!PreferenceUtils.getBoolean(mContext, "preferences_read_sms", false)) {
                //reject to add credit card event when read sms switch off
                Logger.warning("LeCalendarProvider", "yykkmm read sms credit card switch off, can not insert credit card");
                return null;
            }
        case AKO_EVENT_CREDIT_CARD:
        	filter = EventFilter.create("ted_credit_card", mContext);
        	// field check and normalize
        	if (!isSync && !filter.fillFromJson(values)) {
        	    Logger.warning("LeCalendarProvider", "yykkmm invalidate failed");
        	    return null;
        	}
        	CreditCardEvent creditCard = (CreditCardEvent) filter.findMatchingEvent(mDatabase, values);
        	if (creditCard == null) {
        	    id = mDatabase.insert("reminder", null, values);
        	    // A new credit card row is expanded by addRemindersForCountdown, which maps type 8
        	    // to alarm event_type 29.
        	    addRemindersForCountdown(id);
        	} else {
        	    Logger.warning("LeCalendarProvider", "yykkmm find matched event, do update, id:" + creditCard.getId());
        	    String oldJason = creditCard.getJson();
        	    String newJson = values.getAsString("data2");
        	    String newBlobJason = filter.mergeJson(oldJason, newJson);
        	    values.put("data2", newBlobJason);
        	    int reminderType = toReminderType(values.getAsInteger("type"));
        	    id = creditCard.getId();
        	    updateReminder(id, values, reminderType, false);
        	}
            
            if (type == AKO_EVENT_CREDIT_CARD_SMART_ALERT) {
                result = ContentUris.withAppendedId(SmartAlertContract.CREDIT_CARD_URI, id);
            }
            else {
                result = ContentUris.withAppendedId(CalendarUris.CREDIT_CARD_REMINDER_URI, id);
            }
            break;
        // Trains follow the plane ticket pattern; new rows are expanded through
        // addRemindersForTrain, which delegates to addRemindersForEvent.
        case AKO_EVENT_TRAIN:
        	filter = EventFilter.create("ted_train", mContext);
        	// field check and normalize
        	if (!isSync && !filter.fillFromJson(values)) {
        	    Logger.warning("LeCalendarProvider", "yykkmm invalidate failed");
        	    return null;
        	}
        	TrainEvent train = (TrainEvent) filter.findMatchingEvent(mDatabase, values);
        	if (train == null) {
        	    Logger.warning("LeCalendarProvider", "yykkmm insert new one");
        	    id = mDatabase.insert("reminder", null, values);
        	    addRemindersForTrain(id);
        	} else {
        	    Logger.warning("LeCalendarProvider", "yykkmm find matched event, do update, id:" + train.getId());
        	    String oldJason = train.getJson();
        	    String newJson = values.getAsString("data2");
        	    String newBlobJason = filter.mergeJson(oldJason, newJson);
        	    values.put("data2", newBlobJason);
        	    int reminderType = toReminderType(values.getAsInteger("type"));
        	    id = train.getId();
        	    updateReminder(id, values, reminderType, false);
        	}
            result = ContentUris.withAppendedId(CalendarUris.TRAIN_REMINDER_URI, id);
            break;
        // Health checks follow the same pattern; new rows are expanded through
        // addRemindersForHealthCheck, which delegates to addRemindersForCountdown.
        case AKO_EVENT_HEALTH_CHECK:
        	filter = EventFilter.create("ted_health_check", mContext);
        	// field check and normalize
        	if (!isSync && !filter.fillFromJson(values)) {
        	    Logger.warning("LeCalendarProvider", "yykkmm invalidate failed");
        	    return null;
        	}
        	HealthCheckEvent healthCheck = (HealthCheckEvent) filter.findMatchingEvent(mDatabase, values);
        	if (healthCheck == null) {
        	    Logger.warning("LeCalendarProvider", "yykkmm insert new one");
        	    id = mDatabase.insert("reminder", null, values);
        	    addRemindersForHealthCheck(id);
        	} else {
        	    Logger.warning("LeCalendarProvider", "yykkmm find matched event, do update, id:" + healthCheck.getId());
        	    String oldJason = healthCheck.getJson();
        	    String newJson = values.getAsString("data2");
        	    String newBlobJason = filter.mergeJson(oldJason, newJson);
        	    values.put("data2", newBlobJason);
        	    int reminderType = toReminderType(values.getAsInteger("type"));
        	    id = healthCheck.getId();
        	    updateReminder(id, values, reminderType, false);
        	}
            result = ContentUris.withAppendedId(CalendarUris.HEALTH_CHECK_REMINDER_URI, id);
            break;
        case ADVERTISEMENT:
            id = mDatabase.insert("advertisement", null, values);
            result = ContentUris.withAppendedId(AdUris.CONTENT_URI, id);
            addRemindersForAdvertisement(id);
            break;
        case RESIDENT_NOTIFICATION_ADV:
            id = mDatabase.insert("resident_notification_adv", null, values);
            result = ContentUris.withAppendedId(ResidentAdUris.CONTENT_URI, id);
            break;
        // A new hotel row gets no alarm rows, in line with addRemindersByType, which adds none for
        // event type 32.
        case AKO_EVENT_HOTEL:
            filter = EventFilter.create("ted_hotel", mContext);
            // field check and normalize
            if (!isSync && !filter.fillFromJson(values)) {
                Logger.warning("LeCalendarProvider", "yykkmm invalidate failed");
                return null;
            }
            CityEvent hotel = (CityEvent) filter.findMatchingEvent(mDatabase, values);
            if (hotel == null) {
                id = mDatabase.insert("reminder", null, values);
            } else {
                Logger.warning("LeCalendarProvider", "yykkmm find matched event, do update, id:" + hotel.getId());
                String oldJason = hotel.getJson();
                String newJson = values.getAsString("data2");
                String newBlobJason = filter.mergeJson(oldJason, newJson);
                values.put("data2", newBlobJason);
                int reminderType = toReminderType(values.getAsInteger("type"));
                id = hotel.getId();
                updateReminder(id, values, reminderType, false);
            }
            result = ContentUris.withAppendedId(CalendarUris.HOTEL_REMINDER_URI, id);
            break;
        // Codes that pass checkUri but have no insert branch, such as the by-id codes and
        // AKO_EVENT_NOTE, end here.
        default:
            throw new SQLException("Insert into db failed, uri not supported:" + uri);
        }

        // SQLiteDatabase.insert returns -1 on failure, which turns into a null result and no
        // notification.
        if (id < 0) {
            return null;
        }

        // Observers are notified on the typed content URI built by the branch, not on the request
        // URI that is returned.
        if (result != null) {
            getContext().getContentResolver().notifyChange(result, null);
        }

        return ContentUris.withAppendedId(uri, id);
    }
    
    /**
     * Maps an alarm event_type to its expansion helper and is used by updateReminder and the full
     * rebuild. Types 24 and 32 and unknown values add nothing and return 0.
     */
    private int addRemindersByType(long eventId, int type) {
        int res = 0;
        switch (type) {
        case 21:
            res = addRemindersForEvent(eventId);
            break;
        case 22:
            res = addRemindersForCard(eventId);
            break;
        case 23:
            res = addRemindersForAlarm(eventId);
            break;
        case 24:
        case 32:
            break;
        case 25:
            res = addRemindersForRemember(eventId);
            break;
        case 26:
            res = addRemindersForFixedAlerts(eventId);
            break;
        case 27:
            res = addRemindersForPastTime(eventId);
            break;
        case 28:
            res = addRemindersForPlaneTicket(eventId);
            break;
        case 29:
            res = addRemindersForCountdown(eventId);
            break;
        case 30:
            res = addRemindersForTrain(eventId);
            break;
        case 31:
            res = addRemindersForHealthCheck(eventId);
            break;
        default:
            res = 0;
            break;
        }
        return res;
    }

    /**
     * Expands a reminder row into alarm times. It reads the row, shifts StartDate earlier by the
     * advance time, steps through repeats by alarm_type until the window end, and stores times at
     * or after the window start in one transaction before scheduling once. Always returns 0.
     */
    private int addRemindersForEvent(long eventId) {
        long nowTime = System.nanoTime();

        String[] args = new String[] { String.valueOf(eventId) };

        Cursor eventCursor = mDatabase.query("reminder", null,
                ID_SELECTION, args, null, null, null);
        long startDate = 0;
        int advanceTime = 0;
        int remindType = 0;
        int hasAlarm = 0;
        int state = 0;
        String data3 = null;
        int type = 1;        
        try {
            // A missing row leaves hasAlarm at 0, so the method returns before computing anything.
            if (eventCursor != null && eventCursor.moveToFirst()) {
                startDate = eventCursor.getLong(eventCursor.getColumnIndex("StartDate"));
                advanceTime = eventCursor.getInt(eventCursor.getColumnIndex("alarm_time"));
                remindType = eventCursor.getInt(eventCursor.getColumnIndex("alarm_type"));
                hasAlarm = eventCursor.getInt(eventCursor.getColumnIndex("HasAlarm"));
                state = eventCursor.getInt(eventCursor.getColumnIndex("state"));
                data3 = eventCursor.getString(eventCursor.getColumnIndex("data3"));
                type = eventCursor.getInt(eventCursor.getColumnIndex("type"));
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (eventCursor != null) eventCursor.close();	
        }

        // if hasAlarm not true,donot need scheduler
        if (hasAlarm == 0) return 0;
 
        // alarm_time holds an index into CalendarUris.AHEAD_TIMES rather than a time; the shift
        // converts that entry from minutes to milliseconds.
        long aheadTime = getAheadTimeMillis(advanceTime);
        startDate -= aheadTime;
            
        // The window bounds are read once, so the whole expansion uses a consistent range.
        InstanceWindowManager.InstanceWindow instanceWindow = mInstanceWindowManager.getInstanceWindow();
        long end = instanceWindow.end;
        long start = instanceWindow.start;
        List<Long> reminders = new ArrayList<Long>();

        // In every repeating case the do-while examines the first time before testing the end, so
        // an alarm later than the window end is still stored once.
        switch (remindType) {
        // Daily: steps of one day; for a start two days before the window start, the first two
        // steps are skipped and recording begins from the third.
        case 1:
            do {
                if (startDate >= start) {
                    reminders.add(startDate);
                }
                startDate += DateUtils.DAY_IN_MILLIS;
            } while (startDate < end);
            break;
        // Weekdays only: a Saturday time moves two days and a Sunday time one day forward before
        // recording, so Friday 9:00 is followed by Monday 9:00.
        case 2:
            {
                Calendar calendar = Calendar.getInstance();
                do {
                    // skip saturday and sunday, they are both holiday
                    calendar.setTimeInMillis(startDate);
                    if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                        startDate += 2 * DateUtils.DAY_IN_MILLIS;
                    } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                        startDate += DateUtils.DAY_IN_MILLIS;
                    }

                    if (startDate >= start) {
                        reminders.add(startDate);
                    }
                    startDate += DateUtils.DAY_IN_MILLIS;
                } while (startDate < end);
            }
            break;
        // Weekly: fixed steps of one week, with the same window test as the daily case.
        case 3:
            do {
                if (startDate >= start) {
                    reminders.add(startDate);
                }
                startDate += DateUtils.WEEK_IN_MILLIS;
            } while (startDate < end);
            break;
        // 4-> month, same weekday of the same week
        case 4:
            {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(startDate);
                // prevWeek is the zero-based occurrence of the weekday within its month: the 15th
                // gives (15 - 1) / 7 = 2, the third occurrence, which is then kept in each
                // following month.
                int prevWeek = (calendar.get(Calendar.DAY_OF_MONTH) - 1) / 7;
                int prevDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                do {
                    // A fresh zero-filled array each month; zero marks an occurrence the scanned
                    // month does not have.
                    long[] spanDays = new long[5];
                    int i = 0;
                    if (startDate >= start) {
                        reminders.add(startDate);
                    }
                    calendar.setTimeInMillis(startDate);
                    calendar.add(Calendar.MONTH, 1);
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    int endDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                    // Collects, in order, every date of the next month that falls on the original
                    // weekday, keeping the time of day carried in calendar.
                    for (int day = 1; day <= endDay; day++) {
                        calendar.set(Calendar.DAY_OF_MONTH, day);
                        if (calendar.get(Calendar.DAY_OF_WEEK) == prevDayOfWeek) {
                            spanDays[i++] = calendar.getTimeInMillis();
                        }
                    }

                    // prevWeek is 4 only for days 29 to 31; a month without a fifth such weekday
                    // falls back to its fourth.
                    if (prevWeek == 4) {
                        // a fifth such weekday may not exist, then take the fourth
                        if (spanDays[4] != 0) {
                            startDate = spanDays[4];
                        } else {
                            startDate = spanDays[3];
                        }
                    } else {
                        startDate = spanDays[prevWeek];
                    }
                } while (startDate < end);
            }
            break;
        // Monthly on the same day. From Jan 31 the next month's first is computed, February has
        // fewer days, so again is set and Feb 1 becomes only a stepping point; from there March
        // allows 31 and Mar 31 is recorded.
        case 5:
            if (state == 0) {                // solar, monthly
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTimeInMillis(startDate);
                int day = calendar2.get(Calendar.DAY_OF_MONTH);
                boolean again = false;
                do {
                    if (!again && startDate >= start) {
                        reminders.add(startDate);
                    }
                    calendar2.setTimeInMillis(startDate);
                    calendar2.add(Calendar.MONTH, 1);
                    calendar2.set(Calendar.DATE, 1);
                    int endDay = calendar2.getActualMaximum(Calendar.DATE);
                    if (day <= endDay) {
                        calendar2.set(Calendar.DATE, day);
                        again = false;
                    } else {
                        again = true;
                    }
                    startDate = calendar2.getTimeInMillis();
                } while (startDate < end);
            } else if (state == 1) {  //lunar
                // Lunar monthly: hour and minute are taken from the first time and reapplied after
                // every lunar-to-solar conversion, with seconds and milliseconds cleared.
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTimeInMillis(startDate);
                int hour = calendar2.get(Calendar.HOUR_OF_DAY);
                int min = calendar2.get(Calendar.MINUTE);

                LunarCalendarUtil mLunarCalUtil = LunarCalendarUtil.getInstance(mContext);
                LunarDate newAlarmLunar = mLunarCalUtil.solarToLunar(calendar2);
                int lunarDay = newAlarmLunar.lunarDay;
                boolean again = false;
                do {
                    if (!again && startDate >= start) {
                        reminders.add(startDate);
                        String schedTime = DateUtils.formatDateTime(
                                mContext, startDate, DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_SHOW_TIME);
                        Logger.debug("CalendarAlarms", "yykkmm lunar alarm at " + startDate + " " + schedTime);
                    }
                    calendar2.setTimeInMillis(startDate);

                    newAlarmLunar = mLunarCalUtil.solarToLunar(calendar2);
                    // Month 12 wraps to month 1 of the next lunar year.
                    if (newAlarmLunar.lunarMonth == 12) {
                        newAlarmLunar.lunarYear += 1;
                        newAlarmLunar.lunarMonth = 1;
                    } else {
                        newAlarmLunar.lunarMonth += 1;
                    }

                    int endDay = mLunarCalUtil.getMonthDays(newAlarmLunar.lunarYear, newAlarmLunar.lunarMonth);
                    // When the next lunar month is shorter than the original lunar day, again is
                    // set, and the converted date of that month is only a stepping point and is
                    // not recorded.
                    if (lunarDay <= endDay) {
                        newAlarmLunar.lunarDay = lunarDay;
                        again = false;
                    } else {
                        again = true;
                    }
                    // The converted fields are passed as they are to Calendar.set(year, month,
                    // date).
                    int[] newAlarmSolar = mLunarCalUtil.lunarToSolar(newAlarmLunar);
                    calendar2.set(newAlarmSolar[0], newAlarmSolar[1], newAlarmSolar[2]);
                    calendar2.set(Calendar.HOUR_OF_DAY, hour);
                    calendar2.set(Calendar.MINUTE, min);
                    calendar2.set(Calendar.SECOND, 0);
                    calendar2.set(Calendar.MILLISECOND, 0);
                    startDate = calendar2.getTimeInMillis();
                } while (startDate < end);
            }
            break;

        // Yearly on the same date. From Feb 29 each following Feb 1 is tested; February has 28
        // days until the next leap year, so that is where the next alarm is recorded, four years
        // on.
        case 6:
            if (state == 0) {                  // solar, yearly
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTimeInMillis(startDate);
                int day = calendar2.get(Calendar.DAY_OF_MONTH);
                boolean again = false;
                do {
                    if (!again && startDate >= start) {
                        reminders.add(startDate);
                    }
                    calendar2.setTimeInMillis(startDate);
                    calendar2.add(Calendar.YEAR, 1);
                    calendar2.set(Calendar.DATE, 1);
                    int endDay = calendar2.getActualMaximum(Calendar.DATE);
                    if (day <= endDay) {
                        calendar2.set(Calendar.DATE, day);
                        again = false;
                    } else {
                        again = true;
                    }
                    startDate = calendar2.getTimeInMillis();
                } while (startDate < end);
            } else if (state == 1) {  //lunar
                // Lunar yearly: the lunar year steps by one while endDay is checked against the
                // original lunar month, and hour and minute are restored after conversion.
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTimeInMillis(startDate);
                int hour = calendar2.get(Calendar.HOUR_OF_DAY);
                int min = calendar2.get(Calendar.MINUTE);

                LunarCalendarUtil mLunarCalUtil = LunarCalendarUtil.getInstance(mContext);
                LunarDate newAlarmLunar = mLunarCalUtil.solarToLunar(calendar2);
                int lunarDay = newAlarmLunar.lunarDay;
                int lunarMonth = newAlarmLunar.lunarMonth;
                boolean again = false;
                do {
                    if (!again && startDate >= start) {
                        reminders.add(startDate);
                        String schedTime = DateUtils.formatDateTime(
                                mContext, startDate, DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_SHOW_TIME);
                        Logger.debug("CalendarAlarms", "yykkmm lunar alarm at " + startDate + " " + schedTime);
                    }
                    calendar2.setTimeInMillis(startDate);

                    newAlarmLunar = mLunarCalUtil.solarToLunar(calendar2);

                    newAlarmLunar.lunarYear += 1;

                    int endDay = mLunarCalUtil.getMonthDays(newAlarmLunar.lunarYear, lunarMonth);
                    if (lunarDay <= endDay) {
                        newAlarmLunar.lunarDay = lunarDay;
                        again = false;
                    } else {
                        again = true;
                    }
                    int[] newAlarmSolar = mLunarCalUtil.lunarToSolar(newAlarmLunar);
                    calendar2.set(newAlarmSolar[0], newAlarmSolar[1], newAlarmSolar[2]);
                    calendar2.set(Calendar.HOUR_OF_DAY, hour);
                    calendar2.set(Calendar.MINUTE, min);
                    calendar2.set(Calendar.SECOND, 0);
                    calendar2.set(Calendar.MILLISECOND, 0);
                    startDate = calendar2.getTimeInMillis();
                } while (startDate < end);
            }
            break;
        // With a rule in data3, RecurrenceCalculator.expand returns the occurrences between the
        // window bounds from the shifted start; an empty rule stores the single shifted time.
        case 7:
            // recurrence rule stored in data3
            if (!TextUtils.isEmpty(data3)) {
                RecurrenceCalculator calculator = new RecurrenceCalculator();
                long[] recurs = calculator.expand(data3, startDate, start, end);
                for (long tmp : recurs) {
                    reminders.add(tmp);
                }
            } else {
                if (startDate >= start) {
                    reminders.add(startDate);
                }
            }
            break;
        // Any other alarm_type, including 0, is a single alarm at the shifted start.
        default:
            if (startDate >= start) {
                reminders.add(startDate);
            }
            break;
        }

    	long startTime = nowTime;
    	nowTime = System.nanoTime();
    	Logger.debug("LeCalendarProvider", "yykkmmm calculation took " + (nowTime - startTime) / 1000000 + "ms");
    	Logger.debug("LeCalendarProvider", "yykkmmm" + " reminder size: " + reminders.size());

        startTime = nowTime;
        nowTime = System.nanoTime();
    	Logger.debug("LeCalendarProvider", "yykkmmm create batch took " + (nowTime - startTime) / 1000000 + "ms");

        // All alarm rows for the event are inserted directly on mDatabase in one transaction. If
        // an exception skips setTransactionSuccessful, endTransaction rolls back every row of the
        // batch.
        mDatabase.beginTransaction();
        try
        {
            if (reminders.size() > 0) {
                // Plane tickets and trains share this expansion, so their alarm rows are labelled
                // 28 and 30 from the row's type; type 8 maps to 29 and every other type to 21.
                int eventType = 21;
                if (type == 7) {
                    eventType = 28;
                } else if (type == 8) {
                    eventType = 29;
                } else if (type == 9) {
                    eventType = 30;
                }
                for (Long alarmTime : reminders) {
                    ContentValues values = new ContentValues();
                    values.put("event_id", eventId);
                    values.put("event_type", eventType);
                    values.put("alarm_time", alarmTime);
                    mDatabase.insert("CalendarReminders", null, values);
                }
            }
            mDatabase.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            ThrowableExtension.printStackTrace(e);
        }
        finally
        {
           mDatabase.endTransaction();
        }

    	startTime = nowTime;
    	nowTime = System.nanoTime();
    	Logger.debug("LeCalendarProvider", "yykkmmm add reminder took " + (nowTime - startTime) / 1000000 + "ms");
    	
    	// Rows were written directly rather than through insert, so this is the only scheduling
    	// call for the whole batch.
    	mReminderScheduler.scheduleAlarms(false);
        notifyReminderChanged();
        return 0;
    }

    /**
     * Flight alarms: a single row at StartDate with event_type 23, inserted through the resolver,
     * which also schedules. Returns 1 only when that insert returns a URI.
     */
    private int addRemindersForAlarm(long eventId) {
    	String[] args = new String[] { String.valueOf(eventId) };

        Cursor eventCursor = mDatabase.query("reminder", null,
                ID_SELECTION, args, null, null, null);

        long startDate = 0;
        int hasAlarm = 0;
        try {
            if (eventCursor != null && eventCursor.moveToFirst()) {
                startDate = eventCursor.getLong(eventCursor.getColumnIndex("StartDate"));
                hasAlarm = eventCursor.getInt(eventCursor.getColumnIndex("HasAlarm"));
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (eventCursor != null) eventCursor.close();	
        }

        // if hasAlarm not true 
        if (hasAlarm == 0) return 0;

        int i = 0;
        InstanceWindowManager.InstanceWindow instanceWindow = mInstanceWindowManager.getInstanceWindow();
        long start = instanceWindow.start;

        if (startDate >= start) {
            ContentValues values = new ContentValues();
            values.put("event_id", eventId);
            values.put("event_type", 23);
            values.put("alarm_time", startDate);
            if (mContentResolver.insert(ReminderUris.CONTENT_URI, values) != null) {
                i = 1;
                notifyReminderChanged();
            }
        }

        return i;
    }

    /**
     * Card alarms: on the due date and up to five days before, selected by bits in card_reminders.
     * A row with a positive sms_id gets alarms for that one due date only; any other repeats
     * monthly on DayOfMonth until the window end.
     */
    private int addRemindersForCard(long eventId) {
        String[] args = new String[] { String.valueOf(eventId) };

        Cursor eventCursor = mDatabase.query("reminder", null,
                ID_SELECTION, args, null, null, null);

        long startDate = 0;
        int hasAlarm = 0;
        long plateNum = -1;
        int deadLine = 0;
        int cardRemins = 0;
        try {
            if (eventCursor != null && eventCursor.moveToFirst()) {
                startDate = eventCursor.getLong(eventCursor.getColumnIndex("StartDate"));
                hasAlarm = eventCursor.getInt(eventCursor.getColumnIndex("HasAlarm"));
                deadLine = eventCursor.getInt(eventCursor.getColumnIndex("DayOfMonth"));
                cardRemins = eventCursor.getInt(eventCursor.getColumnIndex("card_reminders"));
                plateNum = eventCursor.getLong(eventCursor.getColumnIndex("sms_id"));                   
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (eventCursor != null) eventCursor.close();	
        }

        // if hasAlarm not true,donot need scheduler
        if (hasAlarm == 0) return 0;

        // -1 marks an unselected offset; the window start is now minus seven days and always
        // positive, so unselected slots never pass the time >= start test.
        long[] reDateLine = new long[7];
        reDateLine[0] = -1;
        reDateLine[1] = -1;
        reDateLine[2] = -1;
        reDateLine[3] = -1;
        reDateLine[4] = -1;
        reDateLine[5] = -1;
        reDateLine[6] = -1;

        boolean isFiveDay = false;
        boolean isFourDays = false;
        boolean isThreeDays = false;
        boolean isTwoDays = false;
        boolean isOneDays = false;
        boolean isOnDays = false;

        // Bit 1 is the due date itself and bits 2, 4, 8, 0x10 and 0x20 are one to five days
        // before. For card_reminders 5 (bits 1 and 4) the slots hold the due date and two days
        // before.
        if ((cardRemins & 1) != 0) {
            reDateLine[0] = startDate;            
            isOnDays = true;
        }
        if ((cardRemins & 2) != 0) {
            reDateLine[1] = startDate - DateUtils.DAY_IN_MILLIS;
            isOneDays = true;
        }
        if ((cardRemins & 4) != 0) {
            reDateLine[2] = startDate - 2 * DateUtils.DAY_IN_MILLIS;
            isTwoDays = true;
        }
        if ((cardRemins & 8) != 0) {
        	reDateLine[3] = startDate - 3 * DateUtils.DAY_IN_MILLIS;
            isThreeDays = true;
        }
        if ((cardRemins & 0x10) != 0) {
            reDateLine[4] = startDate - 4 * DateUtils.DAY_IN_MILLIS;
            isFourDays = true;
        }
        if ((cardRemins & 0x20) != 0) {
            reDateLine[5] = startDate - 5 * DateUtils.DAY_IN_MILLIS;
            isFiveDay = true;
        }

        InstanceWindowManager.InstanceWindow instanceWindow = mInstanceWindowManager.getInstanceWindow();
        long end = instanceWindow.end;
        long start = instanceWindow.start;
        ArrayList<Long> reminders = new ArrayList<Long>();

        // A positive sms_id records the selected offsets of the stored due date only.
        if (plateNum > 0) {
            // from sms: only this single due date
            for (long time : reDateLine) {
                if (time >= start) {
                    reminders.add(time);                
                }
            }
        } else {
            // Monthly repetition: after each month the due date moves to DayOfMonth in the
            // following month and the selected offsets are recomputed from it.
            Calendar mCalendar = Calendar.getInstance();
            boolean again = false;
            do {
                if (!again) {
                    for (long time : reDateLine) {
                        if (time >= start) {
                            reminders.add(time);                
                        }
                    }
                }

                mCalendar.setTimeInMillis(startDate);
                mCalendar.add(Calendar.MONTH, 1);
                mCalendar.set(Calendar.DATE, 1);
                int endDay = mCalendar.getActualMaximum(Calendar.DATE);
                // A DayOfMonth of 31 does not fit a 30-day month, so that month's first becomes
                // the due date for stepping only, with again set so its offsets are not recorded.
                if (deadLine <= endDay) {
                    mCalendar.set(Calendar.DATE, deadLine);
                    again = false;
                } else {
                    again = true;
                }
                startDate = mCalendar.getTimeInMillis();

                // Only the flags captured from the first pass are recomputed, so the selection
                // stays fixed for every month.
                if (isOnDays) {
                    reDateLine[0] = startDate;            
    	        }
                if (isOneDays) {
                    reDateLine[1] = startDate - DateUtils.DAY_IN_MILLIS;
                }
                if (isTwoDays) {
                    reDateLine[2] = startDate - 2 * DateUtils.DAY_IN_MILLIS;
                }
                if (isThreeDays) {
                    reDateLine[3] = startDate - 3 * DateUtils.DAY_IN_MILLIS;
                }
                if (isFourDays) {
                    reDateLine[4] = startDate - 4 * DateUtils.DAY_IN_MILLIS;
                }
                if (isFiveDay) {
                    reDateLine[5] = startDate - 5 * DateUtils.DAY_IN_MILLIS;
                }
            } while (startDate < end);  
        }

        // Each time becomes an insert on ReminderUris.CONTENT_URI, batched through applyBatch on
        // the app authority.
        int i = 0;
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();        
        if (reminders.size() > 0) {
            for (Long alarmTime : reminders) {
                ContentValues values = new ContentValues();
                values.put("event_id", eventId);
                values.put("event_type", 22);
                values.put("alarm_time", alarmTime);
                operations.add(ContentProviderOperation.newInsert(ReminderUris.CONTENT_URI).withValues(values).build());                
            }
        }

        try {
            // The count is the number of batch results; an exception leaves i at 0 after printing
            // it.
            i = mContentResolver.applyBatch("com.lenovo.app.calendar", operations).length;
        } catch (RemoteException | OperationApplicationException e) {
            ThrowableExtension.printStackTrace(e);
        }

        //notify refresh the reminder
        notifyReminderChanged();
        
        return i;
    }

    /**
     * Single-occurrence alarms at StartDate with up to seven lead times chosen by card_reminders
     * bits, stored with event_type 26.
     */
    private int addRemindersForFixedAlerts(long eventId) {
        String[] args = new String[] { String.valueOf(eventId) };

        Cursor eventCursor = mDatabase.query("reminder", null,
                ID_SELECTION, args, null, null, null);

        long startDate = 0;
        int hasAlarm = 0;
        int cardRemins = 0;
        try {
            if (eventCursor != null && eventCursor.moveToFirst()) {
                startDate = eventCursor.getLong(eventCursor.getColumnIndex("StartDate"));
                hasAlarm = eventCursor.getInt(eventCursor.getColumnIndex("HasAlarm"));
                cardRemins = eventCursor.getInt(eventCursor.getColumnIndex("card_reminders"));
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (eventCursor != null) eventCursor.close();	
        }

        // if hasAlarm not true,donot need scheduler
        if (hasAlarm == 0) return 0;

        long[] reDateLine = new long[7];
        reDateLine[0] = -1;
        reDateLine[1] = -1;
        reDateLine[2] = -1;
        reDateLine[3] = -1;
        reDateLine[4] = -1;
        reDateLine[5] = -1;
        reDateLine[6] = -1;

        // The bit offsets here are 0, 1, 3, 7, 15 and 30 days for bits 1 to 0x20 and 2 days for
        // 0x40; for card_reminders 0x41 the alarms fall on StartDate and two days before.
        if ((cardRemins & 1) != 0) {
            reDateLine[0] = startDate;            
        }
        if ((cardRemins & 2) != 0) {
            reDateLine[1] = startDate - DateUtils.DAY_IN_MILLIS;
        }
        if ((cardRemins & 4) != 0) {
            reDateLine[2] = startDate - 3 * DateUtils.DAY_IN_MILLIS;
        }
        if ((cardRemins & 8) != 0) {
            reDateLine[3] = startDate - 7 * DateUtils.DAY_IN_MILLIS;
        }
        if ((cardRemins & 0x10) != 0) {
            reDateLine[4] = startDate - 15 * DateUtils.DAY_IN_MILLIS;
        }
        if ((cardRemins & 0x20) != 0) {
            reDateLine[5] = startDate - 30 * DateUtils.DAY_IN_MILLIS;
        }
        if ((cardRemins & 0x40) != 0) {
            reDateLine[6] = startDate - 2 * DateUtils.DAY_IN_MILLIS;
        }

        InstanceWindowManager.InstanceWindow instanceWindow = mInstanceWindowManager.getInstanceWindow();
        long start = instanceWindow.start;
        ArrayList<Long> reminders = new ArrayList<Long>();

        for (long time : reDateLine) {
            if (time >= start) {
                reminders.add(time);                
            }
        }

        int i = 0;
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        if (reminders.size() > 0) {
            for (Long alarmTime : reminders) {
                ContentValues values = new ContentValues();
                values.put("event_id", eventId);
                values.put("event_type", 26);
                values.put("alarm_time", alarmTime);
                operations.add(ContentProviderOperation.newInsert(ReminderUris.CONTENT_URI).withValues(values).build());                
            }
        }

        try {
            i = mContentResolver.applyBatch("com.lenovo.app.calendar", operations).length;
        } catch (RemoteException | OperationApplicationException e) {
            ThrowableExtension.printStackTrace(e);
        }

        //notify refresh the reminder
        notifyReminderChanged();

        return i;
    }

    /**
     * Annual remember alarms. StartDate supplies the date and time of day, alert_type chooses the
     * solar date, the lunar date or both, and card_reminders chooses the lead times; this year's
     * and next year's occurrences are stored with event_type 25.
     */
    private int addRemindersForRemember(long eventId) {
    	Logger.info("LeCalendarProvider", "addRemindersForRemember id " + eventId);
        String[] args = new String[] { String.valueOf(eventId) };

        Cursor eventCursor = mDatabase.query("reminder", null,
                ID_SELECTION, args, null, null, null);

        long startDate = 0;
        int hasAlarm = 0;
        int cardRemins = 0, alertType = 2;
        try {
            if (eventCursor != null && eventCursor.moveToFirst()) {
                startDate = eventCursor.getLong(eventCursor.getColumnIndex("StartDate"));
                hasAlarm = eventCursor.getInt(eventCursor.getColumnIndex("HasAlarm"));
                cardRemins = eventCursor.getInt(eventCursor.getColumnIndex("card_reminders"));
                alertType = eventCursor.getInt(eventCursor.getColumnIndex("alert_type"));
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (eventCursor != null) eventCursor.close();	
        }

        // if hasAlarm not true,donot need scheduler
        if (hasAlarm == 0) return 0;

	    // The current solar year and current lunar year are the starting points that the two
	    // passes below advance.
	    Calendar now = Calendar.getInstance();
	    int currentSolorYear = now.get(Calendar.YEAR);
	    
	    LunarCalendarUtil mLunarCalendarUitl = LunarCalendarUtil.getInstance(mContext);
	    LunarDate lunarData = mLunarCalendarUitl.solarToLunar(now);
	    int currentLunarYear = lunarData.lunarYear;

	    // Hour and minute come from StartDate and are reused for both the solar and the lunar
	    // occurrences.
	    Calendar time = Calendar.getInstance();
	    time.setTimeInMillis(startDate);
	    int alertLunarHour = time.get(Calendar.HOUR_OF_DAY);
	    int alertLunarMinute = time.get(Calendar.MINUTE);
	    
	    int solarAlermYear = time.get(Calendar.YEAR);
	    int solarAlermMonth = time.get(Calendar.MONTH);  // note: zero based!
	    int solarAlermDay = time.get(Calendar.DAY_OF_MONTH);
	    
	    // The lunar date of StartDate is what the lunar alerts repeat each lunar year.
	    LunarDate solarData = mLunarCalendarUitl.solarToLunar(time);
	    int alermLunarYear     = solarData.lunarYear;
	    int alermLunarMonth    = solarData.lunarMonth;
	    int alermLunarDay      = solarData.lunarDay;

        InstanceWindowManager.InstanceWindow instanceWindow = mInstanceWindowManager.getInstanceWindow();
        long start = instanceWindow.start;
        ArrayList<Long> reminders = new ArrayList<Long>();
        long[] solarReminders = new long[7];
        solarReminders[0] = -1;
        solarReminders[1] = -1;
        solarReminders[2] = -1;
        solarReminders[3] = -1;
        solarReminders[4] = -1;
        solarReminders[5] = -1;
        solarReminders[6] = -1;
        
        long[] lunarReminders = new long[7];
        lunarReminders[0] = -1;
        lunarReminders[1] = -1;
        lunarReminders[2] = -1;
        lunarReminders[3] = -1;
        lunarReminders[4] = -1;
        lunarReminders[5] = -1;
        lunarReminders[6] = -1;
        
        // this year and next year
        for (int k = 0; k < 2; k++) {
        	// Two passes: the current years, then both years plus one, so the alarm after this
        	// year's date is also present.
        	Logger.warning("ykm", "yykkmm alert_type:" + alertType + "  solor:2  lunar:1");
        	long alermLunarTime = -1;
        	long alermSolarTime = -1;
        	
        	// 1 computes only the lunar occurrence, 2 only the solar one, 3 both; any other value
        	// is treated as solar. A side that is not computed stays -1.
        	switch (alertType) {
    		case 1:
    			LunarDate alertLunar = new LunarDate(alermLunarYear, alermLunarMonth, alermLunarDay);
    			alermLunarTime = AlertTimeCalculator.calculateLunarAlertTime(mLunarCalendarUitl, currentLunarYear, alertLunar, alertLunarHour, alertLunarMinute);
    			break;
    		case 2:
    			// calculateSolarAlertTime is given a one-based month, hence the +1 on the
    			// zero-based Calendar month.
    			alermSolarTime = AlertTimeCalculator.calculateSolarAlertTime(currentSolorYear, solarAlermYear,
    	    			solarAlermMonth + 1, solarAlermDay, alertLunarHour, alertLunarMinute);
    			break;
    		case 3:
    			alermSolarTime = AlertTimeCalculator.calculateSolarAlertTime(currentSolorYear, solarAlermYear,
    	    			solarAlermMonth + 1, solarAlermDay, alertLunarHour, alertLunarMinute);
    			LunarDate alertBirthLunar = new LunarDate(alermLunarYear, alermLunarMonth, alermLunarDay);
    	       	alermLunarTime = AlertTimeCalculator.calculateLunarAlertTime(mLunarCalendarUitl, currentLunarYear, alertBirthLunar, alertLunarHour, alertLunarMinute);
    			break;
    		default:
    			alermSolarTime = AlertTimeCalculator.calculateSolarAlertTime(currentSolorYear, solarAlermYear,
    	    			solarAlermMonth + 1, solarAlermDay, alertLunarHour, alertLunarMinute);
    			break;
    		}
    	
            // The lead offsets match addRemindersForFixedAlerts. An uncomputed side is -1, so its
            // slots become negative and fail the window test.
            if ((cardRemins & 1) != 0) {
            	solarReminders[0] = alermSolarTime;
            	lunarReminders[0] = alermLunarTime;
            }
            if ((cardRemins & 2) != 0) {
            	solarReminders[1] = alermSolarTime - DateUtils.DAY_IN_MILLIS;
            	lunarReminders[1] = alermLunarTime - DateUtils.DAY_IN_MILLIS;
            }
            if ((cardRemins & 4) != 0) {
            	solarReminders[2] = alermSolarTime - 3 * DateUtils.DAY_IN_MILLIS;
            	lunarReminders[2] = alermLunarTime - 3 * DateUtils.DAY_IN_MILLIS;
            }
            if ((cardRemins & 8) != 0) {
            	solarReminders[3] = alermSolarTime - 7 * DateUtils.DAY_IN_MILLIS;
            	lunarReminders[3] = alermLunarTime - 7 * DateUtils.DAY_IN_MILLIS;
            }
            if ((cardRemins & 0x10) != 0) {
            	solarReminders[4] = alermSolarTime - 15 * DateUtils.DAY_IN_MILLIS;
            	lunarReminders[4] = alermLunarTime - 15 * DateUtils.DAY_IN_MILLIS;
            }
            if ((cardRemins & 0x20) != 0) {
            	solarReminders[5] = alermSolarTime - 30 * DateUtils.DAY_IN_MILLIS;
            	lunarReminders[5] = alermLunarTime - 30 * DateUtils.DAY_IN_MILLIS;
            }
            if ((cardRemins & 0x40) != 0) {
            	solarReminders[6] = alermSolarTime - 2 * DateUtils.DAY_IN_MILLIS;
            	lunarReminders[6] = alermLunarTime - 2 * DateUtils.DAY_IN_MILLIS;
            }

            // Solar and lunar times are filtered separately against the window start, and both
            // lists feed the same reminders list.
            for (long reminderTime : solarReminders) {
                if (reminderTime >= start) {
                    reminders.add(reminderTime);
                    if (DEBUG) {
                        String schedTime = DateUtils.formatDateTime(
                                mContext, reminderTime, DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_SHOW_TIME);
                        Logger.debug("ykm", "yykkmm remember alarm at " + reminderTime + " " + schedTime);
                    }
                }
            }
            
            for (long reminderTime : lunarReminders) {
                if (reminderTime >= start) {
                    reminders.add(reminderTime);       
                    if (DEBUG) {
                        String schedTime = DateUtils.formatDateTime(
                                mContext, reminderTime, DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_SHOW_TIME);
                        Logger.debug("ykm", "yykkmm remember lunar alarm at " + reminderTime + " " + schedTime);
                    }
                }
            }
            // Advancing both years makes the second pass compute next year's occurrences.
            currentSolorYear++;
            currentLunarYear++;
	    }
        
        // All times share event_type 25 and go through one applyBatch call on the app authority.
        int i = 0;
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        if (reminders.size() > 0) {
            for (Long alarmTime : reminders) {
                ContentValues values = new ContentValues();
                values.put("event_id", eventId);
                values.put("event_type", 25);
                values.put("alarm_time", alarmTime);
                operations.add(ContentProviderOperation.newInsert(ReminderUris.CONTENT_URI).withValues(values).build());                
            }
        }

        try {
            i = mContentResolver.applyBatch("com.lenovo.app.calendar", operations).length;
        } catch (RemoteException | OperationApplicationException e) {
            ThrowableExtension.printStackTrace(e);
        }

        //notify refresh the reminder
        notifyReminderChanged();

        return i;
    }

    /**
     * A single alarm a fixed count of days, weeks or months after StartDate, stored with
     * event_type 27.
     */
    private int addRemindersForPastTime(long eventId) {
        String[] args = new String[] { String.valueOf(eventId) };

        Cursor eventCursor = mDatabase.query("reminder", null,
                ID_SELECTION, args, null, null, null);

        long startDate = 0;
        int pastState = 0;
        int rePastTimes = 0;
        int hasAlarm = 0;
        try {
            if (eventCursor != null && eventCursor.moveToFirst()) {
                startDate = eventCursor.getLong(eventCursor.getColumnIndex("StartDate"));
                pastState = eventCursor.getInt(eventCursor.getColumnIndex("state"));
                rePastTimes = eventCursor.getInt(eventCursor.getColumnIndex("org"));
                hasAlarm = eventCursor.getInt(eventCursor.getColumnIndex("HasAlarm"));
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (eventCursor != null) eventCursor.close();	
        }

        // if hasAlarm not true,donot need scheduler
        if (hasAlarm == 0) return 0;

        // state: 0 days, 1 weeks, 2 months
        long nextPastTimeDate = startDate;
        // org holds the count and state the unit. StartDate Jan 10 with state 2 and org 3 gives
        // Apr 10 at the same time; with state 0 and org 3 it gives Jan 13.
        if (pastState == 0) {
            nextPastTimeDate = startDate + DateUtils.DAY_IN_MILLIS * rePastTimes;
        } else if (pastState == 1) {
            nextPastTimeDate = startDate + DateUtils.WEEK_IN_MILLIS * rePastTimes;
        } else if (pastState == 2) {
       	    Calendar calendar = Calendar.getInstance();
    	    calendar.setTimeInMillis(startDate);
            calendar.add(Calendar.MONTH, rePastTimes);
        	nextPastTimeDate = calendar.getTimeInMillis(); 
      	}

        InstanceWindowManager.InstanceWindow instanceWindow = mInstanceWindowManager.getInstanceWindow();
        long start = instanceWindow.start;
        int i = 0;
        // A time before the window start produces no row and a return of 0.
        if (nextPastTimeDate >= start) {
        	String schedTime = DateUtils.formatDateTime(
        			mContext, nextPastTimeDate, DateUtils.FORMAT_SHOW_DATE
        			| DateUtils.FORMAT_SHOW_TIME);
        	Logger.debug("CalendarAlarms", "yykkmm pasttime alarm at " + nextPastTimeDate + " " + schedTime);
        	ContentValues values = new ContentValues();
            values.put("event_id", eventId);
            values.put("event_type", 27);
            values.put("alarm_time", nextPastTimeDate);
            if (mContentResolver.insert(ReminderUris.CONTENT_URI, values) != null) {
                 i = 1;
                 notifyReminderChanged();
            }
        }

        return i;
    }

    /**
     * Plane tickets use the full addRemindersForEvent expansion, which labels type 7 rows with
     * event_type 28.
     */
    private int addRemindersForPlaneTicket(long eventId) {
        return addRemindersForEvent(eventId);
    }

    /**
     * Trains use the same expansion, where type 9 rows are labelled event_type 30.
     */
    private int addRemindersForTrain(long eventId) {
        return addRemindersForEvent(eventId);
    }

    /**
     * Health checks use the countdown expansion, where type 10 rows are labelled event_type 31.
     */
    private int addRemindersForHealthCheck(long eventId) {
        return addRemindersForCountdown(eventId);
    }

    /**
     * Single-occurrence alarms at StartDate shifted earlier by the AHEAD_TIMES entry from
     * alarm_time, with the same bit offsets as the fixed alerts; used for credit cards and health
     * checks.
     */
    private int addRemindersForCountdown(long eventId) {
        String[] args = new String[] { String.valueOf(eventId) };

        Cursor eventCursor = mDatabase.query("reminder", null,
                ID_SELECTION, args, null, null, null);

        long startDate = 0;
        int hasAlarm = 0;
        int cardRemins = 0;
        int advanceTime = 0;
        int type = 8;
        try {
            if (eventCursor != null && eventCursor.moveToFirst()) {
                startDate = eventCursor.getLong(eventCursor.getColumnIndex("StartDate"));
                advanceTime = eventCursor.getInt(eventCursor.getColumnIndex("alarm_time"));
                hasAlarm = eventCursor.getInt(eventCursor.getColumnIndex("HasAlarm"));
                cardRemins = eventCursor.getInt(eventCursor.getColumnIndex("card_reminders"));
                type = eventCursor.getInt(eventCursor.getColumnIndex("type"));
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (eventCursor != null) eventCursor.close(); 
        }

        // if hasAlarm not true,donot need scheduler
        if (hasAlarm == 0) return 0;

        // Unlike addRemindersForFixedAlerts, the advance time is applied before the offsets, so a
        // one-day offset counts back from the shifted time.
        long ahead = getAheadTimeMillis(advanceTime);
        startDate -= ahead;
        long[] reDateLine = new long[7];
        reDateLine[0] = -1;
        reDateLine[1] = -1;
        reDateLine[2] = -1;
        reDateLine[3] = -1;
        reDateLine[4] = -1;
        reDateLine[5] = -1;
        reDateLine[6] = -1;

        if ((cardRemins & 1) != 0) {
            reDateLine[0] = startDate;            
        }
        if ((cardRemins & 2) != 0) {
            reDateLine[1] = startDate - DateUtils.DAY_IN_MILLIS;
        }
        if ((cardRemins & 4) != 0) {
            reDateLine[2] = startDate - 3 * DateUtils.DAY_IN_MILLIS;
        }
        if ((cardRemins & 8) != 0) {
            reDateLine[3] = startDate - 7 * DateUtils.DAY_IN_MILLIS;
        }
        if ((cardRemins & 0x10) != 0) {
            reDateLine[4] = startDate - 15 * DateUtils.DAY_IN_MILLIS;
        }
        if ((cardRemins & 0x20) != 0) {
            reDateLine[5] = startDate - 30 * DateUtils.DAY_IN_MILLIS;
        }
        if ((cardRemins & 0x40) != 0) {
            reDateLine[6] = startDate - 2 * DateUtils.DAY_IN_MILLIS;
        }

        InstanceWindowManager.InstanceWindow instanceWindow = mInstanceWindowManager.getInstanceWindow();
        long start = instanceWindow.start;
        ArrayList<Long> reminders = new ArrayList<Long>();

        for (long time : reDateLine) {
            if (time >= start) {
                reminders.add(time);                
            }
        }

        int i = 0;
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        if (reminders.size() > 0) {
            // Type 10 rows are labelled 31 and everything else 29, matching toReminderType for the
            // two kinds that reach this method.
            int eventType = 29;
            if (type == 10) {
                eventType = 31;
            } else if (type == 8) {
                eventType = 29;
            }
            for (Long alarmTime : reminders) {
                ContentValues values = new ContentValues();
                values.put("event_id", eventId);
                values.put("event_type", eventType);
                values.put("alarm_time", alarmTime);
                operations.add(ContentProviderOperation.newInsert(ReminderUris.CONTENT_URI).withValues(values).build());                
            }
        }

        try {
            i = mContentResolver.applyBatch("com.lenovo.app.calendar", operations).length;
        } catch (RemoteException | OperationApplicationException e) {
            ThrowableExtension.printStackTrace(e);
        }

        //notify refresh the reminder
        notifyReminderChanged();

        return i;
    }

    /**
     * Birthday alarms for this year and next. The stored date may be solar or lunar (IsLunar), the
     * alert may follow either calendar or both (AlertType), and birthday_reminders selects the
     * lead times; rows use event_type 0.
     */
    private int addRemindersForBirthday(long eventId) {
    	Logger.info("LeCalendarProvider", "addRemindforBirthday id " + eventId);
        int i = 0;
        String[] args = new String[] { String.valueOf(eventId) };
        Cursor birthdayCursor = mDatabase.query("birthday", null,
                ID_SELECTION, args, null, null, null);
        int hasAlarm;
        int year;
        int month;
        int day;
        long alertTime;
        int cardRemins;
        int isLunar;
        int alertType;
        int alerIsLeapMonth;
        int isDeleted;
        try {
            // An id with no row returns 0; the finally block still closes the cursor.
            if (!birthdayCursor.moveToFirst()) {
                Logger.warning("LeCalendarProvider", "addRemindersForBirthday failed, cusor is empty");
                return i;
            }
            hasAlarm = birthdayCursor.getInt(birthdayCursor.getColumnIndex("HasAlarm"));
            year = birthdayCursor.getInt(birthdayCursor.getColumnIndex("year"));
            month = birthdayCursor.getInt(birthdayCursor.getColumnIndex("month"));
            day = birthdayCursor.getInt(birthdayCursor.getColumnIndex("day"));
            alertTime = birthdayCursor.getLong(birthdayCursor.getColumnIndex("AlertTime"));
            cardRemins = birthdayCursor.getInt(birthdayCursor.getColumnIndex("birthday_reminders"));
            isLunar = birthdayCursor.getInt(birthdayCursor.getColumnIndex("IsLunar"));
            alertType = birthdayCursor.getInt(birthdayCursor.getColumnIndex("AlertType"));
            alerIsLeapMonth = birthdayCursor.getInt(birthdayCursor.getColumnIndex("is_leap_month"));
            isDeleted = birthdayCursor.getInt(birthdayCursor.getColumnIndex("is_deleted"));
        } finally {
            birthdayCursor.close();
        }

        // if hasAlarm not true,donot need scheduler
        if (hasAlarm == 0 || isDeleted == 1) return i;

        // Rows without an alarm or marked deleted return before anything is computed. Otherwise
        // the current solar and lunar years seed the first pass, and AlertTime supplies only the
        // hour and minute.
        Calendar now = Calendar.getInstance();
        int currentSolorYear = now.get(Calendar.YEAR);

        LunarCalendarUtil mLunarCalendarUitl = LunarCalendarUtil.getInstance(mContext);
        LunarDate lunarData = mLunarCalendarUitl.solarToLunar(now);
        int currentLunarYear = lunarData.lunarYear;

        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(alertTime);
        int alertHour = time.get(Calendar.HOUR_OF_DAY);
        int alertMinute = time.get(Calendar.MINUTE);

        // Years at or below 1900 or above 2036 are replaced by
        // AlertTimeCalculator.DEFAULT_BIRTH_YEAR; a stored year of 0, for example, uses the
        // default.
        int birthSolorYear = year;
        if (birthSolorYear <= 1900 || birthSolorYear > 2036) {
            birthSolorYear = AlertTimeCalculator.DEFAULT_BIRTH_YEAR;
        }

        InstanceWindowManager.InstanceWindow instanceWindow = mInstanceWindowManager.getInstanceWindow();
        long start = instanceWindow.start;
        ArrayList<Long> reminders = new ArrayList<Long>();
        long[] solarReminders = new long[7];
        solarReminders[0] = -1;
        solarReminders[1] = -1;
        solarReminders[2] = -1;
        solarReminders[3] = -1;
        solarReminders[4] = -1;
        solarReminders[5] = -1;
        solarReminders[6] = -1;

        long[] lunarReminders = new long[7];
        lunarReminders[0] = -1;
        lunarReminders[1] = -1;
        lunarReminders[2] = -1;
        lunarReminders[3] = -1;
        lunarReminders[4] = -1;
        lunarReminders[5] = -1;
        lunarReminders[6] = -1;

        // this year and next year
        for (int k = 0; k < 2; k++) {
            // Both times start at -1 each pass, so a calendar not chosen by AlertType yields
            // negative slots that fail the window test.
            long birthLunarTime = -1;
            long birthSolarTime = -1;

            int[] alertSolar;
            LunarDate birthLunarDate;
            // Solar birthday: month is passed to calculateSolarAlertTime as stored and to
            // calculateLunarBirthday as month - 1. For AlertType 1 only the lunar equivalent is
            // alerted, for 3 both, and otherwise the solar date.
            if (isLunar == 0) {
                switch (alertType) {
                case 1:
                    birthLunarDate = AlertTimeCalculator.calculateLunarBirthday(mLunarCalendarUitl, birthSolorYear, month - 1, day);
                    birthLunarTime = AlertTimeCalculator.calculateLunarAlertTime(mLunarCalendarUitl, currentLunarYear, birthLunarDate, alertHour, alertMinute);
                    break;
                case 2:
                    birthSolarTime = AlertTimeCalculator.calculateSolarAlertTime(currentSolorYear, birthSolorYear,
                            month, day, alertHour, alertMinute);
                    break;
                case 3:
                    birthSolarTime = AlertTimeCalculator.calculateSolarAlertTime(currentSolorYear, birthSolorYear,
                            month, day, alertHour, alertMinute);
                    birthLunarDate = AlertTimeCalculator.calculateLunarBirthday(mLunarCalendarUitl, birthSolorYear, month - 1, day);
                    birthLunarTime = AlertTimeCalculator.calculateLunarAlertTime(mLunarCalendarUitl, currentLunarYear, birthLunarDate, alertHour, alertMinute);
                    break;
                default:
                    birthSolarTime = AlertTimeCalculator.calculateSolarAlertTime(currentSolorYear, birthSolorYear,
                            month, day, alertHour, alertMinute);
                    break;
                }
            } else {
                // Lunar birthday: the stored fields and is_leap_month form the lunar date.
                // AlertType 2 alerts only on its solar equivalent, 3 on both, and any other value
                // on the lunar date.
                birthLunarDate = new LunarDate(birthSolorYear, month, day, alerIsLeapMonth);
                switch (alertType) {
                case 1:
                    birthLunarTime = AlertTimeCalculator.calculateLunarAlertTime(mLunarCalendarUitl, currentLunarYear, birthLunarDate, alertHour, alertMinute);
                    break;
                case 2:
                    alertSolar = AlertTimeCalculator.calculateSolarBirthday(mLunarCalendarUitl, birthLunarDate);
                    // The same +1 month shift as in the remember path is applied to the converted
                    // solar month before calculateSolarAlertTime.
                    birthSolarTime = AlertTimeCalculator.calculateSolarAlertTime(currentSolorYear, alertSolar[0],
                            alertSolar[1] + 1, alertSolar[2], alertHour, alertMinute);
                    break;
                case 3:
                    alertSolar = AlertTimeCalculator.calculateSolarBirthday(mLunarCalendarUitl, birthLunarDate);
                    birthSolarTime = AlertTimeCalculator.calculateSolarAlertTime(currentSolorYear, alertSolar[0],
                            alertSolar[1] + 1, alertSolar[2], alertHour, alertMinute);
                    birthLunarTime = AlertTimeCalculator.calculateLunarAlertTime(mLunarCalendarUitl, currentLunarYear, birthLunarDate, alertHour, alertMinute);
                    break;
                default:
                    birthLunarTime = AlertTimeCalculator.calculateLunarAlertTime(mLunarCalendarUitl, currentLunarYear, birthLunarDate, alertHour, alertMinute);
                    break;
                }
            }

            // The lead offsets match the remember expansion: 0, 1, 3, 7, 15 and 30 days for bits 1
            // to 0x20, and 2 days for 0x40.
            if ((cardRemins & 1) != 0) {
                solarReminders[0] = birthSolarTime;
                lunarReminders[0] = birthLunarTime;
            }
            if ((cardRemins & 2) != 0) {
                solarReminders[1] = birthSolarTime - DateUtils.DAY_IN_MILLIS;
                lunarReminders[1] = birthLunarTime - DateUtils.DAY_IN_MILLIS;
            }
            if ((cardRemins & 4) != 0) {
                solarReminders[2] = birthSolarTime - 3 * DateUtils.DAY_IN_MILLIS;
                lunarReminders[2] = birthLunarTime - 3 * DateUtils.DAY_IN_MILLIS;
            }
            if ((cardRemins & 8) != 0) {
                solarReminders[3] = birthSolarTime - 7 * DateUtils.DAY_IN_MILLIS;
                lunarReminders[3] = birthLunarTime - 7 * DateUtils.DAY_IN_MILLIS;
            }
            if ((cardRemins & 0x10) != 0) {
                solarReminders[4] = birthSolarTime - 15 * DateUtils.DAY_IN_MILLIS;
                lunarReminders[4] = birthLunarTime - 15 * DateUtils.DAY_IN_MILLIS;
            }
            if ((cardRemins & 0x20) != 0) {
                solarReminders[5] = birthSolarTime - 30 * DateUtils.DAY_IN_MILLIS;
                lunarReminders[5] = birthLunarTime - 30 * DateUtils.DAY_IN_MILLIS;
            }
            if ((cardRemins & 0x40) != 0) {
                solarReminders[6] = birthSolarTime - 2 * DateUtils.DAY_IN_MILLIS;
                lunarReminders[6] = birthLunarTime - 2 * DateUtils.DAY_IN_MILLIS;
            }

            for (long j : solarReminders) {
                if (j >= start) {
                    reminders.add(j);                
                }
            }

            for (long j : lunarReminders) {
                if (j >= start) {
                    reminders.add(j);                
                }
            }
            // The second pass computes next year's birthday in both calendars.
            currentSolorYear++;
            currentLunarYear++;
        }

        // Birthday alarm rows carry event_type 0, the value deleteBirthday and updateBirthday use
        // to find them.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        if (reminders.size() > 0) {
            for (Long alarmTime : reminders) {
                ContentValues values = new ContentValues();
                values.put("event_id", eventId);
                values.put("event_type", 0);
                values.put("alarm_time", alarmTime);
                operations.add(ContentProviderOperation.newInsert(ReminderUris.CONTENT_URI).withValues(values).build());                
            }
        }

        try {
            i = mContentResolver.applyBatch("com.lenovo.app.calendar", operations).length;
        } catch (RemoteException | OperationApplicationException e) {
            ThrowableExtension.printStackTrace(e);
        }

        //notify refresh the reminder
        notifyReminderChanged();

        return i;
    }

    /**
     * An advertisement yields at most one alarm at its alarm_time with event_type 2, inserted
     * through the resolver; the return is 1 only when that insert returns a URI.
     */
    private int addRemindersForAdvertisement(long eventId) {
    	Logger.info("LeCalendarProvider", "addRemindersForAdvertisement id " + eventId);
        int i = 0;
        String[] args = new String[] { String.valueOf(eventId) };
        Cursor advertisementCursor = mDatabase.query("advertisement", null,
                ID_SELECTION, args, null, null, null);
        int hasAlarm;
        long alarmtime;
        try {
            if (!advertisementCursor.moveToFirst()) {
                Logger.warning("LeCalendarProvider", "addRemindersForAdvertisement failed, cusor is empty");
                return i;
            }
            hasAlarm = advertisementCursor.getInt(advertisementCursor.getColumnIndex("has_alarm"));
            alarmtime = advertisementCursor.getLong(advertisementCursor.getColumnIndex("alarm_time"));
        } finally {
        	advertisementCursor.close();
        }

        // if hasAlarm not true,donot need scheduler
        if (hasAlarm == 0) return i;

        InstanceWindowManager.InstanceWindow instanceWindow = mInstanceWindowManager.getInstanceWindow();
        long start = instanceWindow.start;
        if (alarmtime >= start) {
            ContentValues values = new ContentValues();
            values.put("event_id", eventId);
            values.put("event_type", 2);
            values.put("alarm_time", alarmtime);
            if (mContentResolver.insert(ReminderUris.CONTENT_URI, values) != null) {
                i = 1;
            }
            notifyReminderChanged();
        }

        return i;
    }

    /**
     * Treats type as an index into CalendarUris.AHEAD_TIMES and returns that many minutes in
     * milliseconds: an entry of 15 gives 900000. A null array, a negative index or one past the
     * end gives 0.
     */
    private static long getAheadTimeMillis(int type) {
        final int[] mAheadTimes = CalendarUris.AHEAD_TIMES;
        
        if (mAheadTimes == null || mAheadTimes.length <= type || type < 0)
            return 0;
        return mAheadTimes[type] * 60 * 1000L;
    }

    /**
     * Counts Category rows with exactly this display name; the cursor is closed on both the empty
     * and the found path.
     */
    private boolean hasCategory(String name) {
        String[] args = new String[] { name };
        Cursor categoryCursor = mDatabase.query("Category", null,
                "display_name=?", args, null, null, null);
        if (categoryCursor == null) return false;

        int member = categoryCursor.getCount();
        if (member == 0) {
           categoryCursor.close();
           return false;
        }
        categoryCursor.close();
        
        return true;
    }

    private int addTodoAlarm(long eventId, ContentValues values) {
        int i = 0;
        if (values.containsKey("has_alarm") &&
        	values.containsKey("trigger") &&
        	values.getAsInteger("has_alarm") != 0 &&
        	values.getAsLong("trigger") > 0) {
            ContentValues cv = new ContentValues();
            cv.put("event_id", eventId);
            cv.put("event_type", 1);
            cv.put("alarm_time", values.getAsLong("trigger"));
            if (mContentResolver.insert(ReminderUris.CONTENT_URI, cv) != null) {
                 i = 1;
            } else {
                 i = 0;
            }
        }
        return i;
    }

    /**
     * Each case picks a table and projection map and, for filtered cases, prepends its arguments
     * so they bind to the where text appended by the builder. The next-alarm case runs its own raw
     * query, and unknown URIs throw.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String groupBy = null;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // Reads go through the helper's readable handle, not mDatabase.
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        switch (URI_MATCHER.match(uri)) {
        case BIRTHDAY:
        case BIRTHDAY_SYNC:
            qb.setTables("birthday");
            qb.setProjectionMap(BIRTHDAY_PROJECTION_MAP);
            break;
        case BIRTHDAY_ID:
        case BIRTHDAY_SYNC_ID:
            qb.setTables("birthday");
            qb.setProjectionMap(BIRTHDAY_PROJECTION_MAP);
            // appendWhere text is placed before the caller's selection, so the id is prepended to
            // match the first placeholder.
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(ContentUris.parseId(uri)));
            qb.appendWhere(ID_SELECTION);
            break;
    	case TODO:
        case TODO_SYNC:
            qb.setTables("Todo");
            qb.setProjectionMap(TODO_PROJECTION_MAP);
            break; 
        case TODO_ID:
        case TODO_SYNC_ID:
            qb.setTables("Todo");
            qb.setProjectionMap(TODO_PROJECTION_MAP);
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(ContentUris.parseId(uri)));
            qb.appendWhere(ID_SELECTION);
            break;
        case CATEGORY:
        case CATEGORY_SYNC:
            qb.setTables("Category");
            qb.setProjectionMap(CATEGORY_PROJECTION_MAP);
            break; 
        case CATEGORY_ID:
        case CATEGORY_SYNC_ID:
            qb.setTables("Category");
            qb.setProjectionMap(CATEGORY_PROJECTION_MAP);
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(ContentUris.parseId(uri)));
            qb.appendWhere(ID_SELECTION);
            break;
        case CALENDAR_ALARMS:
            qb.setTables("CalendarAlarms");
            qb.setProjectionMap(CALENDAR_ALARMS_PROJECTION_MAP);
            break;
        case CALENDAR_ALARMS_ID:    
            qb.setTables("CalendarAlarms");
            qb.setProjectionMap(CALENDAR_ALARMS_PROJECTION_MAP);
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(ContentUris.parseId(uri)));
            qb.appendWhere(ID_SELECTION);
            break;
        case CALENDAR_REMINDERS:    
            qb.setTables("CalendarReminders");
            qb.setProjectionMap(CALENDAR_REMINDERS_PROJECTION_MAP);
            break;
        case CALENDAR_REMINDERS_ID:    
            qb.setTables("CalendarReminders");
            qb.setProjectionMap(CALENDAR_REMINDERS_PROJECTION_MAP);
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(ContentUris.parseId(uri)));
            qb.appendWhere(ID_SELECTION);
            break;
        // No projection map is set, so any column of the joined tables can be requested; clashing
        // names need the table aliases.
        case CALENDAR_ALARMS_WITH_EVENT:
            Logger.warning("LeCalendarProvider", "yykkmm tables: " + CALENDAR_ALARMS_WITH_EVENT_JOIN_TABLES_LIST);
            qb.setTables(CALENDAR_ALARMS_WITH_EVENT_JOIN_TABLES_LIST);
            break;
        case AKO_EVENT_NOTE:
            qb.setTables("reminder");
            qb.setProjectionMap(REMINDER_PROJECTION_MAP);
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(2));
            qb.appendWhere("type=?");
            break;            
        // Two prepends produce [type, id, caller args...]. For note id 5 the args start ["2",
        // "5"], binding type=2 and _id=5 in type=? AND _id=?.
        case AKO_EVENT_NOTE_ID: {
            long eventId = ContentUris.parseId(uri); 
            qb.setTables("reminder");
            qb.setProjectionMap(REMINDER_PROJECTION_MAP);
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(eventId));
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(2));
            qb.appendWhere("type=? AND _id=?");            
            break;
        }
        case AKO_EVENT_REMINDER:
            qb.setTables("reminder");
            qb.setProjectionMap(REMINDER_PROJECTION_MAP);
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(1));
            qb.appendWhere("type=?");            
            break;
        case AKO_EVENT_REMINDER_ID: {
            long eventId = ContentUris.parseId(uri); 
            qb.setTables("reminder");
            qb.setProjectionMap(REMINDER_PROJECTION_MAP);
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(eventId));
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(1));
            qb.appendWhere("type=? AND _id=?");            
            break;
        }
        case AKO_EVENT_CARD:
            qb.setTables("reminder");
            qb.setProjectionMap(REMINDER_PROJECTION_MAP);
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(0));
            qb.appendWhere("type=?");            
            break;
        case AKO_EVENT_CARD_ID: {
            long eventId = ContentUris.parseId(uri); 
            qb.setTables("reminder");
            qb.setProjectionMap(REMINDER_PROJECTION_MAP);
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(eventId));
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(0));
            qb.appendWhere("type=? AND _id=?");            
            break;
        }
        case AKO_EVENT_FLIGHT:
            qb.setTables("reminder");
            qb.setProjectionMap(REMINDER_PROJECTION_MAP);
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(3));
            qb.appendWhere("type=?");            
            break;                
        case AKO_EVENT_FLIGHT_ID: {
            long eventId = ContentUris.parseId(uri); 
            qb.setTables("reminder");
            qb.setProjectionMap(REMINDER_PROJECTION_MAP);
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(eventId));
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(3));
            qb.appendWhere("type=? AND _id=?");            
            break;
        }
        // No type filter: every row of the reminder table is visible through this code.
        case AKO_EVENT:
        case AKO_EVENT_SYNC:
            qb.setTables("reminder");
            qb.setProjectionMap(REMINDER_PROJECTION_MAP);           
            break;           
        case AKO_EVENT_ID:
        case AKO_EVENT_SYNC_ID: {
            long eventId = ContentUris.parseId(uri); 
            qb.setTables("reminder");
            qb.setProjectionMap(REMINDER_PROJECTION_MAP);
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(eventId));
            qb.appendWhere(ID_SELECTION);            
            break;
        }
        case AKO_SYNC:
        case AKO_SYNC_SYNC:
            qb.setTables("sync");
            qb.setProjectionMap(SYNC_PROJECTION_MAP);           
            break;
        case AKO_SYNC_ID:
        case AKO_SYNC_SYNC_ID: {
            long eventId = ContentUris.parseId(uri); 
            qb.setTables("sync");
            qb.setProjectionMap(SYNC_PROJECTION_MAP);
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(eventId));
            qb.appendWhere(ID_SELECTION);            
            break;
        }
        case AKO_EVENT_REMEMBER:
            qb.setTables("reminder");
            qb.setProjectionMap(REMINDER_PROJECTION_MAP);
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(4));
            qb.appendWhere("type=?");            
            break;                 
        case AKO_EVENT_REMEMBER_ID: {
            long eventId = ContentUris.parseId(uri); 
            qb.setTables("reminder");
            qb.setProjectionMap(REMINDER_PROJECTION_MAP);
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(eventId));
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(4));
            qb.appendWhere("type=? AND _id=?");            
            break;
        }
        case AKO_EVENT_COUNTDOWN:
            qb.setTables("reminder");
            qb.setProjectionMap(REMINDER_PROJECTION_MAP);
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(5));
            qb.appendWhere("type=?");            
            break;
        case AKO_EVENT_COUNTDOWN_ID: {
            long eventId = ContentUris.parseId(uri); 
            qb.setTables("reminder");
            qb.setProjectionMap(REMINDER_PROJECTION_MAP);
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(eventId));
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(5));
            qb.appendWhere("type=? AND _id=?");            
            break;
        }
        case AKO_EVENT_PASTTIME:
            qb.setTables("reminder");
            qb.setProjectionMap(REMINDER_PROJECTION_MAP);
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(6));
            qb.appendWhere("type=?");            
            break;
        case AKO_EVENT_PASTTIME_ID: {
            long eventId = ContentUris.parseId(uri); 
            qb.setTables("reminder");
            qb.setProjectionMap(REMINDER_PROJECTION_MAP);
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(eventId));
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(6));
            qb.appendWhere("type=? AND _id=?");            
            break;
        }
        case SNOOZE:
            qb.setTables("Snooze");
            qb.setProjectionMap(SNOOZE_PROJECTION_MAP);
            break;
        case SNOOZE_ID:
            qb.setTables("Snooze");
            qb.setProjectionMap(SNOOZE_PROJECTION_MAP);
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(ContentUris.parseId(uri)));
            qb.appendWhere(ID_SELECTION);
            break;            
        // Returns reminder-kind alarm rows with times after the threshold in the id segment,
        // latest first. The caller's projection, selection, arguments and sort order are ignored
        // by this raw query.
        case NEXT_ALARM_TIMES_FOR_EACH_REMINDER: {
            long time = ContentUris.parseId(uri);
            String schedTime = DateUtils.formatDateTime(mContext, time,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
            Logger.warning("ykm", "yykkmmm ; time:" + schedTime);
            String query = "SELECT * FROM CalendarReminders WHERE alarm_time>? AND event_type>20 AND event_type<33 ORDER BY alarm_time DESC";
            Logger.warning("ykm", "yykkmmm ; query:" + query);
            String[] whereArgs = new String[] { String.valueOf(time) };

            return db.rawQuery(query, whereArgs);
        }
        case COLOR_THEME:
            qb.setTables("color_theme");
            qb.setProjectionMap(COLOR_THEME_PROJECTION_MAP);
            break;
        case COLOR_THEME_ID:
            qb.setTables("color_theme");
            qb.setProjectionMap(COLOR_THEME_PROJECTION_MAP);
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(ContentUris.parseId(uri)));
            qb.appendWhere(ID_SELECTION);
            break;
        case IMAGE_THEME:
            qb.setTables("image_theme");
            qb.setProjectionMap(IMAGE_THEME_PROJECTION_MAP);
            break;
        case IMAGE_THEME_ID:
            qb.setTables("image_theme");
            qb.setProjectionMap(IMAGE_THEME_PROJECTION_MAP);
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(ContentUris.parseId(uri)));
            qb.appendWhere(ID_SELECTION);
            break;
        case AKO_EVENT_PLANE_TICKET:
            qb.setTables("reminder");
            qb.setProjectionMap(REMINDER_PROJECTION_MAP);
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(7));
            qb.appendWhere("type=?");            
            break;
        case AKO_EVENT_PLANE_TICKET_ID: {
            long eventId = ContentUris.parseId(uri); 
            qb.setTables("reminder");
            qb.setProjectionMap(REMINDER_PROJECTION_MAP);
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(eventId));
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(7));
            qb.appendWhere("type=? AND _id=?");            
            break;
        }
        case AKO_EVENT_CREDIT_CARD:
            qb.setTables("reminder");
            qb.setProjectionMap(REMINDER_PROJECTION_MAP);
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(8));
            qb.appendWhere("type=?");            
            break;
        case AKO_EVENT_CREDIT_CARD_ID: {
            long eventId = ContentUris.parseId(uri); 
            qb.setTables("reminder");
            qb.setProjectionMap(REMINDER_PROJECTION_MAP);
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(eventId));
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(8));
            qb.appendWhere("type=? AND _id=?");            
            break;
        }
        case AKO_EVENT_TRAIN:
            qb.setTables("reminder");
            qb.setProjectionMap(REMINDER_PROJECTION_MAP);
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(9));
            qb.appendWhere("type=?");            
            break;
        case AKO_EVENT_TRAIN_ID: {
            long eventId = ContentUris.parseId(uri); 
            qb.setTables("reminder");
            qb.setProjectionMap(REMINDER_PROJECTION_MAP);
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(eventId));
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(9));
            qb.appendWhere("type=? AND _id=?");            
            break;
        }
        case AKO_EVENT_HEALTH_CHECK:
            qb.setTables("reminder");
            qb.setProjectionMap(REMINDER_PROJECTION_MAP);
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(10));
            qb.appendWhere("type=?");            
            break;
        case AKO_EVENT_HEALTH_CHECK_ID: {
            long eventId = ContentUris.parseId(uri); 
            qb.setTables("reminder");
            qb.setProjectionMap(REMINDER_PROJECTION_MAP);
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(eventId));
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(10));
            qb.appendWhere("type=? AND _id=?");            
            break;
        }
        case ADVERTISEMENT:
            qb.setTables("advertisement");
            qb.setProjectionMap(ADVERTISEMENT_PROJECTION_MAP);
            break;
        case ADVERTISEMENT_ID:
            qb.setTables("advertisement");
            qb.setProjectionMap(ADVERTISEMENT_PROJECTION_MAP);
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(ContentUris.parseId(uri)));
            qb.appendWhere(ID_SELECTION);
            break;
        case RESIDENT_NOTIFICATION_ADV:
            qb.setTables("resident_notification_adv");
            qb.setProjectionMap(RESIDENT_ADV_PROJECTION_MAP);
            break;
        case RESIDENT_NOTIFICATION_ADV_ID:
            qb.setTables("resident_notification_adv");
            qb.setProjectionMap(RESIDENT_ADV_PROJECTION_MAP);
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(ContentUris.parseId(uri)));
            qb.appendWhere(ID_SELECTION);
            break;
        case AKO_EVENT_HOTEL:
            qb.setTables("reminder");
            qb.setProjectionMap(REMINDER_PROJECTION_MAP);
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(11));
            qb.appendWhere("type=?");            
            break;
        case AKO_EVENT_HOTEL_ID: {
            long eventId = ContentUris.parseId(uri); 
            qb.setTables("reminder");
            qb.setProjectionMap(REMINDER_PROJECTION_MAP);
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(eventId));
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(11));
            qb.appendWhere("type=? AND _id=?");            
            break;
        }
        //smart lockscreen
        case AKO_EVENT_PLANE_TICKET_SMART_ALERT:
            qb.setTables("reminder");
            // The smart lockscreen cases filter by type as the app cases do but swap in
            // SMART_ALERT_PROJECTION_MAP, so only _id and data2 can be returned.
            qb.setProjectionMap(SMART_ALERT_PROJECTION_MAP);
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(7));
            qb.appendWhere("type=?");            
            break;
        case AKO_EVENT_PLANE_TICKET_SMART_ALERT_ID: {
            long eventId = ContentUris.parseId(uri); 
            qb.setTables("reminder");
            qb.setProjectionMap(SMART_ALERT_PROJECTION_MAP);
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(eventId));
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(7));
            qb.appendWhere("type=? AND _id=?");            
            break;
        }
        case AKO_EVENT_CREDIT_CARD_SMART_ALERT:
            qb.setTables("reminder");
            qb.setProjectionMap(SMART_ALERT_PROJECTION_MAP);
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(8));
            qb.appendWhere("type=?");            
            break;
        case AKO_EVENT_CREDIT_CARD_SMART_ALERT_ID: {
            long eventId = ContentUris.parseId(uri); 
            qb.setTables("reminder");
            qb.setProjectionMap(SMART_ALERT_PROJECTION_MAP);
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(eventId));
            selectionArgs = appendSelectionArg(selectionArgs, String.valueOf(8));
            qb.appendWhere("type=? AND _id=?");            
            break;
        }
        default:
            throw new IllegalArgumentException("Unknown uri:" + uri);
        }

        // No grouping is set by any case, so groupBy stays null; having is always null.
        Cursor c = qb.query(db, projection, selection, selectionArgs, groupBy,
                null /* having */, sortOrder);

        return c;
    }

    // the new argument goes first, matching the where clause appended by the query builder
    private String[] appendSelectionArg(String[] selectionArgs, String selectionPart) {
        // A null argument array becomes a single-element one, so ID_SELECTION binds even when the
        // caller passed no arguments.
        if (selectionArgs == null) {
            return new String[] { selectionPart };
        } else  {
            int oldLength = selectionArgs.length;
            String[] newSelectionArgs = new String[oldLength + 1];
            newSelectionArgs[0] = selectionPart;
            System.arraycopy(selectionArgs, 0, newSelectionArgs, 1, oldLength);
            return newSelectionArgs;
        }
    }

    /**
     * Stamps modification times on app kinds, then routes to per-row helpers that rewrite the row
     * and rebuild its alarms when scheduling columns change. The rebuild and schedule codes return
     * early without notifyChange; every other successful path notifies on the request URI.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;

        long sysTime = System.currentTimeMillis();

        int type = URI_MATCHER.match(uri);

        //Add modify time    	
        switch (type) {
        // The same stamping as insert, extended to the by-id codes and AKO_EVENT. The sync codes
        // are absent, so sync updates keep their own timestamps.
        case BIRTHDAY:
        case BIRTHDAY_ID:
        case TODO:
        case TODO_ID:
        case CATEGORY:
        case CATEGORY_ID:
        case AKO_EVENT_NOTE:
        case AKO_EVENT_NOTE_ID:
        case AKO_EVENT_REMINDER:
        case AKO_EVENT_REMINDER_ID:
        case AKO_EVENT_CARD:
        case AKO_EVENT_CARD_ID:
        case AKO_EVENT_FLIGHT:
        case AKO_EVENT_FLIGHT_ID:
        case AKO_EVENT:
        case AKO_EVENT_ID:
        case AKO_EVENT_REMEMBER:
        case AKO_EVENT_REMEMBER_ID:
        case AKO_EVENT_COUNTDOWN:
        case AKO_EVENT_COUNTDOWN_ID:
        case AKO_EVENT_PASTTIME:
        case AKO_EVENT_PASTTIME_ID:
        case AKO_EVENT_PLANE_TICKET:
        case AKO_EVENT_PLANE_TICKET_ID:
        case AKO_EVENT_CREDIT_CARD:
        case AKO_EVENT_CREDIT_CARD_ID:
        case AKO_EVENT_TRAIN:
        case AKO_EVENT_TRAIN_ID:
        case AKO_EVENT_HEALTH_CHECK:
        case AKO_EVENT_HEALTH_CHECK_ID:
        case AKO_EVENT_HOTEL:
        case AKO_EVENT_HOTEL_ID:
            mTimeOffset = PreferenceUtils.getLong(getContext(), "time_offset_of_net", 0L);
            values.put("net_last_modified_time", sysTime - mTimeOffset);
            values.put("local_last_modified_time", sysTime);
            break;
        default:
            break;
        }

        switch (type) {             
        // Each birthday matching the caller's selection is updated through updateBirthday, which
        // rewrites its alarms when scheduling columns change.
        case BIRTHDAY:
        case BIRTHDAY_SYNC: {
            Cursor c = mDatabase.query("birthday", ID_PROJECTION, selection, selectionArgs, null, null, null);
            try {
                while (c.moveToNext()) {
                    long id = c.getLong(0);
                    count += updateBirthday(id, values, true);                    
                }
            } finally {
                c.close();
            } 
            break;
        }
        case BIRTHDAY_ID:
        case BIRTHDAY_SYNC_ID: {
            long id = ContentUris.parseId(uri);
            count = updateBirthday(id, values, false);    
            break;
        }
        case TODO:
        case TODO_SYNC: {
            Cursor c = mDatabase.query("Todo", ID_PROJECTION, selection, selectionArgs, null, null, null);
            try {
                while (c.moveToNext()) {
                    long id = c.getLong(0);
                    count += updateTodo(id, values, true);
                }
            } finally {
                c.close();
            } 
            break;
        }
        case TODO_ID:
        case TODO_SYNC_ID: {
            long id = ContentUris.parseId(uri);
            count = updateTodo(id, values, false);
            break;
        }
        case CATEGORY:
        case CATEGORY_SYNC: {
            Cursor c = mDatabase.query("Category", DISPLAY_NAME_PROJECTION, selection,
                    selectionArgs, null, null, null);
            try {
                while (c.moveToNext()) {
                    String name = c.getString(0); 
                    count += updateCategory(name, values, true);
                }
            } finally {
                c.close();
            } 
            break;
        }
        case CATEGORY_ID:
        case CATEGORY_SYNC_ID: {
            // The id is first turned into the category name; an id with no row leaves count at 0
            // and still reaches notifyChange.
            long id = ContentUris.parseId(uri);
            Cursor c = mDatabase.query("Category", DISPLAY_NAME_PROJECTION, ID_SELECTION,
                    new String[] { Long.toString(id) }, null, null, null);
            if (c != null && c.moveToFirst()) {
                String name = c.getString(0);
                c.close();
                count = updateCategory(name, values, false);
                break;
            }
            if (c != null) {
                c.close();
            } 
            break;
        }
        // Direct alarm-row updates, such as alarm state changes, bypass any regeneration.
        case CALENDAR_ALARMS:
            Logger.warning("LeCalendarProvider", "yykkmm update alarm");
            count = mDatabase.update("CalendarAlarms", values, selection,
                            selectionArgs);
            break;
        case CALENDAR_ALARMS_ID: {
            long id = ContentUris.parseId(uri);
            count = mDatabase.update("CalendarAlarms", values, ID_SELECTION,
                    new String[] { String.valueOf(id) });
            break;
        }
        // Alarm times are only ever regenerated, so updating them directly is refused.
        case CALENDAR_REMINDERS:
        case CALENDAR_REMINDERS_ID:
            throw new IllegalArgumentException("yykkmm Reminders should not be updated, either insert or delete" + uri);
            
        // Rescheduling requests carry no values and return 0 before the notifyChange at the end of
        // the method.
        case SCHEDULE_ALARMS:
            mReminderScheduler.scheduleAlarms(false);
            return 0;
        case SCHEDULE_ALARMS_REMOVE:
            mReminderScheduler.scheduleAlarms(true);
            return 0;                                            
        case AKO_EVENT_NOTE:
        case AKO_EVENT_REMINDER:
        case AKO_EVENT_CARD:
        case AKO_EVENT_FLIGHT:
        case AKO_EVENT:
        case AKO_EVENT_REMEMBER:
        case AKO_EVENT_COUNTDOWN:
        case AKO_EVENT_PASTTIME:
        case AKO_EVENT_PLANE_TICKET:
        case AKO_EVENT_CREDIT_CARD:
        case AKO_EVENT_TRAIN:
        case AKO_EVENT_HEALTH_CHECK:
        case AKO_EVENT_HOTEL:
        case AKO_EVENT_SYNC: {
            // Each row's own type column decides the alarm event_type, so one bulk update may
            // rebuild alarms of several kinds.
            Cursor c = mDatabase.query("reminder", ID_TYPE_PROJECTION, selection, selectionArgs, null, null, null);
            try {
                while (c.moveToNext()) {
                    long id = c.getLong(0);
                    int eventType = c.getInt(1);
                    int reminderType = toReminderType(eventType);
                    count += updateReminder(id, values, reminderType, true);
                }
            } finally {
                c.close();
            } 
            break;
        }
        case AKO_EVENT_NOTE_ID:
        case AKO_EVENT_REMINDER_ID:
        case AKO_EVENT_CARD_ID:
        case AKO_EVENT_FLIGHT_ID:
        case AKO_EVENT_ID:
        case AKO_EVENT_REMEMBER_ID:
        case AKO_EVENT_COUNTDOWN_ID:
        case AKO_EVENT_PASTTIME_ID:
        case AKO_EVENT_PLANE_TICKET_ID:
        case AKO_EVENT_CREDIT_CARD_ID:
        case AKO_EVENT_TRAIN_ID:
        case AKO_EVENT_HEALTH_CHECK_ID:
        case AKO_EVENT_HOTEL_ID:
        case AKO_EVENT_SYNC_ID: {
            // The type is read from the stored row rather than from the URI, so an id reached
            // through a different kind's URI is still handled under its real type; a missing id
            // leaves count at 0.
            long id = ContentUris.parseId(uri);
            String[] args = new String[] { String.valueOf(id) };
            Cursor c = mDatabase.query("reminder", ID_TYPE_PROJECTION, ID_SELECTION, args, null, null, null);
            try {
                if (c.moveToFirst()) {
                    int eventType = c.getInt(1);
                    int reminderType = toReminderType(eventType);
                    count += updateReminder(id, values, reminderType, false);
                }
            } finally {
                c.close();
            } 
            break;
        }
        case AKO_SYNC:
        case AKO_SYNC_SYNC:
            count = mDatabase.update("sync", values, selection, selectionArgs);
            break;
        case AKO_SYNC_ID:
        case AKO_SYNC_SYNC_ID: {
            long id = ContentUris.parseId(uri);
            // As in delete, the numeric id literal comes first and any caller selection is ANDed
            // after it.
            String whereStr = "_id=" + id;
            if (!TextUtils.isEmpty(selection)) {
                whereStr = whereStr + " AND " + selection;
            }
            count = mDatabase.update("sync", values, whereStr, selectionArgs);
            break;
        }
        case UPDATE_REMINDER_INSTANCE: {
            Logger.debug("LeCalendarProvider", "yykkmm start update reminder instance");
            // The window is moved first because every helper below keeps only times at or after
            // its start. Both alarm tables are then emptied and rebuilt, reminder rows first, then
            // birthdays, todos and advertisements. This case returns 0 without notifyChange, and
            // the helpers notify and schedule on their own.
            updateInstanceWindow();
            mDatabase.delete("CalendarReminders", null, null);
            mDatabase.delete("CalendarAlarms", null, null);

            Cursor birthdayCursor = mDatabase.query("birthday", ID_PROJECTION, null, null, null, null, null);
            // All four cursors are opened before the loops and closed together in the finally
            // block, whichever loop throws.
            Cursor eventCursor = mDatabase.query("reminder", ID_TYPE_PROJECTION, null, null, null, null, null);
            Cursor todoCursor = mDatabase.query("Todo", new String[] { "_id", "has_alarm", "trigger" },
                    null, null, null, null, null);
            Cursor advertisementCursor = mDatabase.query("advertisement", ID_PROJECTION, null, null, null, null, null);
            try {
                while (eventCursor.moveToNext()) {
                    long id = eventCursor.getLong(0);
                    int eventType = eventCursor.getInt(1);
                    int reminderType = toReminderType(eventType);
                    addRemindersByType(id, reminderType);
                }
                while (birthdayCursor.moveToNext()) {
                    long id = birthdayCursor.getLong(0);
                    addRemindersForBirthday(id);
                }
                // addTodoAlarm reads only has_alarm and trigger from a ContentValues, so a small
                // one is built from each cursor row.
                while (todoCursor.moveToNext()) {
                    long id = todoCursor.getLong(0);
                    ContentValues cv = new ContentValues();
                    cv.put("has_alarm", todoCursor.getInt(1));
                    cv.put("trigger", todoCursor.getLong(2));
                    addTodoAlarm(id, cv);
                }
                while (advertisementCursor.moveToNext()) {
                    long id = advertisementCursor.getLong(0);
                    addRemindersForAdvertisement(id);
                }
            } finally {
            	birthdayCursor.close();
                eventCursor.close();
                todoCursor.close();
                advertisementCursor.close();
            } 
   
            return 0;
        }
        case SNOOZE:
            count = mDatabase.update("Snooze", values, selection, selectionArgs);
            break;
        case SNOOZE_ID: {
            long id = ContentUris.parseId(uri);
            count = mDatabase.update("Snooze", values, ID_SELECTION,
                    new String[] { String.valueOf(id) });
            break;
        }
        case COLOR_THEME:
            count = mDatabase.update("color_theme", values, selection,
                            selectionArgs);
            break;
        case COLOR_THEME_ID: {
            long id = ContentUris.parseId(uri);
            count = mDatabase.update("color_theme", values, ID_SELECTION,
                    new String[] { String.valueOf(id) });
            break;
        }
        case IMAGE_THEME:
            count = mDatabase.update("image_theme", values, selection,
                            selectionArgs);
            break;
        case IMAGE_THEME_ID: {
            long id = ContentUris.parseId(uri);
            count = mDatabase.update("image_theme", values, ID_SELECTION,
                    new String[] { String.valueOf(id) });
            break;
        }
        // Advertisements are updated per row so updateAdvertisement can rebuild their single alarm
        // when alarm_time or has_alarm changes.
        case ADVERTISEMENT: {
            Cursor c = mDatabase.query("advertisement", ID_PROJECTION, selection, selectionArgs, null, null, null);
            try {
                while (c.moveToNext()) {
                    long id = c.getLong(0);
                    count += updateAdvertisement(id, values, true);
                }
            } finally {
                c.close();
            } 
            break;
        }
        case ADVERTISEMENT_ID: {
            long id = ContentUris.parseId(uri);
            count = updateAdvertisement(id, values, false);
            break;
        }
        case RESIDENT_NOTIFICATION_ADV:
            count = mDatabase.update("resident_notification_adv", values, selection,
                            selectionArgs);
            break;
        case RESIDENT_NOTIFICATION_ADV_ID: {
            long id = ContentUris.parseId(uri);
            count = mDatabase.update("resident_notification_adv", values, ID_SELECTION,
                    new String[] { String.valueOf(id) });
            break;
        }
        default:
            throw new IllegalArgumentException("yykkmm Unknown uri:" + uri);
        }

        // Notifies observers of the request URI; helpers have separately queued the coalesced
        // broadcast.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
    
    // maps the reminder table "type" column to the event_type used for alarms
    private int toReminderType(int type) {
        int reType;
        switch (type) {
        case 0:
            reType = 22;
            break;
        case 1:
            reType = 21;
            break;
        case 2:
            reType = 24;
            break;
        case 3:
            reType = 23;
            break;
        case 4:
            reType = 25;
            break;
        case 5:
            reType = 26;
            break;
        case 6:
            reType = 27;
            break;
        case 7:
            reType = 28;
            break;
        case 8:
            reType = 29;
            break;
        case 9:
            reType = 30;
            break;
        case 10:
            reType = 31;
            break;
        case 11:
            reType = 32;
            break;
        // Unknown types give -1; updateReminder then deletes no alarm rows, since none carry
        // event_type -1, and addRemindersByType adds none.
        default:
            reType = -1;
            break;
        }
       	return reType;
    }
    
    /**
     * Writes the values to the birthday row, rebuilds its event_type 0 alarms only when a field
     * that affects them changed, and always queues the coalesced broadcast. Always returns 1.
     */
    private int updateBirthday(long id, ContentValues values, boolean notif) {
        int res = 1;
        String[] args = new String[] { String.valueOf(id) };
		mDatabase.update("birthday", values, ID_SELECTION, args);

        // These are the fields that addRemindersForBirthday reads; a change to note or photo, for
        // example, leaves the alarms untouched.
        if (values.containsKey("AlertType")
                || values.containsKey("AlertTime")
                || values.containsKey("birthday_reminders")
                || values.containsKey("HasAlarm")
                || values.containsKey("IsLunar")
                || values.containsKey("is_leap_month")
                || values.containsKey("year")
                || values.containsKey("month")
                || values.containsKey("day")
                || values.containsKey("is_deleted")) {
            // Args become ["0", id] for the type-first selection.
            args = appendSelectionArg(args, String.valueOf(0));            
            mDatabase.delete("CalendarReminders", EVENT_TYPE_EVENT_ID_SELECTION, args);
            mDatabase.delete("CalendarAlarms", EVENT_TYPE_EVENT_ID_SELECTION, args);
            addRemindersForBirthday(id);
        }

        notifyReminderChanged();
        return res;        
    }

    /**
     * Only alarm_time and has_alarm affect an advertisement's single alarm, so only they trigger
     * the rebuild with event_type 2.
     */
    private int updateAdvertisement(long id, ContentValues values, boolean notif) {
        int res = 1;
        String[] args = new String[] { String.valueOf(id) };
        mDatabase.update("advertisement", values, ID_SELECTION, args);
        
        if (values.containsKey("alarm_time")
                || values.containsKey("has_alarm")) {
            args = appendSelectionArg(args, String.valueOf(2));            
            mDatabase.delete("CalendarReminders", EVENT_TYPE_EVENT_ID_SELECTION, args);
            mDatabase.delete("CalendarAlarms", EVENT_TYPE_EVENT_ID_SELECTION, args);
            addRemindersForAdvertisement(id);
        }

        notifyReminderChanged();
        return res;        
    }

    /**
     * last_mod is put into the caller's values object, so each row in a bulk update is written
     * with a fresh time.
     */
    private int updateTodo(long id, ContentValues values, boolean notif) {
        int res = 1;
        String[] args = new String[] { String.valueOf(id) };

        values.put("last_mod", System.currentTimeMillis());
        
        mDatabase.update("Todo", values, ID_SELECTION, args);

        if (values.containsKey("has_alarm")
                || values.containsKey("trigger")) {
            args = appendSelectionArg(args, String.valueOf(1));
            mDatabase.delete("CalendarReminders", EVENT_TYPE_EVENT_ID_SELECTION, args);
            mDatabase.delete("CalendarAlarms", EVENT_TYPE_EVENT_ID_SELECTION, args);
            addTodoAlarm(id, values);
        }

        notifyReminderChanged();
        return res;        
    }    

    /**
     * The row update happens first, because addRemindersByType reads the stored row back. Only the
     * alarm rows labelled with the given type are replaced.
     */
    private int updateReminder(long id, ContentValues values, int type, boolean notif) {
        int res = 1;
        String[] args = new String[] { String.valueOf(id) };

        mDatabase.update("reminder", values, ID_SELECTION, args);

        // The columns read by the expansion helpers; changing any of them replaces this row's
        // alarms.
        if (values.containsKey("HasAlarm")
                || values.containsKey("StartDate")
                || values.containsKey("alarm_time")
                || values.containsKey("alarm_type")
                || values.containsKey("card_reminders")
                || values.containsKey("state")
                || values.containsKey("DayOfMonth")
                || values.containsKey("org")) {
            // For id 12 and type 28 the args become ["28", "12"], so only alarms labelled 28 for
            // row 12 are deleted before the expansion runs.
            args = appendSelectionArg(args, String.valueOf(type));
            
            mDatabase.delete("CalendarReminders", EVENT_TYPE_EVENT_ID_SELECTION, args);
            mDatabase.delete("CalendarAlarms", EVENT_TYPE_EVENT_ID_SELECTION, args);
            addRemindersByType(id, type);
        }

        notifyReminderChanged();
        return res;        
    }    
    
    // todos reference categories by name, so a rename is applied to them too
    private int updateCategory(String name, ContentValues values, boolean notif) {
        int res = 1;
        String[] args = new String[] { name };
        mDatabase.update("Category", values, "display_name=?", args);
        if (values.containsKey("display_name")) {
          ContentValues cv = new ContentValues();
          cv.put("category", values.getAsString("display_name"));
          mDatabase.update("Todo", cv, "category=?", args);
        }
        notifyReminderChanged();
        return res;        
    }    

    /**
     * Returns true if the instance window ends too soon or starts in the future.
     */
    public boolean isInstanceWindowStale() {
        long now = System.currentTimeMillis();
        InstanceWindowManager.InstanceWindow instanceWindow = mInstanceWindowManager.getInstanceWindow();
        long end   = instanceWindow.end;
        long start = instanceWindow.start;
        
        // With the window from updateInstanceWindow, end - now drops under 200 days about 193 days
        // after the last rebuild; start - now turns positive if the clock moves more than seven
        // days before the last rebuild.
        if ((end - now < 200 * DateUtils.DAY_IN_MILLIS) || (start - now > 0)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Goes through the resolver rather than calling update directly, so the rebuild follows the
     * same path as an external request.
     */
    public void refreshReminderInstances() {
        mContentResolver.update(UPDATE_REMINDER_INSTANCE_URI, null, null, null);
    }

    // coalesces change notifications: the broadcast is sent one second after the last change
    private void notifyReminderChanged() {
    	// A pending message means a burst is already running and EmptyService has been started, so
    	// only the timer is reset; otherwise the service is started. Calls at 0, 300 and 600 ms
    	// give one broadcast at 1600 ms.
    	if (mHandler.hasMessages(1)) {
            mHandler.removeMessages(1);
    	} else {
            mContext.startService(new Intent(mContext, EmptyService.class));
        }
        Message msg = mHandler.obtainMessage(1);
        mHandler.sendMessageDelayed(msg, 1000);
    }
    
    /**
     * The intent carries CalendarProviderContract.CONTENT_URI as its data and no extras, so
     * receivers learn only that something in this provider changed.
     */
    private void sendProviderChangedBroadcast() {
        Intent intent = new Intent("com.lenovo.calendar.intent.action.LECALENDAR_PROVIDER_CHANGED",
        		CalendarProviderContract.CONTENT_URI);
        // setPackage limits delivery to receivers in that one package.
        intent.setPackage("com.lenovo.calendar");
        if (DEBUG) {
            Logger.info("LeCalendarProvider", "yykkmm Sending notification intent: " + intent);
        }
        mContext.sendBroadcast(intent, null);
    }

    /**
     * No MIME types are declared for any URI; every call returns null.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

}
