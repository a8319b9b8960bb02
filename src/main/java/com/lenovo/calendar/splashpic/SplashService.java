package com.lenovo.calendar.splashpic;

import android.app.IntentService;
import android.content.Intent;

import com.lenovo.calendar.extentions.SplashSyncTask;
import com.lenovo.calendar.util.PrefUtils;

/**
 * Runs the splash picture sync off the main thread for extra_todo "pre_check_splash_info" and
 * stamps the time SmsReceiver's daily check reads.
 */
public class SplashService extends IntentService {

    public SplashService() {
        super("SplashService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && "pre_check_splash_info".equals(intent.getStringExtra("extra_todo"))) {
            new SplashSyncTask(this).sync();
            PrefUtils.putLong(this, "pref_splash_periodically_sync_timestemp", System.currentTimeMillis());
        }
    }
}
