/*
 * Runs the app's start-up setup as a one-shot JobScheduler job. scheduleInit registers the job
 * under a fixed job ID with no constraints, and then onStartJob calls performInit, which installs
 * the crash handler and then initializes analytics before returning.
 */
package com.lenovo.calendar.main;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

@TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
public class ApplicationInitialJobService extends JobService {

	public static void scheduleInit(Context mContext) {

        Log.d("JobServiceDebug", "ApplicationInitialJobService start");

        ComponentName mServiceComponent = new ComponentName(mContext,ApplicationInitialJobService.class);
        JobInfo.Builder builder = new JobInfo.Builder(com.lenovo.common.JobIds.APPLICATION_INITIAL_JOB_ID, mServiceComponent);
        // A zero override deadline makes the job due at once, since no other constraints are set.
        builder.setOverrideDeadline(0);
        JobScheduler jobScheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(builder.build());

    }

    private void performInit() {

        Log.i("JobServiceDebug","ApplicationInitialJobService performInit begin:" + System.currentTimeMillis());

        CrashHandler crashHandler = CrashHandler.getInstance();
        // The crash handler is installed before analytics so that failures during analytics set-up
        // are also covered.
        crashHandler.init(getApplicationContext());

        AnalyticsTracker.getInstance().smartInitialize(getApplicationContext());
        Log.i("JobServiceDebug", "performInit end:" + System.currentTimeMillis());
    }

	@Override
	public boolean onStartJob(JobParameters params) {

        Log.d("JobServiceDebug", " ApplicationInitialJobService onStartJob ");
        performInit();
		// Returning false reports the work as done synchronously, so jobFinished need not be
		// called.
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params) {

        Log.d("JobServiceDebug", "ApplicationInitialJobService onStartJob ");
		// Returning false asks the scheduler not to retry a stopped job.
		return false;
	}
}
