package com.lenovo.calendar.numberPicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TimePicker;

import com.lenovo.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReminderMultiSelectActivityTest {

    /** The days ahead come in and go back as the reminders mask, with the time and the alarm switch. */
    @Test
    public void pickedDaysTimeAndSwitchComeBack() {
        Intent in = new Intent().putExtra("key_24_hour", true).putExtra("key_hour", 9).putExtra("key_minute", 30)
                .putExtra("key_reminders", 1 | 0x40).putExtra("key_is_reminder", true);
        ReminderMultiSelectActivity activity = Robolectric.buildActivity(ReminderMultiSelectActivity.class, in).setup().get();
        ListView days = (ListView) activity.findViewById(R.id.reminder_days);
        assertEquals(true, days.isItemChecked(2));

        days.setItemChecked(0, false);
        days.setItemChecked(4, true);
        ((TimePicker) activity.findViewById(R.id.reminder_time)).setHour(18);
        ((CheckBox) activity.findViewById(R.id.alarm_switch)).setChecked(false);
        activity.findViewById(R.id.done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent out = shadowOf(activity).getResultIntent();
        assertEquals(0x40 | 8, out.getIntExtra("key_reminders", 0));
        assertEquals(18, out.getIntExtra("key_hour", 0));
        assertEquals(30, out.getIntExtra("key_minute", 0));
        assertFalse(out.getBooleanExtra("key_is_reminder", true));
    }
}
