package com.lenovo.calendar.subscription.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;

import com.lenovo.calendar.provider.CalendarProviderContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubscribeEventInserterTest {

    @Test
    public void aSubscribedContentBecomesOneReminderEvent() {
        Context context = RuntimeEnvironment.getApplication();
        long start = System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS;
        SubscribeEventInserter.insertSubscribeEvent(context, 0, "Premiere", "From your subscriptions",
                start, 1, 0, 0, -1L, 0, "70");
        // Adding it again replaces the first one.
        SubscribeEventInserter.insertSubscribeEvent(context, 0, "Premiere", "From your subscriptions",
                start, 1, 0, 0, -1L, 0, "70");
        Cursor c = context.getContentResolver().query(CalendarProviderContract.CalendarUris.CONTENT_URI,
                new String[] { "Title", "type", "StartDate" }, "OtherDescription=70", null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Premiere", c.getString(0));
        assertEquals(1, c.getInt(1));
        assertEquals(start, c.getLong(2));
        c.close();
    }
}
