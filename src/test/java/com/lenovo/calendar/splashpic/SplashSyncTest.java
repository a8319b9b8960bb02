package com.lenovo.calendar.splashpic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.example.server.CloudServer;
import com.example.server.ContentService;
import com.lenovo.calendar.extentions.SplashSyncTask;
import com.lenovo.calendar.util.PrefUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SplashSyncTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private JSONObject picture(int status) throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        return new JSONObject().put("id", 41).put("recimage", "https://static.example/static/splash/41.png")
                .put("level", 1).put("recurl", "https://calendar.example/offer").put("status", status)
                .put("rectype", 2).put("recid", "r41").put("pushtime", today + " 08:00:00")
                .put("expiretime", today + " 22:00:00").put("rectitle", "Offer");
    }

    @Test
    public void syncDownloadsAndRecordsTodaysPictureAndDropsAWithdrawnOne() throws Exception {
        CloudServer.start();
        byte[] image = { 7, 1, 4, 1 };
        ContentService.putFile("/static/splash/41.png", image);
        ContentService.publish("splash", picture(1));

        new SplashSyncTask(context).sync();
        SplashPicInfo today = SplashDbHelper.getInstance(context).getTodaySplash();
        assertEquals(41, today.id);
        assertArrayEquals(image, Files.readAllBytes(new File(today.splashPath).toPath()));
        assertEquals(today.splashPath, PrefUtils.getString(context, "preferences_splash_img_storage_path", ""));
        assertEquals("https://calendar.example/offer", PrefUtils.getString(context, "preferences_splash_img_link", ""));

        // A later sync asks only for changes since the stored uptime: the unchanged picture is not fetched again.
        ContentService.putFile("/static/splash/41.png", new byte[] { 9 });
        PrefUtils.putLong(context, "preference_key_splash_12hrs_update", 0);
        new SplashSyncTask(context).sync();
        assertArrayEquals(image, Files.readAllBytes(new File(today.splashPath).toPath()));

        // Within twelve hours nothing is asked; after them, the withdrawal comes and removes it.
        ContentService.publish("splash", picture(0));
        new SplashSyncTask(context).sync();
        assertEquals(41, SplashDbHelper.getInstance(context).getTodaySplash().id);
        PrefUtils.putLong(context, "preference_key_splash_12hrs_update", 0);
        new SplashSyncTask(context).sync();
        assertNull(SplashDbHelper.getInstance(context).getTodaySplash());
    }
}
