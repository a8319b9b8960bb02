package com.lenovo.calendar.sms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.os.PersistableBundle;

import com.lenovo.calendar.util.PrefUtils;
import com.lenovo.common.JobIds;
import com.lenovo.smsparser.SmsParserSdkTest;
import com.lenovo.smsparser.rule.SmsDatabaseHelper;
import com.lenovo.smsparser.rule.SmsRecordManager;

import java.lang.reflect.Constructor;
import java.time.Duration;

import hostprovider.TelephonyStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiverJobTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        SmsParserSdkTest.resetSdk();
        // the scheduler keeps the first caller's application, which an earlier test may have made
        java.lang.reflect.Field scheduler = SmsJobScheduler.class.getDeclaredField("instance");
        scheduler.setAccessible(true);
        scheduler.set(null, null);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        Robolectric.buildContentProvider(TelephonyStandIn.class).create("sms");
    }

    private long receiveSms(String address, String body) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("body", body);
        v.put("date", 1000L);
        v.put("type", Telephony.Sms.MESSAGE_TYPE_INBOX);
        Uri row = app.getContentResolver().insert(Uri.parse("content://sms"), v);
        return Long.parseLong(row.getLastPathSegment());
    }

    /** JobParameters has no public constructor: the hidden one, with the job's id and extras. */
    private static JobParameters paramsOf(JobInfo job) throws Exception {
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            Class<?>[] types = c.getParameterTypes();
            Object[] args = new Object[types.length];
            boolean idSet = false;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == int.class) {
                    args[i] = idSet ? 0 : job.getId();
                    idSet = true;
                } else if (types[i] == boolean.class) {
                    args[i] = false;
                } else if (types[i] == PersistableBundle.class) {
                    args[i] = job.getExtras();
                }
            }
            if (idSet) {
                c.setAccessible(true);
                return (JobParameters) c.newInstance(args);
            }
        }
        throw new AssertionError("no JobParameters constructor");
    }

    @Test
    public void startServiceActionRunsTheParseJobThroughTheRuleLookup() throws Exception {
        SmsRecordManager records = SmsRecordManager.getInstance(app);
        ContentValues rule = new ContentValues();
        rule.put("regex", "");
        rule.put("type", "3");
        rule.put("title", "ticket");
        rule.put("smstitle", "gate");
        records.getDatabase().insert("service", null, rule);
        records.buildIndex();
        receiveSms("95583", "[Air] boarding at gate 5");
        long last = receiveSms("10086", "your bill is ready");

        new SmsReceiver().onReceive(app, new Intent("com.lenovo.calendar.action.START_SERVICE"));
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = scheduler.getPendingJob(JobIds.SMS_PARSER_JOB_ID);
        assertEquals("regular_parser_sms_contacts", job.getExtras().getString("key"));

        RegularSmsJobService service = Robolectric.buildService(RegularSmsJobService.class).create().get();
        assertTrue(service.onStartJob(paramsOf(job)));
        for (int i = 0; i < 100 && PrefUtils.getLong(app, SmsParser.PREF_LAST_SMS_ID, 0) != last; i++) {
            Thread.sleep(50);
        }
        assertEquals(last, PrefUtils.getLong(app, SmsParser.PREF_LAST_SMS_ID, 0));

        // the message without a rule's keyword gave no card and is cached for the upload; the
        // other one matched the rule
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        String cached = null;
        for (int i = 0; i < 100 && cached == null; i++) {
            Thread.sleep(50);
            try (Cursor c = SmsDatabaseHelper.openReadable(app).query("sms", new String[] {"body"}, null, null, null, null, null)) {
                if (c.getCount() == 1 && c.moveToFirst()) {
                    cached = c.getString(0);
                }
            }
        }
        assertEquals("your bill is ready", cached);
        // the 12-hour job is set up after the first-boot and main-screen jobs only
        assertNull(scheduler.getPendingJob(JobIds.REGULAR_SMS_JOB_ID));
    }
}
