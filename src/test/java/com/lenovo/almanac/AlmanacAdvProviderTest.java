package com.lenovo.almanac;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlmanacAdvProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private Uri insert(int slot, String name) {
        ContentValues v = new ContentValues();
        v.put("slot", slot);
        v.put("name", name);
        v.put("status", 1);
        return resolver.insert(AlmanacAdvProvider.ALMANAC_ADV_URI, v);
    }

    @Test
    public void insertsReadsUpdatesAndDeletesRowsOnItsAuthority() {
        Uri first = insert(1, "yi");
        Uri second = insert(2, "ji");
        try (Cursor c = resolver.query(AlmanacAdvProvider.ALMANAC_ADV_URI, new String[] {"name"}, null, null, null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("yi", c.getString(0));
        }
        ContentValues v = new ContentValues();
        v.put("status", 0);
        // The item URI limits the caller's selection to its own row.
        assertEquals(1, resolver.update(second, v, "status=1", null));
        assertEquals(1, resolver.delete(AlmanacAdvProvider.ALMANAC_ADV_URI, "status=0", null));
        try (Cursor c = resolver.query(first, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
        assertEquals(0, resolver.delete(ContentUris.withAppendedId(AlmanacAdvProvider.ALMANAC_ADV_URI, 99), null, null));
    }

    @Test(expected = IllegalArgumentException.class)
    public void anItemUriTakesNoInsert() {
        resolver.insert(ContentUris.withAppendedId(AlmanacAdvProvider.ALMANAC_ADV_URI, 1), new ContentValues());
    }
}
