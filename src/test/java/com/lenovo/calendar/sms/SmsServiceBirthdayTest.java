package com.lenovo.calendar.sms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.lenovo.calendar.birthday.ImportFromContactActivityTest;
import com.lenovo.calendar.provider.CalendarProviderContract.BirthdayUris;

import hostprovider.ContactsStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmsServiceBirthdayTest {
    private Application app;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        Robolectric.buildContentProvider(ContactsStandIn.class).create("com.android.contacts");
        long raw = ContentUris.parseId(resolver.insert(Uri.parse("content://com.android.contacts/raw_contacts"),
                new ContentValues()));
        ImportFromContactActivityTest.addData(resolver, raw, "vnd.android.cursor.item/name", "Ann", null);
        ImportFromContactActivityTest.addData(resolver, raw, "vnd.android.cursor.item/contact_event", "1990-05-17", "3");
    }

    /** Runs the SmsService start the receiver made, as the service's worker thread does. */
    private void runStartedService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SmsService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(SmsService.class, started).create().get().onHandleIntent(started);
    }

    private long nextAlarmOfAnn() {
        try (Cursor c = resolver.query(BirthdayUris.CONTENT_URI, new String[] {"next_alarm_time"},
                "Name=? AND is_imported=1", new String[] {"Ann"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    @Test
    public void contactsPermissionBroadcastImportsTheContactsBirthdays() {
        new SmsReceiver().onReceive(app, new Intent("com.lenovo.calendar.action.ACTION_AUTO_SYNC_BIRTHDAY_ON"));
        runStartedService();
        assertTrue(nextAlarmOfAnn() > System.currentTimeMillis());
    }

    @Test
    public void remindTimeUpdateRecomputesTheContactBirthdaysNextAlarm() {
        new SmsReceiver().onReceive(app, new Intent("com.lenovo.calendar.action.ACTION_AUTO_SYNC_BIRTHDAY_ON"));
        runStartedService();
        long next = nextAlarmOfAnn();
        ContentValues stale = new ContentValues();
        stale.put("next_alarm_time", 0L);
        resolver.update(BirthdayUris.CONTENT_URI, stale, null, null);

        Intent start = new Intent(app, SmsService.class).putExtra("extra_action", 8);
        Robolectric.buildService(SmsService.class, start).create().get().onHandleIntent(start);
        assertEquals(next, nextAlarmOfAnn());
    }
}
