package com.lenovo.calendar.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Intent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.provider.CalendarProviderContract.CalendarUris;
import com.lenovo.calendar.provider.LeCalendarProviderIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ReminderListActivityTest {

    private static ListAdapter loadedAdapter(ListFragment fragment, int count) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ListAdapter adapter = fragment.getListView().getAdapter();
            if (adapter != null && adapter.getCount() == count) {
                return adapter;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the list never showed " + count + " reminders");
    }

    private static void saveReminders(ContentResolver resolver, String... titles) {
        for (String title : titles) {
            ContentValues v = new ContentValues();
            v.put("type", 1);
            v.put("Title", title);
            v.put("StartDate", System.currentTimeMillis() + DateUtils.HOUR_IN_MILLIS);
            v.put("HasAlarm", 1);
            v.put("alarm_type", 1);
            resolver.insert(CalendarUris.ALARM_URI, v);
        }
    }

    /** The list shows the saved reminders; a row's delete, once confirmed, removes that reminder. */
    @Test
    public void listShowsRemindersAndDeletesOne() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        saveReminders(resolver, "water the plants", "call back");
        ReminderListActivity activity = Robolectric.buildActivity(ReminderListActivity.class).setup().get();
        ReminderListFragment fragment = (ReminderListFragment) activity.getFragmentManager().findFragmentById(R.id.reminder_list);
        ListAdapter adapter = loadedAdapter(fragment, 2);
        Reminder2 first = (Reminder2) adapter.getItem(0);

        View row = adapter.getView(0, null, fragment.getListView());
        row.findViewById(R.id.delete_icon).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        adapter = loadedAdapter(fragment, 1);
        Cursor c = resolver.query(CalendarUris.CONTENT_URI, new String[] {"_id"}, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(((Reminder2) adapter.getItem(0)).id, c.getLong(0));
        c.close();
        assertNotEquals(first.id, ((Reminder2) adapter.getItem(0)).id);
    }

    /** Once the next-alarm check has run, the list puts the reminder due first on top, shown as on. */
    @Test
    public void listShowsTheNextAlarmOfEachReminder() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (int days : new int[] {5, 3}) {
            ContentValues v = new ContentValues();
            v.put("type", 1);
            v.put("Title", "in " + days + " days");
            v.put("StartDate", System.currentTimeMillis() + days * DateUtils.DAY_IN_MILLIS);
            v.put("HasAlarm", 1);
            resolver.insert(CalendarUris.ALARM_URI, v);
        }
        Robolectric.buildIntentService(LeCalendarProviderIntentService.class,
                new Intent("com.lenovo.calendar.provider.intent.check_next_alert")).create().handleIntent();
        // A reminder whose alarm is turned off keeps its time, so it reads as off, not expired.
        ContentValues off = new ContentValues();
        off.put("HasAlarm", 0);
        resolver.update(CalendarUris.CONTENT_URI, off, "Title='in 5 days'", null);
        Robolectric.buildIntentService(LeCalendarProviderIntentService.class,
                new Intent("com.lenovo.calendar.provider.intent.check_next_alert")).create().handleIntent();
        ReminderListActivity activity = Robolectric.buildActivity(ReminderListActivity.class).setup().get();
        ReminderListFragment fragment = (ReminderListFragment) activity.getFragmentManager().findFragmentById(R.id.reminder_list);
        ListAdapter adapter = loadedAdapter(fragment, 2);
        View row = adapter.getView(0, null, fragment.getListView());

        TextView title = (TextView) row.findViewById(R.id.reminder_title);
        assertEquals("in 3 days", title.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.reminder_list_item_title_on), title.getCurrentTextColor());
        View offRow = adapter.getView(1, null, fragment.getListView());
        assertEquals("in 5 days", ((TextView) offRow.findViewById(R.id.reminder_title)).getText().toString());
        assertEquals(activity.getString(R.string.str_alarm_closed), ((TextView) offRow.findViewById(R.id.reminder_time2)).getText().toString());
    }

    /** From the list's menu, the selection screen deletes the checked reminders and closes. */
    @Test
    public void selectionScreenDeletesTheCheckedReminders() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        saveReminders(resolver, "water the plants", "call back", "pay rent");
        ReminderListActivity list = Robolectric.buildActivity(ReminderListActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.delete_reminders);
        Intent select = shadowOf(list).getNextStartedActivity();
        ReminderListActivity activity = Robolectric.buildActivity(ReminderListActivity.class, select).setup().get();
        ListFragment fragment = (ListFragment) activity.getFragmentManager().findFragmentById(R.id.reminder_list);
        ListAdapter adapter = loadedAdapter(fragment, 3);
        long kept = ((Reminder2) adapter.getItem(1)).id;
        ListView listView = fragment.getListView();
        listView.performItemClick(null, 0, 0);
        listView.performItemClick(null, 2, 2);
        activity.findViewById(R.id.action_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
        Cursor c = resolver.query(CalendarUris.CONTENT_URI, new String[] {"_id"}, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(kept, c.getLong(0));
        c.close();
    }
}
