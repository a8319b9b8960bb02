package com.lenovo.calendar.menu.adv;

import static org.junit.Assert.*;

import android.app.Application;

import com.example.server.CloudServer;
import com.example.server.ContentService;
import com.lenovo.calendar.util.PrefUtils;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuAdvFetcherTest {

    @Test
    public void fetchesTheMenuAdsOfItsTypeAndKeepsThemForTheMenu() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudServer.start();
        ContentService.publish("menu_adv", new JSONObject("{\"type\":6,\"image\":\"a.png\",\"name\":\"Fortune\","
                + "\"slot\":3,\"uuid\":\"u1\",\"status\":1}"));
        ContentService.publish("menu_adv", new JSONObject("{\"type\":7,\"image\":\"b.png\",\"slot\":4,\"uuid\":\"u2\",\"status\":1}"));

        assertTrue(new MenuAdvFetcher().queryAdvertisements(app, 6));
        assertTrue(PrefUtils.getLong(app, "preference_menu_adv_cesuan_updatetime", 0L) > 0);
        List<MenuAdvItem> ads = new MenuAdvFetcher().parseAdvList(app,
                PrefUtils.getString(app, "preference_menu_adv_cesuan_json_str", ""), 6);
        assertEquals(1, ads.size());
        assertEquals(3, ads.get(0).getSlotId());
        assertEquals(1, ads.get(0).getShowType());
        // Nothing is newer than the stored uptime now.
        assertFalse(new MenuAdvFetcher().queryAdvertisements(app, 6));
    }
}
