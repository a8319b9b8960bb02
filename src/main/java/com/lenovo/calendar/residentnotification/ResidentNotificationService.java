package com.lenovo.calendar.residentnotification;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.lenovo.calendar.residentnotification.util.ResidentNotificationHelper;

/** Posts or refreshes the resident notification off the main thread. */
public class ResidentNotificationService extends JobIntentService {
    private static final int JOB_ID = 1000;

    public static void enqueue(Context context, Intent work) {
        enqueueWork(context, ResidentNotificationService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        ResidentNotificationHelper.show(this);
    }
}
