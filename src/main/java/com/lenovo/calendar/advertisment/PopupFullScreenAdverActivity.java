/*
 * Shows a full-screen picture advert loaded from the file path in the launching intent, waking the
 * screen and appearing over the lock screen. Tapping the picture passes the adv_pic_link extra to
 * HttpUtils2.openLink, and the close button finishes the activity. A missing path, a missing or
 * empty file, or an image that fails to decode finishes the activity before any layout is set.
 * onDestroy recycles the decoded bitmap.
 */
package com.lenovo.calendar.advertisment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.alerts.AlertUtils;
import com.lenovo.calendar.util.HttpUtils2;

import java.io.File;
import java.lang.ref.WeakReference;

public class PopupFullScreenAdverActivity extends AppCompatActivity
{
    private ImageView adImage;
    private ImageButton closeButton;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Reported to AlertUtils before the window is set up; each resume is reported in onResume
        // as well.
        AlertUtils.onAlertShown(this);
        // FLAG_TURN_SCREEN_ON and FLAG_SHOW_WHEN_LOCKED make the advert visible on a sleeping,
        // locked device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                 WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        super.onCreate(savedInstanceState);
        Intent mIntent = getIntent();

        if (mIntent == null) {
            finish();
        }
        final String picPath = mIntent.getStringExtra("adv_pic_path");
        final String picLink = mIntent.getStringExtra("adv_pic_link");


        if (picPath == null || TextUtils.isEmpty(picPath)) {
            finish();

        } else {

            File mFile = new File(picPath);
            // A zero-length file is treated the same as a missing one.
            if (!mFile.exists() || mFile.length() <= 0) {
                finish();
                return;
            }
            bitmapRef = new WeakReference<Bitmap>(BitmapFactory.decodeFile(picPath));
            // decodeFile returns null for data it cannot decode, and the activity then closes
            // without a layout.
            if (bitmapRef == null || bitmapRef.get() == null) {
                finish();
                return;
            }

            setContentView(R.layout.popup_adver_activity);
            adImage = (ImageView) findViewById(R.id.advertisement_iv);
            adImage.setImageBitmap(bitmapRef.get());
            adImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    HttpUtils2.openLink(PopupFullScreenAdverActivity.this, picLink);
                }
            });
            closeButton = (ImageButton) findViewById(R.id.advertisement_iv_close);
            closeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });

        }

    }

    @Override
    protected void onResume()
    {

        super.onResume();
        AlertUtils.onAlertResumed();
    }
    /**
     * Holds the decoded bitmap for recycling in onDestroy; while shown, the ImageView keeps its
     * own strong reference to it.
     */
    WeakReference<Bitmap> bitmapRef;

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // get() is null when decoding failed or the referent was cleared, and in that case nothing
        // is recycled.
        if (bitmapRef != null && bitmapRef.get() != null) {
            bitmapRef.get().recycle();
        }
    }
}
