package com.lenovo.calendar.sms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;
import android.widget.ListView;
import android.widget.TextView;

import com.example.server.CloudServer;
import com.example.server.SmsParserService;
import com.lenovo.calendar.R;
import com.lenovo.smsparser.SmsParserSdkTest;

import hostprovider.TelephonyStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SmsTemplateTest {
    @Test
    public void messagePickedFromASendersListIsReportedToTheServer() throws Exception {
        SmsParserSdkTest.resetSdk();
        CloudServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(TelephonyStandIn.class).create("sms");
        ContentValues v = new ContentValues();
        v.put("address", "95588");
        v.put("body", "bill of 300 due on the 5th");
        v.put("type", Telephony.Sms.MESSAGE_TYPE_INBOX);
        app.getContentResolver().insert(Uri.parse("content://sms"), v);

        SelectSmsActivity picker = Robolectric.buildActivity(SelectSmsActivity.class,
                new Intent(app, SelectSmsActivity.class).putExtra("extra_key_address", "95588")).setup().get();
        ListView list = (ListView) picker.findViewById(android.R.id.list);
        assertEquals(1, list.getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getItemIdAtPosition(0));
        Intent picked = shadowOf(picker).getNextStartedActivity();
        assertEquals(SmsTemplateActivity.class.getName(), picked.getComponent().getClassName());

        ActivityController<SmsTemplateActivity> form = Robolectric.buildActivity(SmsTemplateActivity.class).setup();
        form.newIntent(picked);
        ShadowLooper.idleMainLooper();
        assertEquals("bill of 300 due on the 5th",
                ((TextView) form.get().findViewById(R.id.sms_body)).getText().toString());
        int reported = SmsParserService.REPORTED.size();
        form.get().findViewById(R.id.submit_btn).performClick();
        for (int i = 0; i < 100 && !form.get().isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(form.get().isFinishing());
        assertEquals("95588", SmsParserService.REPORTED.get(reported).getString("number"));
    }
}
