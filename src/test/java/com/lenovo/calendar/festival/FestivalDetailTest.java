package com.lenovo.calendar.festival;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.example.server.CloudServer;
import com.example.server.ContentService;
import com.lenovo.calendar.util.CalendarUtil2;
import com.lenovo.calendar.util.PrefUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FestivalDetailTest {

    @Test
    public void opensOnTheFestivalOfTheDayFetchesItsPictureAndSharesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        CloudServer.start();
        ContentService.publish("festivalimage", new JSONObject().put("id", 3).put("festivalCode", "1005")
                .put("thumb", "moon.jpg").put("festival", "Mid-Autumn"));
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, picture);
        ContentService.putFile("/static/calendar/moon.jpg", picture.toByteArray());
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "com.example.share";
        target.activityInfo.name = "ShareTarget";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), target);

        // As CalendarLauncher.openFestivalDetailById opens it for 25 September 2026.
        Intent intent = new Intent(app, FestivalDetail.class)
                .putExtra("IsFestivalOrNot", true)
                .putExtra("FestivalID", CalendarUtil2.getFestivalId(2026, Calendar.SEPTEMBER, 25))
                .putExtra("FestivalIMAGEID", CalendarUtil2.getFestivalImageId(2026, Calendar.SEPTEMBER, 25));
        ActivityController<FestivalDetail> screen = Robolectric.buildActivity(FestivalDetail.class, intent).setup();
        // Turned, the screen stays on the festival.
        screen.recreate();
        ViewPager pager = (ViewPager) screen.get().findViewById(com.lenovo.calendar.R.id.festivalpager);
        int page = pager.getCurrentItem();
        assertEquals(FestivalDetail.lunarFestivals.length, pager.getAdapter().getCount());
        assertEquals("Mid-Autumn Festival", app.getString(FestivalDetail.lunarFestivals[page][0]));
        View shown = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((TextView) pager.getChildAt(i).findViewById(com.lenovo.calendar.R.id.FesitivalName)).getText()
                    .toString().equals("Mid-Autumn Festival")) {
                shown = pager.getChildAt(i);
            }
        }

        String key = "1005positionId=" + page;
        for (int i = 0; i < 100 && PrefUtils.getString(app, key, "").isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("moon.jpg", PrefUtils.getString(app, key, ""));

        // Shared once the picture is cached: the card drawn from it (at half size) goes to the share sheet.
        File cached = ImageLoader.getInstance().getDiscCache().get("https://static.example/static/calendar/moon.jpg");
        for (int i = 0; i < 100 && !cached.exists(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        shown.findViewById(com.lenovo.calendar.R.id.festivalshare).performClick();
        Intent chooser = null;
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            chooser = shadowOf(screen.get()).getNextStartedActivity();
        }
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri card = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(100, BitmapFactory.decodeStream(app.getContentResolver().openInputStream(card)).getWidth());
    }
}
