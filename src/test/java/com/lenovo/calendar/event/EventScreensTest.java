package com.lenovo.calendar.event;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentUris;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.calendar.CalendarProvider2;
import com.lenovo.calendar.R;
import com.example.server.CloudServer;
import com.example.server.ContentService;
import com.lenovo.calendar.agenda.AgendaActivity;
import com.lenovo.calendar.analytical.list.AnalyticalEventListActivity;
import com.lenovo.calendar.selectcalendars.SelectVisibleCalendarsActivity;
import com.lenovo.calendar.selectevent.SelectEventActivity;
import com.lenovo.calendar.main.CalendarLauncher;
import com.lenovo.calendar.main.DeleteEventHelper;
import com.lenovo.calendar.main.EventInfoActivity;
import com.lenovo.calendar.main.GeneralSettingsActivity;
import com.lenovo.calendar.main.PreferenceUtils;
import com.lenovo.calendar.main.Reminders;
import com.lenovo.calendar.menu.MenuFragmentActivity;
import com.lenovo.calendar.menu.adv.MenuAdvFetcher;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.Set;
import java.util.TreeSet;

import static org.robolectric.Shadows.shadowOf;

/** The system-calendar event screens, started with the intents CalendarLauncher builds. */
@RunWith(RobolectricTestRunner.class)
public class EventScreensTest {
    private Application app;
    private ContentResolver resolver;
    private long calendarId;

    @Before
    public void setUp() {
        Robolectric.buildContentProvider(CalendarProvider2.class).create(CalendarContract.AUTHORITY);
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        calendarId = insertCalendar("Work");
    }

    private long insertCalendar(String name) {
        ContentValues v = new ContentValues();
        v.put(Calendars.CALENDAR_DISPLAY_NAME, name);
        v.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        return Long.parseLong(resolver.insert(Calendars.CONTENT_URI, v).getLastPathSegment());
    }

