package com.lenovo.calendar.subscription.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;

import com.example.server.CloudServer;
import com.example.server.ContentService;
import com.lenovo.calendar.subscription.providers.SubscribeContract;
import com.lenovo.calendar.subscription.util.SubscribePrefs;
import com.lenovo.calendar.util.HttpUtils2;
import com.lenovo.calendar.util.PrefUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UpdateSubscriptionServiceTest {

    @Test
    public void aConnectionStartsTheUpdateOncePerEightHoursWhichRefreshesAndAnnouncesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent connected = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // No token yet: nothing starts.
        new CheckConnectionStateReceiver().onReceive(app, connected);
        assertNull(shadowOf(app).getNextStartedService());

        CloudServer.start();
        ContentService.publish("channels", new JSONObject().put("cid", 21).put("name", "News").put("status", 1));
        ContentService.publish("contents", new JSONObject().put("id", 210).put("cid", 21).put("name", "Headline")
                .put("date", 1).put("status", 1));
        SubscribePrefs.requestToken(app);
        SubscribePrefs.syncChannelContents(app);
        // The channel gets subscribed elsewhere for this token (as another client of it does).
        Map<String, Object> subscribe = new HashMap<String, Object>();
        subscribe.put("token", SubscribePrefs.getString(app, "token_str_ssl"));
        subscribe.put("cid", 21);
        subscribe.put("status", 1);
        subscribe.put("subnum", 1);
        HttpUtils2.postUrlEncoded(subscribe, "https://api.example/calendar/sub/subscribe");
        SubscribePrefs.putBoolean(app, "subscribe_db_cleared", false);
        PrefUtils.putLong(app, "preference_key_updatesubscriptionservice_timestamp", 0);
        new CheckConnectionStateReceiver().onReceive(app, connected);
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(UpdateSubscriptionService.class.getName(), update.getComponent().getClassName());
        assertEquals(1, update.getIntExtra("m_action", 0));
        new CheckConnectionStateReceiver().onReceive(app, connected);
        assertNull(shadowOf(app).getNextStartedService());

        Robolectric.buildIntentService(UpdateSubscriptionService.class, update).create().get().onHandleIntent(update);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.lenovo_calendar.subscribe_channels_synced_action", sent.get(sent.size() - 1).getAction());
        Cursor channel = app.getContentResolver().query(SubscribeContract.Channels.CONTENT_URI,
                new String[] { "name" }, "cid=21", null, null);
        assertEquals(1, channel.getCount());
        channel.close();
        // Its contents from before the last sync arrive too.
        Cursor contents = app.getContentResolver().query(SubscribeContract.Contents.CONTENT_URI,
                new String[] { "name" }, "cid=21", null, null);
        assertEquals(1, contents.getCount());
        contents.close();
    }
}
