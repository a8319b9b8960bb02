package com.lenovo.calendar.subscription.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.example.server.CloudServer;
import com.example.server.ContentService;
import com.lenovo.calendar.subscription.providers.SubscribeContract;
import com.lenovo.calendar.subscription.util.SubscribePrefs;
import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.util.lsf.LsfService4_5_0;
import com.lenovo.lsf.lenovoid.LenovoIDApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LenovoAccountStatusReceiverTest {

    private int channels(Context context) {
        Cursor c = context.getContentResolver().query(SubscribeContract.Channels.CONTENT_URI,
                new String[] { "cid" }, "cid=31", null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void aSignInFetchesTheTokenAndTheAccountsChannels() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CloudServer.start();
        // As the start hands the sign-in service to the cloud SDK.
        LcpConfigHub.init().setLenovoPsService(new LsfService4_5_0());
        ContentService.publish("channels", new JSONObject().put("cid", 31).put("name", "Weather").put("status", 1));
        Intent status = new Intent("android.intent.action.LENOVOUSER_STATUS");

        LenovoIDApi.logout();
        new LenovoAccountStatusReceiver().onReceive(context, status);
        Thread.sleep(300);
        assertEquals("", SubscribePrefs.getString(context, "token_str_ssl"));

        // The sign-in's own broadcast reaches the receiver the manifest registers.
        LenovoIDApi.login("alice");
        for (int i = 0; i < 100 && channels(context) == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(SubscribePrefs.getString(context, "token_str_ssl").isEmpty());
        assertEquals(1, channels(context));
        LenovoIDApi.logout();
    }
}
