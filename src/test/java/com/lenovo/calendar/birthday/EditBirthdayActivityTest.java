package com.lenovo.calendar.birthday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.main.CalendarLauncher;
import com.lenovo.calendar.newbuild.NewBuildActivity;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import hostprovider.ContactsStandIn;
import com.lenovo.calendar.provider.CalendarProviderContract.BirthdayUris;
import com.lenovo.calendar.provider.CalendarProviderContract.ReminderUris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class EditBirthdayActivityTest {

    /**
     * A new birthday (id -1, as BirthdayListActivity starts the editor) takes a contact's name,
     * number and lunar birthday from the contact search, and saving stores it on the birthday path,
     * which adds its alarm rows.
     */
    @Test
    public void lunarBirthdayFromTheContactSearchIsSavedWithItsAlarm() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.buildContentProvider(ContactsStandIn.class).create("com.android.contacts");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long raw = ContentUris.parseId(resolver.insert(Uri.parse("content://com.android.contacts/raw_contacts"),
                new ContentValues()));
        addData(resolver, raw, "vnd.android.cursor.item/name", "grandma");
        addData(resolver, raw, "vnd.android.cursor.item/phone_v2", "5550100");
        addData(resolver, raw, "vnd.android.cursor.item/lenovo_contact_lunar_birthday", "1950-08-15");
        ActivityController<EditBirthdayActivity> editor = Robolectric.buildActivity(EditBirthdayActivity.class,
                new Intent().putExtra("id", -1L)).setup();
        EditBirthdayActivity activity = editor.get();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.add_brith_name_from_contact).performClick();
        Intent search = shadow.getNextStartedActivityForResult().intent;
        assertEquals(SearchContactsActivity.class.getName(), search.getComponent().getClassName());
        SearchContactsActivity searchScreen = Robolectric.buildActivity(SearchContactsActivity.class, search).setup().get();
        ListView contacts = (ListView) searchScreen.findViewById(R.id.contact_list);
        contacts.performItemClick(null, 0, 0);
        editor.pause().stop();
        shadow.receiveResult(search, Activity.RESULT_OK, shadowOf(searchScreen).getResultIntent());
        editor.restart().resume();
        assertTrue(shadow.clickMenuItem(R.id.save));
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());

        long id;
        try (Cursor c = resolver.query(BirthdayUris.CONTENT_URI, new String[]{"_id", "IsLunar", "year", "month", "day",
                "PhoneNum"}, "Name=?", new String[]{"grandma"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            id = c.getLong(0);
            assertEquals("1 1950-8-15 5550100", c.getInt(1) + " " + c.getInt(2) + "-" + c.getInt(3) + "-" + c.getInt(4)
                    + " " + c.getString(5));
        }
        try (Cursor c = resolver.query(ReminderUris.CONTENT_URI, new String[]{"alarm_time"},
                "event_id=? AND event_type=0", new String[]{String.valueOf(id)}, null)) {
            assertTrue(c.getCount() > 0);
        }
    }

    /**
     * In the new-item screen's birthday tab, a day picked with the date picker's lunar box checked
     * is saved as that day's lunar date, and its alarm falls on that lunar date's next solar day.
     */
    @Test
    public void lunarBirthdayPickedInTheNewItemScreenAlarmsOnItsNextSolarDay() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CalendarLauncher.openNewBuild(from, null);
        NewBuildActivity activity = Robolectric.buildActivity(NewBuildActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager_container)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.ETName)).setText("grandpa");
        activity.findViewById(R.id.TVBirthDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getDatePicker().updateDate(1990, Calendar.OCTOBER, 3); // lunar 1990-8-15
        ViewGroup boxes = (ViewGroup) picker.getDatePicker().getParent();
        ((CheckBox) boxes.getChildAt(1)).setChecked(true);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.save));
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        ContentResolver resolver = activity.getContentResolver();
        long id;
        try (Cursor c = resolver.query(BirthdayUris.CONTENT_URI, new String[]{"_id", "IsLunar", "year", "month", "day"},
                "Name=?", new String[]{"grandpa"}, null)) {
            assertTrue(c.moveToFirst());
            id = c.getLong(0);
            assertEquals("1 1990-8-15", c.getInt(1) + " " + c.getInt(2) + "-" + c.getInt(3) + "-" + c.getInt(4));
        }
        Calendar today = Calendar.getInstance();
        int lunarYear = Solar.fromCalendar(today).getLunar().getYear();
        Solar next = Lunar.fromYmd(lunarYear, 8, 15).getSolar();
        if (next.toYmd().compareTo(Solar.fromCalendar(today).toYmd()) < 0) {
            next = Lunar.fromYmd(lunarYear + 1, 8, 15).getSolar();
        }
        List<String> alarmDays = new ArrayList<>();
        try (Cursor c = resolver.query(ReminderUris.CONTENT_URI, new String[]{"alarm_time"},
                "event_id=? AND event_type=0", new String[]{String.valueOf(id)}, null)) {
            while (c.moveToNext()) {
                alarmDays.add(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(c.getLong(0))));
            }
        }
        assertTrue(alarmDays + " has " + next.toYmd(), alarmDays.contains(next.toYmd()));
    }

    private static void addData(ContentResolver resolver, long raw, String mimetype, String data1) {
        ContentValues v = new ContentValues();
        v.put("raw_contact_id", raw);
        v.put("mimetype", mimetype);
        v.put("data1", data1);
        resolver.insert(Uri.parse("content://com.android.contacts/data"), v);
    }
}
