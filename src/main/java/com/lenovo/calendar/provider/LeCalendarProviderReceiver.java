/*
 * Accepts only the check_next_alert broadcast, marking it RESULT_OK, and cancels any other action.
 * Where JobScheduler is available, it schedules an immediate job that carries the action and the
 * removeAlarms flag. Otherwise it calls prepareAlarmCheck on the provider's scheduler and forwards
 * the same intent to LeCalendarProviderIntentService, which runs the check and then finishes it.
 */
package com.lenovo.calendar.provider;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;

import com.lenovo.calendar.util.DialogHelper;
import com.lenovo.calendar.util.Logger;
import com.lenovo.common.JobIds;

public class LeCalendarProviderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        Logger.debug("LeCalendarProviderReceiver", "yykkmm onReceive:" + intent.getAction());

        if (!"com.lenovo.calendar.provider.intent.check_next_alert".equals(intent.getAction())) {
            setResultCode(Activity.RESULT_CANCELED);
            return;
        } else {
            setResultCode(Activity.RESULT_OK);
            if (DialogHelper.isJobSchedulerAvailable()) {
                ComponentName mServiceComponent = new ComponentName(context, LeCalendarProviderJobService.class);
                // A fixed job id means a new broadcast replaces any still-pending check job
                // instead of queuing a second one.
                JobInfo.Builder builder = new JobInfo.Builder(JobIds.CHECK_NEXT_ALERT_JOB_ID, mServiceComponent);
                // A zero override deadline lets the job run as soon as possible, whatever other
                // conditions apply.
                builder.setOverrideDeadline(0);
                PersistableBundle mBundle = new PersistableBundle();
                mBundle.putString("action", intent.getAction());
                boolean removeAlarms = intent.getBooleanExtra("removeAlarms", false);
                // Both reads give the intent's removeAlarms extra, or false when it is absent.
                mBundle.putBoolean("removeAlarms", intent.getBooleanExtra("removeAlarms", removeAlarms));
                builder.setExtras(mBundle);
                JobScheduler scheduler = (JobScheduler) context.getSystemService(context.JOB_SCHEDULER_SERVICE);
                scheduler.schedule(builder.build());
            } else {
                LeCalendarProvider p = LeCalendarProvider.getInstance();
                // prepareAlarmCheck is paired with the finishAlarmCheck that the service calls
                // after its check.
                p.getScheduler().prepareAlarmCheck();
                // The intent is reused, so its action and removeAlarms extra reach the service
                // unchanged.
                intent.setClass(context, LeCalendarProviderIntentService.class);
                context.startService(intent);
                Logger.debug("LeCalendarProviderReceiver", "yykkmm start LeCalendarProviderIntentService");
            }
        }
    }
}