    /** CalendarLauncher.buildEditEventIntent's intent. */
    private Intent editIntent(long start, long end, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(app, EditEventActivity.class);
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start);
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end);
        intent.putExtra(Events.ALL_DAY, false);
        intent.putExtra(Events.CALENDAR_ID, calendarId);
        intent.putExtra(Events.TITLE, title);
        return intent;
    }

    private long insertEvent(long calendar, String title, long start, long end, String rrule) {
        ContentValues v = new ContentValues();
        v.put(Events.CALENDAR_ID, calendar);
        v.put(Events.TITLE, title);
        v.put(Events.EVENT_LOCATION, "Room 1");
        v.put(Events.DTSTART, start);
        v.put(Events.DTEND, end);
        v.put(Events.RRULE, rrule);
        long id = Long.parseLong(resolver.insert(Events.CONTENT_URI, v).getLastPathSegment());
        ContentValues r = new ContentValues();
        r.put(CalendarContract.Reminders.EVENT_ID, id);
        r.put(CalendarContract.Reminders.MINUTES, 60);
        resolver.insert(CalendarContract.Reminders.CONTENT_URI, r);
        return id;
    }

    /** CalendarLauncher.openEventInfo's intent. */
    private Intent infoIntent(long id, long start, long end) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(ContentUris.withAppendedId(Events.CONTENT_URI, id));
        intent.setClass(app, EventInfoActivity.class);
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start);
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end);
        intent.putExtra(CalendarContract.Attendees.ATTENDEE_STATUS, CalendarContract.Attendees.ATTENDEE_STATUS_NONE);
        return intent;
    }

    private String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theDetailsShowTheEventAndItsEditButtonSavesChanges() {
        long id = insertEvent(calendarId, "Review", 1700000000000L, 1700003600000L, null);
        EventInfoActivity info = Robolectric.buildActivity(EventInfoActivity.class,
                infoIntent(id, 1700000000000L, 1700003600000L)).setup().get();
        assertEquals("Review", text(info, R.id.title));
        assertEquals("Room 1", text(info, R.id.where));
        assertEquals("1 hour before", text(info, R.id.reminders));
        info.findViewById(R.id.edit).performClick();
        Intent edit = shadowOf(info).getNextStartedActivity();
        assertEquals(EditEventActivity.class.getName(), edit.getComponent().getClassName());
        EditEventActivity editor = Robolectric.buildActivity(EditEventActivity.class, edit).setup().get();
        assertEquals("Review", text(editor, R.id.title));
        ((EditText) editor.findViewById(R.id.title)).setText("Design review");
        editor.findViewById(R.id.save).performClick();
        Cursor c = resolver.query(ContentUris.withAppendedId(Events.CONTENT_URI, id),
                new String[]{Events.TITLE, Events.DTSTART}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("Design review", c.getString(0));
        assertEquals(1700000000000L, c.getLong(1));
        c.close();
        assertEquals(1, Reminders.load(resolver, id).size());
    }

    @Test
    public void deletingFromTheDetailsRemovesTheEventAndClosesThem() {
        long id = insertEvent(calendarId, "Lunch", 1700000000000L, 1700003600000L, null);
        EventInfoActivity info = Robolectric.buildActivity(EventInfoActivity.class,
                infoIntent(id, 1700000000000L, 1700003600000L)).setup().get();
        info.findViewById(R.id.delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Cursor c = resolver.query(Events.CONTENT_URI, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
        assertTrue(info.isFinishing());
    }

    @Test
    public void deletingThisAndFollowingEndsTheSeriesBeforeTheChosenInstance() {
        long day = 86400000L;
        long id = insertEvent(calendarId, "Standup", 1700000000000L, 1700000900000L, "FREQ=DAILY");
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        new DeleteEventHelper(host, null, false).delete(1700000000000L + 3 * day, 1700000900000L + 3 * day, id, -1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(DeleteEventHelper.DELETE_ALL_FOLLOWING);
        Uri.Builder range = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(range, 1700000000000L - day);
        ContentUris.appendId(range, 1700000000000L + 10 * day);
        Cursor c = resolver.query(range.build(), new String[]{"begin"}, null, null, "begin");
        assertEquals(3, c.getCount());
        c.close();
        // only this one: the second instance goes, the first and third stay
        new DeleteEventHelper(host, null, false).delete(1700000000000L + day, 1700000900000L + day, id, -1);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(DeleteEventHelper.DELETE_SELECTED);
        c = resolver.query(range.build(), new String[]{"begin"}, null, null, "begin");
        assertEquals(2, c.getCount());
        assertTrue(c.moveToLast());
        assertEquals(1700000000000L + 2 * day, c.getLong(0));
        c.close();
    }

    private AgendaActivity openAgenda() {
        return Robolectric.buildActivity(AgendaActivity.class, new Intent(app, AgendaActivity.class)).setup().get();
    }

    private String agendaTitles(AgendaActivity agenda) {
        ListView list = (ListView) agenda.findViewById(android.R.id.list);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            titles.append(((Cursor) list.getItemAtPosition(i)).getString(1)).append(';');
        }
        return titles.toString();
    }

    @Test
    public void theAgendaListsUpcomingEventsInTimeOrder() {
        long now = System.currentTimeMillis();
        insertEvent(calendarId, "Later", now + 2 * DateUtils.DAY_IN_MILLIS, now + 2 * DateUtils.DAY_IN_MILLIS + DateUtils.HOUR_IN_MILLIS, null);
        long sooner = insertEvent(calendarId, "Sooner", now + DateUtils.DAY_IN_MILLIS, now + DateUtils.DAY_IN_MILLIS + DateUtils.HOUR_IN_MILLIS, null);
        insertEvent(calendarId, "Past", now - DateUtils.DAY_IN_MILLIS, now - DateUtils.DAY_IN_MILLIS + DateUtils.HOUR_IN_MILLIS, null);
        AgendaActivity agenda = openAgenda();
        assertEquals("Sooner;Later;", agendaTitles(agenda));
        shadowOf((ListView) agenda.findViewById(android.R.id.list)).performItemClick(0);
        Intent info = shadowOf(agenda).getNextStartedActivity();
        assertEquals(EventInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(sooner, ContentUris.parseId(info.getData()));
        assertEquals(now + DateUtils.DAY_IN_MILLIS, info.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        // a repeat shows on the days its rule names: Mondays and Thursdays; the first and last of one month
        Calendar monday = Calendar.getInstance();
        monday.add(Calendar.DAY_OF_MONTH, 1);
        monday.set(monday.get(Calendar.YEAR), monday.get(Calendar.MONTH), monday.get(Calendar.DAY_OF_MONTH), 10, 0, 0);
        monday.set(Calendar.MILLISECOND, 0);
        while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            monday.add(Calendar.DAY_OF_MONTH, 1);
        }
        Calendar month = (Calendar) monday.clone();
        month.add(Calendar.MONTH, 1);
        month.set(Calendar.DAY_OF_MONTH, 1);
        insertEvent(calendarId, "Class", monday.getTimeInMillis(), monday.getTimeInMillis() + DateUtils.HOUR_IN_MILLIS,
                "FREQ=WEEKLY;BYDAY=MO,TH;COUNT=4");
        insertEvent(calendarId, "Term", month.getTimeInMillis(), month.getTimeInMillis() + DateUtils.HOUR_IN_MILLIS,
                "FREQ=YEARLY;BYMONTH=" + (month.get(Calendar.MONTH) + 1) + ";BYMONTHDAY=1,-1;COUNT=2");
        Set<String> expected = new TreeSet<String>(), shown = new TreeSet<String>();
        for (int days : new int[]{0, 3, 7, 10}) {
            Calendar c = (Calendar) monday.clone();
            c.add(Calendar.DAY_OF_MONTH, days);
            expected.add("Class@" + c.getTimeInMillis());
        }
        expected.add("Term@" + month.getTimeInMillis());
        month.set(Calendar.DAY_OF_MONTH, month.getActualMaximum(Calendar.DAY_OF_MONTH));
        expected.add("Term@" + month.getTimeInMillis());
        ListView list = (ListView) openAgenda().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            Cursor row = (Cursor) list.getItemAtPosition(i);
            if (row.getString(1).matches("Class|Term")) {
                shown.add(row.getString(1) + "@" + row.getLong(2));
            }
        }
        assertEquals(expected, shown);
    }

    @Test
    public void hidingACalendarHidesItsEvents() {
        long now = System.currentTimeMillis();
        long home = insertCalendar("Home");
        insertEvent(calendarId, "Meeting", now + DateUtils.DAY_IN_MILLIS, now + DateUtils.DAY_IN_MILLIS + DateUtils.HOUR_IN_MILLIS, null);
        insertEvent(home, "Groceries", now + 2 * DateUtils.DAY_IN_MILLIS, now + 2 * DateUtils.DAY_IN_MILLIS + DateUtils.HOUR_IN_MILLIS, null);
        SelectVisibleCalendarsActivity select = Robolectric.buildActivity(SelectVisibleCalendarsActivity.class,
                new Intent(Intent.ACTION_VIEW).setClass(app, SelectVisibleCalendarsActivity.class)).setup().get();
        ListView list = (ListView) select.findViewById(android.R.id.list);
        assertTrue(list.isItemChecked(0));
        shadowOf(list).performItemClick(0);
        assertEquals("Groceries;", agendaTitles(openAgenda()));
    }

    private void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void theCheckedEventsAreDeletedFromTheSelectList() throws Exception {
        insertEvent(calendarId, "Keep", 1700000000000L, 1700003600000L, null);
        insertEvent(calendarId, "Drop", 1600000000000L, 1600003600000L, null);
        Intent intent = new Intent("android.intent.action.SELECTEVENT").setClass(app, SelectEventActivity.class);
        intent.putExtra("mode", 0);
        final SelectEventActivity activity = Robolectric.buildActivity(SelectEventActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        idleUntil(() -> list.getCount() == 2);
        assertEquals("Drop", ((com.lenovo.calendar.data.event.EventInfo) list.getItemAtPosition(0)).title);
        shadowOf(list).performItemClick(0);
        activity.findViewById(R.id.btn1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
        Cursor c = resolver.query(Events.CONTENT_URI, new String[]{Events.TITLE}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("Keep", c.getString(0));
        assertEquals(1, c.getCount());
        c.close();
    }

    /** Also: the trips entry opens the SMS trip list; the menu ad the launcher keeps shows with its picture and opens its page. */
    @Test
    public void theSettingsMenuOpensTheSettingsThatAreStoredUnderTheKeysTheAppReads() throws Exception {
        CloudServer.start();
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, picture);
        ContentService.putFile("/static/menu/fortune.png", picture.toByteArray());
        ContentService.publish("menu_adv", new JSONObject("{\"type\":6,\"image\":\"https://static.example/static/menu/fortune.png\","
                + "\"name\":\"Fortune\",\"slot\":3,\"uuid\":\"u1\",\"status\":1}"));
        assertTrue(new MenuAdvFetcher().queryAdvertisements(app, 6));
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        CalendarLauncher.openSettingsMenu(host);
        Intent menuIntent = shadowOf(host).getNextStartedActivity();
        assertEquals(MenuFragmentActivity.class.getName(), menuIntent.getComponent().getClassName());
        MenuFragmentActivity menu = Robolectric.buildActivity(MenuFragmentActivity.class, menuIntent).setup().get();
        shadowOf((ListView) menu.findViewById(android.R.id.list)).performItemClick(0);
        Intent settingsIntent = shadowOf(menu).getNextStartedActivity();
        assertEquals(GeneralSettingsActivity.class.getName(), settingsIntent.getComponent().getClassName());
        GeneralSettingsActivity settings = Robolectric.buildActivity(GeneralSettingsActivity.class, settingsIntent)
                .setup().get();
        ((ListPreference) settings.findPreference("preferences_week_start_day")).setValue("2");
        ((CheckBoxPreference) settings.findPreference("preferences_show_lunar")).setChecked(false);
        assertEquals(1, PreferenceUtils.getWeekStart(app));
        assertFalse(PreferenceUtils.isUseAltCalendar(app));

        ListView entries = (ListView) menu.findViewById(android.R.id.list);
        for (int i = 0; i < entries.getCount(); i++) {
            if ("Trips and cards".equals(String.valueOf(entries.getItemAtPosition(i)))) {
                entries.performItemClick(null, i, i);
            }
        }
        assertEquals(AnalyticalEventListActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        int last = entries.getCount() - 1;
        View ad = entries.getAdapter().getView(last, null, entries);
        assertEquals("Fortune", ((TextView) ad.findViewById(R.id.menu_adv_name)).getText().toString());
        ImageView image = (ImageView) ad.findViewById(R.id.menu_adv_image);
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        entries.performItemClick(ad, last, last);
        assertEquals("https://calendar.example/snatchserver/alm/?slot=3",
                shadowOf(menu).getNextStartedActivity().getStringExtra("url_address"));
    }

    @Test
    public void anEventCreatedInTheFormIsSavedWithItsReminder() {
        EditEventActivity activity = Robolectric.buildActivity(EditEventActivity.class,
                editIntent(1700000000000L, 1700003600000L, "Dentist")).setup().get();
        ((EditText) activity.findViewById(R.id.location)).setText("Main St");
        activity.findViewById(R.id.reminders).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().setItemChecked(2, true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.save).performClick();
        assertTrue(activity.isFinishing());
        Cursor c = resolver.query(Events.CONTENT_URI, new String[]{Events._ID, Events.TITLE, Events.DTSTART,
                Events.DTEND, Events.EVENT_LOCATION, Events.CALENDAR_ID}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("Dentist", c.getString(1));
        assertEquals(1700000000000L, c.getLong(2));
        assertEquals(1700003600000L, c.getLong(3));
        assertEquals("Main St", c.getString(4));
        assertEquals(calendarId, c.getLong(5));
        long id = c.getLong(0);
        c.close();
        Cursor r = resolver.query(CalendarContract.Reminders.CONTENT_URI, new String[]{"minutes"},
                "event_id=?", new String[]{String.valueOf(id)}, null);
        assertTrue(r.moveToFirst());
        assertEquals(15, r.getInt(0));
        r.close();
    }

    @Test
    public void thePickersSetTheStartAndRepeatAndAnEditKeepsTheLength() {
        EditEventActivity activity = Robolectric.buildActivity(EditEventActivity.class,
                editIntent(1699999200000L, 1700002800000L, "Yoga")).setup().get();
        activity.findViewById(R.id.start_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2024, Calendar.JANUARY, 15);
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.start_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.repeat).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        activity.findViewById(R.id.save).performClick();
        java.util.Calendar start = java.util.Calendar.getInstance();
        start.clear();
        start.set(2024, Calendar.JANUARY, 15, 9, 30);
        String[] columns = {Events._ID, Events.DTSTART, Events.RRULE, Events.DURATION};
        Cursor c = resolver.query(Events.CONTENT_URI, columns, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(start.getTimeInMillis(), c.getLong(1));
        assertEquals("FREQ=WEEKLY", c.getString(2));
        assertEquals("P3600S", c.getString(3));
        long id = c.getLong(0);
        c.close();
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        CalendarLauncher.editEvent(host, id, 0, 0, true);
        Robolectric.buildActivity(EditEventActivity.class, shadowOf(host).getNextStartedActivity()).setup().get()
                .findViewById(R.id.save).performClick();
        c = resolver.query(Events.CONTENT_URI, columns, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("P3600S", c.getString(3));
        c.close();
        // its instances keep the hour
        Uri.Builder range = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(range, start.getTimeInMillis());
        ContentUris.appendId(range, start.getTimeInMillis() + DateUtils.DAY_IN_MILLIS);
        c = resolver.query(range.build(), new String[]{"begin", "end"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(DateUtils.HOUR_IN_MILLIS, c.getLong(1) - c.getLong(0));
        c.close();
        // a repeat the list does not offer opens in the form and is kept on save
        long custom = insertEvent(calendarId, "Class", 1700000000000L, 1700003600000L, "FREQ=WEEKLY;BYDAY=MO,TH;COUNT=4");
        CalendarLauncher.editEvent(host, custom, 0, 0, true);
        Robolectric.buildActivity(EditEventActivity.class, shadowOf(host).getNextStartedActivity()).setup().get()
                .findViewById(R.id.save).performClick();
        c = resolver.query(ContentUris.withAppendedId(Events.CONTENT_URI, custom), columns, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("FREQ=WEEKLY;BYDAY=MO,TH;COUNT=4", c.getString(2));
        c.close();
    }
}
