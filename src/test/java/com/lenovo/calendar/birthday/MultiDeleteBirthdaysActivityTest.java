package com.lenovo.calendar.birthday;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.lenovo.calendar.R;
import com.lenovo.calendar.provider.CalendarProviderContract.BirthdayUris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MultiDeleteBirthdaysActivityTest {

    /** Delete removes the checked birthday and keeps the other. */
    @Test
    public void deletesTheCheckedBirthday() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (String name : new String[] {"Ann", "Bob"}) {
            ContentValues v = new ContentValues();
            v.put("Name", name);
            v.put("year", 1990);
            v.put("month", 5);
            v.put("day", 17);
            resolver.insert(BirthdayUris.CONTENT_URI, v);
        }
        MultiDeleteBirthdaysActivity activity = Robolectric.buildActivity(MultiDeleteBirthdaysActivity.class).setup().get();
        activity.getListView().setItemChecked(1, true);
        activity.findViewById(R.id.delete).performClick();

        Cursor c = resolver.query(BirthdayUris.CONTENT_URI, new String[] {"Name"}, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Ann", c.getString(0));
        c.close();
    }
}
