package com.lenovo.calendar.birthday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.provider.CalendarProviderContract.BirthdayUris;
import com.lenovo.calendar.provider.CalendarProviderContract.ReminderUris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BirthdayDetailActivityTest {

    /**
     * The details screen (extra id, as CalendarLauncher.openBirthdayDetail starts it) shows the name,
     * the age and the days to go: 0 for a birthday today.
     */
    @Test
    public void detailsShowNameAgeAndDaysToGo() {
        Calendar today = Calendar.getInstance();
        ContentValues v = new ContentValues();
        v.put("Name", "grandpa");
        v.put("year", today.get(Calendar.YEAR) - 70);
        v.put("month", today.get(Calendar.MONTH) + 1);
        v.put("day", today.get(Calendar.DAY_OF_MONTH));
        v.put("IsLunar", 0);
        v.put("AlertType", 2);
        long id = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(BirthdayUris.CONTENT_URI, v));

        BirthdayDetailActivity activity = Robolectric.buildActivity(BirthdayDetailActivity.class,
                new Intent().putExtra("id", id)).setup().get();

        assertEquals("grandpa", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertEquals(activity.getString(R.string.birthday_detail_age, 70),
                ((TextView) activity.findViewById(R.id.birthday_age)).getText().toString());
        assertEquals(activity.getString(R.string.birthday_detail_days_left, 0),
                ((TextView) activity.findViewById(R.id.birthday_days_left)).getText().toString());
    }

    /**
     * The details' edit opens a lunar birthday in the editor, whose date picker opens with its lunar
     * box ticked, so confirming the shown day keeps the birthday lunar; the save rewrites the same
     * row and its alarms.
     */
    @Test
    public void editKeepsALunarBirthdayLunar() throws Exception {
        ContentValues v = new ContentValues();
        v.put("Name", "grandma");
        v.put("year", 1990);
        v.put("month", 8);
        v.put("day", 15);
        v.put("is_leap_month", 1); // lunarMonthType 1: not the leap month
        v.put("IsLunar", 1);
        v.put("AlertType", 1);
        v.put("HasAlarm", 1);
        v.put("birthday_reminders", 1);
        long id = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(BirthdayUris.CONTENT_URI, v));
        BirthdayDetailActivity detail = Robolectric.buildActivity(BirthdayDetailActivity.class,
                new Intent().putExtra("id", id)).setup().get();

        detail.findViewById(R.id.edit).performClick();
        EditBirthdayActivity editor = Robolectric.buildActivity(EditBirthdayActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.TVBirthDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(((CheckBox) ((ViewGroup) picker.getDatePicker().getParent()).getChildAt(1)).isChecked());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(shadowOf(editor).clickMenuItem(R.id.save));
        for (int i = 0; i < 300 && !editor.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        try (Cursor c = editor.getContentResolver().query(BirthdayUris.CONTENT_URI,
                new String[]{"_id", "IsLunar", "year", "month", "day"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(id + " 1 1990-8-15", c.getLong(0) + " " + c.getInt(1) + " " + c.getInt(2) + "-" + c.getInt(3) + "-" + c.getInt(4));
        }
        try (Cursor c = editor.getContentResolver().query(ReminderUris.CONTENT_URI, new String[]{"alarm_time"},
                "event_id=? AND event_type=0", new String[]{String.valueOf(id)}, null)) {
            assertTrue(c.getCount() > 0);
        }
    }
}
