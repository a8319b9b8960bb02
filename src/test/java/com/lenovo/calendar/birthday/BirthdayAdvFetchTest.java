package com.lenovo.calendar.birthday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.example.server.CloudServer;
import com.example.server.ContentService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BirthdayAdvFetchTest {

    /**
     * The ad fetch keeps the ad server's birthday ads (type 2) in BirthdayAdvProvider, and the
     * remind screen's read gives those in their show window by slot.
     */
    @Test
    public void fetchedBirthdayAdsAreKeptBySlot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudServer.start();
        ContentService.publish("menu_adv", new JSONObject("{\"uuid\":\"b7\",\"type\":2,\"id\":7,\"name\":\"Cake\",\"image\":\"c.png\","
                + "\"link\":\"https://shop.example/cake\",\"slot\":5,\"starttime\":0}"));
        ContentService.publish("menu_adv", new JSONObject("{\"uuid\":\"b8\",\"type\":2,\"id\":8,\"name\":\"Old\",\"image\":\"o.png\","
                + "\"link\":\"https://shop.example/old\",\"slot\":6,\"starttime\":0,\"endtime\":1}"));
        ContentService.publish("menu_adv", new JSONObject("{\"uuid\":\"m9\",\"type\":6,\"id\":9,\"name\":\"Menu\",\"image\":\"m.png\","
                + "\"link\":\"https://shop.example/menu\",\"slot\":6,\"starttime\":0}"));

        final CountDownLatch done = new CountDownLatch(1);
        BirthdayUtils.updateAdvFromNetwork(app, new BirthdayUtils.OnAdvUpdateListener() {
            @Override
            public void onUpdateFinished() {
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));

        Map<Integer, BirthdayAdvItem> ads = BirthdayAdvService.getInstance(app).getAdvItems();
        assertEquals(1, ads.size());
        assertEquals("Cake", ads.get(5).getTitle());
        assertEquals("https://shop.example/cake", ads.get(5).getLinkUrl());
    }
}
