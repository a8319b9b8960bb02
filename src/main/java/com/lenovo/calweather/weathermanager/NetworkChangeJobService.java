package com.lenovo.calweather.weathermanager;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

/**
 * Runs the weather sync as a job once the network is up. Extra "key" names the sync:
 * extra_location_immediately locates first, a SyncDataFromNetService action runs that action,
 * and the periodic job without a key updates everything.
 */
public class NetworkChangeJobService extends JobService {
    private static final int HOURLY_JOB_ID = 1101;
    private static final int NORMAL_JOB_ID = 1102;

    @Override
    public boolean onStartJob(final JobParameters params) {
        String key = params.getExtras().getString("key");
        String action = key;
        if ("extra_location_immediately".equals(key)) {
            action = SyncDataFromNetService.ACTION_AUTO_LOCATION;
        }
        SyncDataFromNetService.sync(this, action, new Runnable() {
            @Override
            public void run() {
                jobFinished(params, false);
            }
        });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    public static void scheduleHourlyUpdate(Context context) {
        schedule(context, HOURLY_JOB_ID, SyncDataFromNetService.ACTION_UPDATE_HOURLY);
    }

    public static void scheduleNormalUpdate(Context context) {
        schedule(context, NORMAL_JOB_ID, SyncDataFromNetService.ACTION_UPDATE_NORMAL);
    }

    private static void schedule(Context context, int jobId, String action) {
        PersistableBundle extras = new PersistableBundle();
        extras.putString("key", action);
        JobInfo job = new JobInfo.Builder(jobId, new ComponentName(context, NetworkChangeJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setExtras(extras)
                .build();
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(job);
    }
}
