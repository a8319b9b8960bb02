package com.lenovo.calendar.birthday;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.lenovo.calendar.provider.CalendarProviderContract.BirthdayUris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import hostprovider.ContactsStandIn;

@RunWith(RobolectricTestRunner.class)
public class ImportFromContactActivityTest {

    /** A contact's birthday event comes in as an imported birthday row, once. */
    @Test
    public void importsContactBirthdayOnce() {
        Robolectric.buildContentProvider(ContactsStandIn.class).create("com.android.contacts");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long raw = ContentUris.parseId(resolver.insert(Uri.parse("content://com.android.contacts/raw_contacts"),
                new ContentValues()));
        addData(resolver, raw, "vnd.android.cursor.item/name", "Ann", null);
        addData(resolver, raw, "vnd.android.cursor.item/contact_event", "1990-05-17", "3");

        Robolectric.buildActivity(ImportFromContactActivity.class).create();
        Robolectric.buildActivity(ImportFromContactActivity.class).create();

        Cursor c = resolver.query(BirthdayUris.CONTENT_URI, new String[] {"Name", "year", "month", "day", "is_imported"},
                null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Ann", c.getString(0));
        assertEquals(1990, c.getInt(1));
        assertEquals(5, c.getInt(2));
        assertEquals(17, c.getInt(3));
        assertEquals(1, c.getInt(4));
        c.close();
    }

    /** A birthday not stored yet is imported, and importing it again adds no second row. */
    @Test
    public void importBirthdayStoresANewBirthdayOnce() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        BirthdayModel model = new BirthdayModel();
        model.setName("Bob");
        model.setYear(1985);
        model.setMonth(3);
        model.setDay(9);
        model.setBirthday(new java.util.GregorianCalendar(1985, 2, 9).getTimeInMillis());

        BirthdayUtils.importBirthday(RuntimeEnvironment.getApplication(), model);
        BirthdayUtils.importBirthday(RuntimeEnvironment.getApplication(), model);

        Cursor c = resolver.query(BirthdayUris.CONTENT_URI, new String[] {"Name", "month", "day"}, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Bob", c.getString(0));
        assertEquals(3, c.getInt(1));
        assertEquals(9, c.getInt(2));
        c.close();
    }

    public static void addData(ContentResolver resolver, long raw, String mimetype, String data1, String data2) {
        ContentValues v = new ContentValues();
        v.put("raw_contact_id", raw);
        v.put("mimetype", mimetype);
        v.put("data1", data1);
        v.put("data2", data2);
        resolver.insert(Uri.parse("content://com.android.contacts/data"), v);
    }
}
