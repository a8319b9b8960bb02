package com.lenovo.calendar.birthday;

import static org.junit.Assert.assertEquals;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.TextView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.provider.CalendarProviderContract.BirthdayUris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BirthdayDetailActivityTest {

    /** The details screen (extra id, as CalendarLauncher.openBirthdayDetail starts it) shows the name, the coming age and the days to go. */
    @Test
    public void detailsShowNameAgeAndDaysToGo() {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ContentValues v = new ContentValues();
        v.put("Name", "grandpa");
        v.put("year", tomorrow.get(Calendar.YEAR) - 70);
        v.put("month", tomorrow.get(Calendar.MONTH) + 1);
        v.put("day", tomorrow.get(Calendar.DAY_OF_MONTH));
        v.put("IsLunar", 0);
        v.put("AlertType", 2);
        long id = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(BirthdayUris.CONTENT_URI, v));

        BirthdayDetailActivity activity = Robolectric.buildActivity(BirthdayDetailActivity.class,
                new Intent().putExtra("id", id)).setup().get();

        assertEquals("grandpa", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertEquals(activity.getString(R.string.birthday_detail_age, 70),
                ((TextView) activity.findViewById(R.id.birthday_age)).getText().toString());
        assertEquals(activity.getString(R.string.birthday_detail_days_left, 1),
                ((TextView) activity.findViewById(R.id.birthday_days_left)).getText().toString());
    }
}
