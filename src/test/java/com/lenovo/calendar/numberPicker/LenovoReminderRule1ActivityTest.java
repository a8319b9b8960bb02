package com.lenovo.calendar.numberPicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.lenovo.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LenovoReminderRule1ActivityTest {

    /** The current ahead time shows checked; a tapped row comes back as its flag. */
    @Test
    public void tappedAheadTimeComesBackAsItsFlag() {
        Intent in = new Intent().putExtra("key_original_selected", 16).putExtra("requestcode_tag", 10);
        LenovoReminderRule1Activity activity = Robolectric.buildActivity(LenovoReminderRule1Activity.class, in).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.reminder_days);
        assertTrue(list.isItemChecked(5));
        assertEquals("1 hour before", list.getItemAtPosition(5));

        list.performItemClick(null, 7, 7);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(64, shadowOf(activity).getResultIntent().getIntExtra("key_last_selected", -1));
        assertTrue(activity.isFinishing());
    }
}
