package com.lenovo.calendar.provider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.text.format.DateUtils;

import com.lenovo.calendar.provider.CalendarProviderContract.BirthdayUris;
import com.lenovo.calendar.provider.CalendarProviderContract.CalendarUris;
import com.lenovo.calendar.provider.CalendarProviderContract.ReminderUris;
import com.lenovo.calendar.alerts.AlertScheduler;
import com.lenovo.calendar.alerts.DismissSnoozeService;
import com.lenovo.calendar.reminder.AlertPreferenceHelp;
import com.lenovo.common.JobIds;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LeCalendarProviderTest {
    private static final long HOUR = 3600 * 1000L, DAY = 24 * HOUR;
    private Application app;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
    }

    private List<Long> alarmTimes(long eventId, int eventType) {
        List<Long> times = new ArrayList<Long>();
        try (Cursor c = resolver.query(ReminderUris.CONTENT_URI, new String[]{"alarm_time"},
                "event_id=? AND event_type=?", new String[]{String.valueOf(eventId), String.valueOf(eventType)},
                "alarm_time")) {
            while (c.moveToNext()) {
                times.add(c.getLong(0));
            }
        }
        return times;
    }

    @Test
    public void dailyReminderExpandsIntoOneAlarmADayAndAnnouncesTheChange() {
        long start = System.currentTimeMillis() + HOUR;
        ContentValues v = new ContentValues();
        v.put("Title", "water the plants");
        v.put("StartDate", start);
        v.put("HasAlarm", 1);
        v.put("alarm_type", 1);
        v.put("alarm_time", AlertPreferenceHelp.FIFTEEN_MINUTES);
        Uri row = resolver.insert(CalendarUris.ALARM_URI, v);

        List<Long> times = alarmTimes(Long.parseLong(row.getLastPathSegment()), 21);
        assertTrue(times.size() > 390);
        assertEquals(start - 15 * DateUtils.MINUTE_IN_MILLIS, (long) times.get(0));
        assertEquals(DAY, times.get(1) - times.get(0));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        boolean announced = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            announced |= "com.lenovo.calendar.intent.action.LECALENDAR_PROVIDER_CHANGED".equals(i.getAction());
        }
        assertTrue(announced);
    }

    @Test
    public void aStartAfterTheWindowGrewStaleRebuildsTheInstancesAheadOfIt() {
        ContentValues v = new ContentValues();
        v.put("Title", "water the plants");
        v.put("StartDate", System.currentTimeMillis() + HOUR);
        v.put("HasAlarm", 1);
        v.put("type", 1);
        v.put("alarm_type", 1);
        long id = Long.parseLong(resolver.insert(CalendarUris.ALARM_URI, v).getLastPathSegment());
        // as a start 300 days ago left it: the window, and the rows, end 100 days from now
        long end = System.currentTimeMillis() + 100 * DAY;
        SQLiteDatabase db = ReminderDatabaseHelper.getInstance(app).getWritableDatabase();
        ContentValues window = new ContentValues();
        window.put("window_start", end - 400 * DAY);
        window.put("window_end", end);
        db.update("InstanceWindow", window, null, null);
        db.delete("CalendarReminders", "alarm_time >= ?", new String[]{String.valueOf(end)});

        Robolectric.buildContentProvider(LeCalendarProvider.class).create("com.lenovo.app.calendar");
        List<Long> times = alarmTimes(id, 21);
        assertTrue(times.get(times.size() - 1) > System.currentTimeMillis() + 390 * DAY);
    }

    @Test
    public void ruleReminderFiresOnlyOnTheRuleDays() {
        Calendar monday = Calendar.getInstance();
        monday.add(Calendar.DAY_OF_MONTH, 7);
        monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        ContentValues v = new ContentValues();
        v.put("Title", "gym");
        v.put("StartDate", monday.getTimeInMillis());
        v.put("HasAlarm", 1);
        v.put("alarm_type", 7);
        v.put("data3", "FREQ=WEEKLY;INTERVAL=2;COUNT=4;BYDAY=MO,WE");
        Uri row = resolver.insert(CalendarUris.ALARM_URI, v);

        List<Long> times = alarmTimes(Long.parseLong(row.getLastPathSegment()), 21);
        assertEquals(4, times.size());
        long[] offsets = {0, 2 * DAY, 14 * DAY, 16 * DAY};
        for (int i = 0; i < 4; i++) {
            assertEquals(monday.getTimeInMillis() + offsets[i], (long) times.get(i), HOUR);
        }
    }

    @Test
    public void lunarBirthdayAlarmsFallOnTheLunarDateAndAreRebuiltWithTheWindow() {
        Calendar alertTime = Calendar.getInstance();
        alertTime.set(Calendar.HOUR_OF_DAY, 9);
        alertTime.set(Calendar.MINUTE, 30);
        ContentValues v = new ContentValues();
        v.put("Name", "grandma");
        v.put("year", 1950);
        v.put("month", 8);
        v.put("day", 15);
        v.put("IsLunar", 1);
        v.put("AlertType", 1);
        v.put("birthday_reminders", 1);
        v.put("AlertTime", alertTime.getTimeInMillis());
        long id = Long.parseLong(resolver.insert(BirthdayUris.CONTENT_URI, v).getLastPathSegment());

        List<Long> times = alarmTimes(id, 0);
        int lunarYear = Solar.fromDate(new java.util.Date()).getLunar().getYear();
        Solar next = Lunar.fromYmd(lunarYear + 1, 8, 15).getSolar();
        Calendar expected = Calendar.getInstance();
        expected.clear();
        expected.set(next.getYear(), next.getMonth() - 1, next.getDay(), 9, 30);
        assertTrue(times.contains(expected.getTimeInMillis()));

        resolver.update(Uri.withAppendedPath(CalendarProviderContract.CONTENT_URI, "update_reminder_instance"), null, null, null);
        assertEquals(times, alarmTimes(id, 0));
    }

    @Test
    public void sameTrainFromTwoMessagesIsMergedIntoOneRow() throws Exception {
        Uri first = resolver.insert(CalendarUris.TRAIN_REMINDER_URI, train("{\"train_number\":\"G101\","
                + "\"train_start_place\":\"Beijing\",\"train_start_time\":\"2030-05-01 08:00\",\"train_coach\":\"05\"}"));
        Uri second = resolver.insert(CalendarUris.TRAIN_REMINDER_URI, train("{\"train_number\":\"G101\","
                + "\"train_start_time\":\"2030-05-01 08:00\",\"train_seat\":\"12A\",\"train_coach\":\"\"}"));

        assertEquals(first, second);
        try (Cursor c = resolver.query(CalendarUris.TRAIN_REMINDER_URI, new String[]{"data2"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            JSONObject data = new JSONObject(c.getString(0)).getJSONObject("data");
            assertEquals("05", data.getString("train_coach"));
            assertEquals("12A", data.getString("train_seat"));
        }
        assertNull(resolver.insert(CalendarUris.TRAIN_REMINDER_URI, train("{\"train_start_place\":\"Beijing\"}")));
    }

    private static ContentValues train(String data) throws Exception {
        ContentValues v = new ContentValues();
        v.put("data2", new JSONObject().put("data", data).toString());
        v.put("sms_id", 7);
        return v;
    }

    @Test
    public void lockScreenAuthorityRefusesCreditCardsUntilSmsReadingIsOn() throws Exception {
        ContentValues card = new ContentValues();
        card.put("data2", new JSONObject().put("data", "{\"bank\":\"CMB\",\"account\":\"1234\",\"bill_money\":\"88\",\"due_day\":\"06月05日\"}").toString());
        assertNull(resolver.insert(SmartAlertContract.CREDIT_CARD_URI, new ContentValues(card)));

        app.getSharedPreferences("com.lenovo.calendar_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("preferences_read_sms", true).commit();
        Uri row = resolver.insert(SmartAlertContract.CREDIT_CARD_URI, new ContentValues(card));
        assertEquals(SmartAlertContract.AUTHORITY, row.getAuthority());
        try (Cursor c = resolver.query(row, null, null, null, null)) {
            assertEquals(2, c.getColumnCount());
            assertTrue(c.moveToFirst());
        }
    }

    @Test
    public void syncAuthorityRoutesEventsByTypeAndKeepsTheirTimes() {
        ContentValues v = new ContentValues();
        v.put("type", 4);
        v.put("Title", "wedding day");
        v.put("StartDate", System.currentTimeMillis() + DAY);
        v.put("local_last_modified_time", 1234L);
        resolver.insert(Uri.parse("content://com.lenovo.sync.calendar/event"), v);
        try (Cursor c = resolver.query(CalendarUris.REMEMBER_URI, new String[]{"Title", "local_last_modified_time"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("wedding day", c.getString(0));
            assertEquals(1234L, c.getLong(1));
        }
    }

    @Test
    public void todoInsertAddsItsCategoryAndARenameFollowsToTheTodos() {
        ContentValues todo = new ContentValues();
        todo.put("summary", "buy milk");
        todo.put("category", "home");
        resolver.insert(CalendarProviderContract.TodoUris.CONTENT_URI, todo);

        ContentValues rename = new ContentValues();
        rename.put("display_name", "house");
        assertEquals(1, resolver.update(CalendarProviderContract.CategoryUris.CONTENT_URI, rename,
                "display_name=?", new String[]{"home"}));
        try (Cursor c = resolver.query(CalendarProviderContract.TodoUris.CONTENT_URI, new String[]{"category"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("house", c.getString(0));
        }
    }

    @Test
    public void nextAlertCheckSetsTheAlarmAtTheEarliestReminderWhichThenShowsItsAlert() throws Exception {
        long start = System.currentTimeMillis() + 1500;
        ContentValues v = new ContentValues();
        v.put("Title", "call back");
        v.put("StartDate", start);
        v.put("HasAlarm", 1);
        long first = Long.parseLong(resolver.insert(CalendarUris.ALARM_URI, v).getLastPathSegment());
        long second = Long.parseLong(resolver.insert(CalendarUris.ALARM_URI, v).getLastPathSegment());

        Intent check = new Intent("com.lenovo.calendar.provider.intent.check_next_alert").putExtra("removeAlarms", true);
        app.sendBroadcast(check.setClass(app, LeCalendarProviderReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(JobIds.CHECK_NEXT_ALERT_JOB_ID);
        assertTrue(job.getExtras().getBoolean("removeAlarms"));

        Robolectric.buildIntentService(LeCalendarProviderIntentService.class).create().get().onHandleIntent(check);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm scheduled = shadowOf(am).peekNextScheduledAlarm();
        assertEquals(start, scheduled.getTriggerAtMs());
        Intent alarm = shadowOf(scheduled.operation).getSavedIntent();
        try (Cursor c = resolver.query(CalendarProviderContract.AlarmUris.CONTENT_URI, new String[]{"alarm_time"},
                "alarm_state=0", null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(start, c.getLong(0));
        }

        Thread.sleep(Math.max(0, start - System.currentTimeMillis() + 10));
        Robolectric.buildIntentService(LeCalendarProviderIntentService.class).create().get().onHandleIntent(alarm);
        AlertScheduler alerts = AlertScheduler.getInstance(app);
        assertTrue(alerts.hasPendingAlert());
        // both are due at once: dismissing the one shown shows the other
        List<Long> opened = new ArrayList<Long>();
        for (Intent shown; (shown = shadowOf(app).getNextStartedService()) != null; ) {
            if (DismissSnoozeService.class.getName().equals(shown.getComponent().getClassName())) {
                Robolectric.buildIntentService(DismissSnoozeService.class, shown).create().handleIntent();
                Intent info = shadowOf(app).getNextStartedActivity();
                assertEquals("com.lenovo.calendar.reminder.ReminderInfoActivity", info.getComponent().getClassName());
                opened.add(info.getLongExtra("id", -1));
            }
        }
        assertEquals(new HashSet<Long>(Arrays.asList(first, second)), new HashSet<Long>(opened));
        assertFalse(alerts.hasPendingAlert());
    }
}
