package com.lenovo.calendar.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;

import com.example.server.CloudServer;
import com.example.server.ContentService;
import com.lenovo.calendar.day.CalendarEvent;
import com.lenovo.calendar.subscription.providers.SubscribeContract;
import com.lenovo.calendar.subscription.util.SubscribePrefs;
import com.lenovo.calendar.subscription.util.SubscribeSyncThread;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionSyncTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The subscribed contents of a day, read as the day list reads them. */
    private String contentsOfDay(long begin) {
        StringBuilder names = new StringBuilder();
        Cursor c = context.getContentResolver().query(SubscribeContract.Contents.CONTENT_URI,
                new String[] { "name", "cid" }, "date>= ? and date<?",
                new String[] { String.valueOf(begin), String.valueOf(begin + DateUtils.DAY_IN_MILLIS) }, "date ASC");
        while (c.moveToNext()) {
            Cursor channel = context.getContentResolver().query(SubscribeContract.Channels.CONTENT_URI,
                    new String[] { "subscribed" }, "cid=" + c.getLong(1), null, null);
            if (channel.moveToFirst() && channel.getInt(0) == 1) {
                names.append(c.getString(0));
            }
            channel.close();
        }
        c.close();
        return names.toString();
    }

    @Test
    public void channelsSyncAndASubscribedContentAppearsForItsDay() throws Exception {
        CloudServer.start();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        ContentService.publish("channels", new JSONObject().put("cid", 7).put("name", "Films")
                .put("intro", "Premieres").put("status", 1).put("subnum", 10).put("template", 0));
        ContentService.publish("contents", new JSONObject().put("id", 70).put("cid", 7).put("name", "Premiere")
                .put("intro", "Opening night").put("date", day.getTimeInMillis() + 20 * DateUtils.HOUR_IN_MILLIS)
                .put("isdisplay", 1).put("remind", 0).put("status", 1));

        final AtomicBoolean finished = new AtomicBoolean();
        new SubscribeSyncThread(context, true, new SubscribeSyncThread.SyncListener() {
            @Override
            public void onSyncFinished() {
                finished.set(true);
            }
        }).run();
        assertTrue(finished.get());
        assertEquals("", contentsOfDay(day.getTimeInMillis()));

        assertTrue(SubscribePrefs.updateChannelSubscription(context, 7, true, 11, 0));
        assertEquals("Premiere", contentsOfDay(day.getTimeInMillis()));
        assertEquals("", contentsOfDay(day.getTimeInMillis() + DateUtils.DAY_IN_MILLIS));
        Cursor channel = context.getContentResolver().query(SubscribeContract.Channels.CONTENT_URI,
                new String[] { "name", "subnum" }, "cid=7", null, null);
        channel.moveToFirst();
        assertEquals("Films", channel.getString(0));
        assertEquals(11, channel.getInt(1));
        channel.close();
        // A repeated subscribe with a stale count changes no count: the server counts its own subscribers.
        assertTrue(SubscribePrefs.updateChannelSubscription(context, 7, true, 12, 0));
        SubscribePrefs.syncChannels(context);
        channel = context.getContentResolver().query(SubscribeContract.Channels.CONTENT_URI,
                new String[] { "subnum" }, "cid=7", null, null);
        channel.moveToFirst();
        assertEquals(11, channel.getInt(0));
        channel.close();

        // Cancelled, the channel's contents leave the day.
        assertTrue(SubscribePrefs.updateChannelSubscription(context, 7, false, 10, 0));
        assertEquals("", contentsOfDay(day.getTimeInMillis()));
    }

    @Test
    public void aLongChineseChannelNameIsStoredWhole() throws Exception {
        CloudServer.start();
        StringBuilder name = new StringBuilder();
        for (int i = 0; i < 1000; i++) {
            name.append("影视");
        }
        ContentService.publish("channels", new JSONObject().put("cid", 9).put("name", name.toString())
                .put("status", 1).put("subnum", 0).put("template", 0));
        SubscribePrefs.requestToken(context);
        SubscribePrefs.syncChannels(context);
        Cursor channel = context.getContentResolver().query(SubscribeContract.Channels.CONTENT_URI,
                new String[] { "name" }, "cid=9", null, null);
        channel.moveToFirst();
        assertEquals(name.toString(), channel.getString(0));
        channel.close();
    }

    @Test
    public void aDayOlderThanThirtyDaysIsFetchedFromTheServer() throws Exception {
        CloudServer.start();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -40);
        day.set(Calendar.HOUR_OF_DAY, 10);
        ContentService.publish("channels", new JSONObject().put("cid", 8).put("name", "History")
                .put("status", 1).put("subnum", 0).put("template", 0));
        ContentService.publish("contents", new JSONObject().put("id", 80).put("cid", 8).put("name", "Battle")
                .put("date", day.getTimeInMillis()).put("isdisplay", 1).put("remind", 0).put("status", 1));
        ContentService.publish("contents", new JSONObject().put("id", 81).put("cid", 8).put("name", "Treaty")
                .put("date", day.getTimeInMillis() + DateUtils.DAY_IN_MILLIS).put("isdisplay", 1).put("remind", 0));
        SubscribePrefs.requestToken(context);
        SubscribePrefs.syncChannels(context);
        assertTrue(SubscribePrefs.updateChannelSubscription(context, 8, true, 1, 0));

        day.set(Calendar.HOUR_OF_DAY, 23);
        day.set(Calendar.MINUTE, 59);
        day.set(Calendar.SECOND, 59);
        List<CalendarEvent> events = SubscribePrefs.parseSubscriptions(context,
                SubscribePrefs.fetchSubscriptions(context, day.getTimeInMillis() / 1000L));
        assertEquals(2, events.size());
        assertEquals("History", events.get(0).getTitle());
        assertEquals(17, events.get(1).getType());
        assertEquals("Battle", events.get(1).getTitle());
        assertEquals(80, events.get(1).getEventId());
    }
}
