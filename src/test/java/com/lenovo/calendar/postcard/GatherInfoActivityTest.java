package com.lenovo.calendar.postcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GatherInfoActivityTest {

    @Test
    public void aWrittenCardIsUploadedWithThePhoneNumberAndSharedToWeChat() throws Exception {
        CloudServer.start();
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(context.getPackageManager()).installPackage(wechat);
        File card = new File(context.getFilesDir(), "card.png");
        FileOutputStream out = new FileOutputStream(card);
        Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        int before = ContentService.UPLOADS.size();

        // The card, a greeting written on it, the finished card, then the sender's details.
        PostcardActivity edit = Robolectric.buildActivity(PostcardActivity.class, new Intent()
                .putExtra("path", card.getPath()).putExtra("name", "Cake")).setup().get();
        ((EditText) edit.findViewById(R.id.postcard_greeting)).setText("Happy birthday");
        edit.findViewById(R.id.postcard_next).performClick();
        PostcardFinalActivity done = Robolectric.buildActivity(PostcardFinalActivity.class,
                shadowOf(edit).getNextStartedActivity()).setup().get();
        done.findViewById(R.id.postcard_send).performClick();
        GatherInfoActivity activity = Robolectric.buildActivity(GatherInfoActivity.class,
                shadowOf(done).getNextStartedActivity()).setup().get();
        ((EditText) activity.findViewById(R.id.gatherInfo_tophone)).setText("13800000000");
        activity.findViewById(R.id.gatherInfo_Send).performClick();
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        String body = new String(ContentService.UPLOADS.get(before), "ISO-8859-1");
        assertTrue(body.contains("13800000000"));
        assertTrue(body.contains(new String(Files.readAllBytes(new File(PostcardFinalActivity.imagePath).toPath()), "ISO-8859-1")));

        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(shown);
        assertEquals(context.getString(R.string.postcard_activity_upload_ok), shadowOf(shown).getTitle().toString());
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", shared.getPackage());
        assertEquals("http://calendar.example/activity/", shared.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(context.getString(R.string.share_wxcircle_url_title), shared.getStringExtra(Intent.EXTRA_SUBJECT));
        byte[] thumb = shared.getByteArrayExtra("thumbData");
        assertEquals(120, BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth());
    }

    /** Leaving the screen while the card uploads: the finished upload shows no dialog on it. */
    @Test
    public void anUploadThatEndsAfterBackShowsNoDialog() throws Exception {
        CloudServer.start();
        File card = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sent.png");
        Files.write(card.toPath(), new byte[] {1, 2, 3});
        PostcardFinalActivity.imagePath = card.getPath();
        int before = ContentService.UPLOADS.size();
        GatherInfoActivity activity = Robolectric.buildActivity(GatherInfoActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.gatherInfo_tophone)).setText("13800000000");
        activity.findViewById(R.id.gatherInfo_Send).performClick();
        activity.findViewById(R.id.gatherInfo_Back).performClick();
        for (int i = 0; i < 120 && (ContentService.UPLOADS.size() == before || i < 20); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(ContentService.UPLOADS.size() > before);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
