package com.lenovo.calendar.provider;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * Runs the next-alarm check as a job (API 21+), as LeCalendarProviderIntentService does
 * without JobScheduler.
 */
public class LeCalendarProviderJobService extends JobService {
    @Override
    public boolean onStartJob(final JobParameters params) {
        final boolean removeAlarms = params.getExtras().getBoolean("removeAlarms", false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                LeCalendarProvider provider = LeCalendarProvider.getInstance();
                provider.getScheduler().checkNextAlarm(removeAlarms, provider);
                jobFinished(params, false);
            }
        }, "LeCalendarProviderJobService").start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
