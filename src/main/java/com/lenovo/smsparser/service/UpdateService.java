/*
 * JobService whose work is done by an UpdateThread started in onCreate; the job callbacks do no
 * work themselves.
 */
package com.lenovo.smsparser.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;

import com.lenovo.smsparser.utils.SmsLogger;

public class UpdateService extends JobService
{
    private Context context;
    private UpdateThread updateThread;

    /**
     * false tells the system the job is already finished, so no jobFinished call is needed.
     */
    @Override
    public boolean onStartJob(JobParameters params)
    {
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params)
    {
        // false means the job is not rescheduled when it is stopped.
        return false;
    }
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        SmsLogger.debug("UpdateService", "UpdateService onCreate() called");
        context = getApplicationContext();
        updateThread = new UpdateThread(context);
        updateThread.start();
    }
    
    @Override
    public void onDestroy()
    {
        SmsLogger.debug("UpdateService", "UpdateService onDestroy() called");
        super.onDestroy();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_STICKY only matters if the service is started with startService.
        return START_STICKY;
    }

}
