package com.lenovo.calendar.birthday;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BirthdayAdvProviderTest {
    @Test
    public void storesAnAdvertisementAndReadsItBackByItsUri() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues v = new ContentValues();
        v.put("name", "cake");
        v.put("data1", "extra");
        Uri row = resolver.insert(BirthdayAdvProvider.CONTENT_URI, v);
        try (Cursor c = resolver.query(row, new String[] {"name", "data1"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("cake", c.getString(0));
            assertEquals("extra", c.getString(1));
        }
        assertEquals("vnd.android.cursor.item/vnd.birthday.adv", resolver.getType(row));
    }
}
