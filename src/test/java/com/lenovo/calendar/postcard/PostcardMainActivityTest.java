package com.lenovo.calendar.postcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import com.example.server.CloudServer;
import com.example.server.ContentService;
import com.lenovo.calendar.R;
import com.lenovo.calendar.postcard.model.Channel;
import com.lenovo.calendar.postcard.model.ContentInfo;
import com.lenovo.calendar.postcard.storage.PostcardManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PostcardMainActivityTest {

    @Test
    public void aCardOfTheGalleryIsDownloadedOnceAndOpened() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CloudServer.start();
        ContentService.putFile("/static/hopecard/cake.png", "cake".getBytes("UTF-8"));
        PostcardManager.saveString(context, "hopecard_preurl", "https://static.example/static/hopecard/");
        PostcardManager.saveString(context, "hopecard_channel_rank", "'2'");
        PostcardManager manager = new PostcardManager(context);
        Channel channel = new Channel();
        channel.setId(2);
        channel.setName("Birthdays");
        manager.deleteChannels(Collections.singletonList(channel));
        ContentInfo cake = new ContentInfo();
        cake.setId(21);
        cake.setCid(2);
        cake.setName("Cake");
        cake.setLink("cake.png");
        cake.setThumbnails("cake-small.png");
        cake.setStatus(1);
        manager.saveContents(Collections.singletonList(cake));

        ActivityController<PostcardMainActivity> screen = Robolectric.buildActivity(PostcardMainActivity.class).setup();
        PostcardMainActivity main = screen.get();
        GridView grid = (GridView) main.findViewById(R.id.postcard_grid);
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        assertEquals("Cake", ((TextView) grid.getChildAt(0).findViewById(R.id.postcard_item_name_grid)).getText());

        grid.getChildAt(0).findViewById(R.id.postcard_item_img_grid).performClick();
        AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
        download.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent opened = null;
        for (int i = 0; i < 100 && opened == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            opened = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(PostcardActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("cake", new String(Files.readAllBytes(new File(opened.getStringExtra("path")).toPath()), "UTF-8"));

        // The tap is counted and kept for the next sync when the screen pauses.
        screen.pause();
        assertTrue(manager.getHitCounts()[0].contains("21"));
    }
}
