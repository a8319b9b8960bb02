package com.lenovo.calendar.postcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import com.example.server.CloudServer;
import com.example.server.ContentService;
import com.lenovo.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GatherInfoActivityTest {

    @Test
    public void sendingAPostcardUploadsTheCardWithThePhoneNumber() throws Exception {
        CloudServer.start();
        Context context = RuntimeEnvironment.getApplication();
        File card = new File(context.getFilesDir(), "card.png");
        FileOutputStream out = new FileOutputStream(card);
        out.write("card-image".getBytes("UTF-8"));
        out.close();
        PostcardFinalActivity.imagePath = card.getPath();
        int before = ContentService.UPLOADS.size();

        GatherInfoActivity activity = Robolectric.buildActivity(GatherInfoActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.gatherInfo_tophone)).setText("13800000000");
        activity.findViewById(R.id.gatherInfo_Send).performClick();
        for (int i = 0; i < 100 && ContentService.UPLOADS.size() == before; i++) {
            Thread.sleep(50);
        }
        String body = new String(ContentService.UPLOADS.get(before), "UTF-8");
        assertTrue(body.contains("13800000000"));
        assertTrue(body.contains("card-image"));

        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(shown);
        assertEquals(context.getString(R.string.postcard_activity_upload_ok),
                org.robolectric.Shadows.shadowOf(shown).getTitle().toString());
    }
}
