package com.lenovo.calendar.postcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.example.server.CloudServer;
import com.example.server.ContentService;
import com.lenovo.calendar.postcard.model.Channel;
import com.lenovo.calendar.postcard.model.ContentInfo;
import com.lenovo.calendar.postcard.storage.PostcardManager;
import com.lenovo.calendar.postcard.sync.HopecardSyncThread;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HopecardSyncTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void configSyncStoresChannelsCardsAndRulesAndReportsTaps() throws Exception {
        CloudServer.start();
        ContentService.publish("hopecard_channel", new JSONObject().put("id", 1).put("name", "Greetings")
                .put("rank", 1).put("subnum", 4).put("thumbnails", "g.png").put("status", 1));
        ContentService.publish("hopecard_content", new JSONObject().put("id", 11).put("cid", 1)
                .put("name", "Spring").put("owner", "studio").put("hitnum", 3).put("rank", 1)
                .put("thumbnails", "s.png").put("link", "spring.png").put("status", 1).put("size", 20));
        ContentService.publish("hopecard_rule", new JSONObject().put("name", "channel-rule")
                .put("value", new JSONArray().put("1")));
        ContentService.publish("hopecard_rule", new JSONObject().put("name", "content-rule")
                .put("value", new JSONArray().put(new JSONObject().put("id", 1).put("content", new JSONArray().put("11")))));

        new HopecardSyncThread(context, true).run();
        PostcardManager manager = new PostcardManager(context);
        List<Channel> channels = manager.getChannels(PostcardManager.getString(context, "hopecard_channel_rank"));
        assertEquals(1, channels.size());
        assertEquals("Greetings", channels.get(0).getName());
        List<ContentInfo> cards = manager.getContentsByIds(channels.get(0).getContent());
        assertEquals("Spring", cards.get(0).getName());
        assertEquals("https://static.example/static/hopecard/", PostcardManager.getString(context, "hopecard_preurl"));
        assertTrue(PostcardManager.getBoolean(context, "postcard_update"));

        // Taps on a card are kept, reported with the next check and come back in its use count.
        manager.putHitCount(11, 2);
        manager.flushHitCounts();
        new HopecardSyncThread(context, false).run();
        assertEquals(5, manager.getContentsByIds("'11'").get(0).getHitNum());
        assertEquals("", manager.getHitCounts()[0]);
    }
}
