/*
 * Schedules platform JobScheduler jobs for SMS processing and weather updates from one
 * process-wide instance. getInstance creates it lazily with double-checked locking on the volatile
 * field and keeps only the application context. Each method does nothing when
 * DialogHelper.isJobSchedulerAvailable() is false; otherwise it builds a JobInfo for
 * RegularSmsJobService or NetworkChangeJobService, in most cases with a "key" string in the extras
 * so the service can tell what triggered the run. Scheduling with an ID already in use replaces
 * the pending job, so scheduleRegularJob and scheduleEnterMainJob, which share JobIds.SMS_JOB_ID,
 * replace each other.
 */
package com.lenovo.calendar.sms;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;
import android.util.Log;

import com.lenovo.common.JobIds;
import com.lenovo.calendar.util.DialogHelper;
import com.lenovo.calweather.weathermanager.NetworkChangeJobService;

public class SmsJobScheduler {
    
    /**
     * volatile makes the instance written inside the lock visible to threads that pass the
     * unsynchronized first check.
     */
    private volatile static SmsJobScheduler instance = null;

    private Context context;
    /**
     * Reassigned by each scheduling call, so it only holds the component of the latest job built.
     */
    private ComponentName jobComponent;
    
    public static SmsJobScheduler getInstance(Context context) {
        if (instance == null) {
            synchronized (SmsJobScheduler.class) {
                if (instance == null) {
                    instance = new SmsJobScheduler(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private SmsJobScheduler(Context context) {
        this.context = context;
    }

    public void scheduleRegularJob() {
        Log.d("JobServiceDebug", "JobServiceCreator scheduleRegularJob in 5mins:" + System.currentTimeMillis());
        if (DialogHelper.isJobSchedulerAvailable()) {
            jobComponent = new ComponentName(context, RegularSmsJobService.class);
            JobInfo.Builder builder = new JobInfo.Builder(JobIds.SMS_JOB_ID, jobComponent);
            // An equal minimum latency and deadline fix the run at about 240,000 ms, four minutes,
            // after scheduling.
            builder.setMinimumLatency(240*1000L);
            builder.setOverrideDeadline(240*1000L);
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            PersistableBundle persistableBundle = new PersistableBundle();
            // Tells the service that this run is the first one after boot.
            persistableBundle.putString("key","first_after_bootcomplete");
            builder.setExtras(persistableBundle);
            jobScheduler.schedule(builder.build());
        }
    }

    public void scheduleImmediateJob(int JobId, PersistableBundle persistableBundle) {
        Log.d("JobServiceDebug", "JobServiceCreator scheduleRegularJobImmediately");
        if (DialogHelper.isJobSchedulerAvailable()) {
            jobComponent = new ComponentName(context, RegularSmsJobService.class);
            JobInfo.Builder builder = new JobInfo.Builder(JobId, jobComponent);
            // A 50 ms deadline makes the job run almost at once, with the caller's id and extras.
            builder.setOverrideDeadline(50);
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            builder.setExtras(persistableBundle);
            jobScheduler.schedule(builder.build());
        }
    }

    /**
     * 进入到MainActivity界面执行的JobService
     */
    public void scheduleEnterMainJob() {
        if (DialogHelper.isJobSchedulerAvailable()) {
            jobComponent = new ComponentName(context, RegularSmsJobService.class);
            // Uses the same id as scheduleRegularJob, so whichever is scheduled last replaces the
            // other.
            JobInfo.Builder builder = new JobInfo.Builder(JobIds.SMS_JOB_ID, jobComponent);
            builder.setOverrideDeadline(50);
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            PersistableBundle persistableBundle = new PersistableBundle();
            persistableBundle.putString("key","enter_main_activity");
            builder.setExtras(persistableBundle);
            jobScheduler.schedule(builder.build());
        }
    }

    /**
     * 节日提醒
     */
    public void scheduleFestivalReminder(Context context,int jobId,String key) {
        Log.d("JobServiceDebug", "JobServiceCreator scheduleFestivalReminderJob jobId:" + jobId + " key:" + key);
        if (DialogHelper.isJobSchedulerAvailable()) {
            jobComponent = new ComponentName(context, RegularSmsJobService.class);
            JobInfo.Builder builder = new JobInfo.Builder(jobId, jobComponent);
            // Repeats every 86,400,000 ms (24 hours) and may run anywhere in the last hour of each
            // period; the context passed in is used, not the stored one.
            builder.setPeriodic(24*60*60*1000L,60*60*1000L);
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            PersistableBundle persistableBundle = new PersistableBundle();
            persistableBundle.putString("key",key);
            builder.setExtras(persistableBundle);
            jobScheduler.schedule(builder.build());
        }
    }
    
    public void scheduleWeatherJobNow(Context mContext, int jobId, String key) {
        Log.d("JobServiceDebug", "JobServiceCreator scheduleJobForWeather allinone activity immediately");
        if (DialogHelper.isJobSchedulerAvailable()) {
            jobComponent = new ComponentName(mContext, NetworkChangeJobService.class);
            // Targets the network-change service instead of the SMS one.
            JobInfo.Builder mBuilder = new JobInfo.Builder(jobId, jobComponent);
            //立即执行
            mBuilder.setOverrideDeadline(50);//当constraint满足时立即执行
            mBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);//网络可用
            PersistableBundle mBundle = new PersistableBundle();//绑定参数
            mBundle.putString("key",key);
            mBuilder.setExtras(mBundle);
            JobScheduler scheduler = (JobScheduler)mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.schedule(mBuilder.build());
        }
    }
    
    public void scheduleWeatherJob(Context mContext, int jobId ) {

        Log.d("JobServiceDebug", "JobServiceCreator scheduleJobForWeather");
        if (DialogHelper.isJobSchedulerAvailable()) {
            JobScheduler scheduler = (JobScheduler)mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // getPendingJob returns null when no job with this id is scheduled; only then is the
            // periodic job created, so an existing one keeps its schedule.
            JobInfo job = scheduler.getPendingJob(jobId);
            if(job == null){
                Log.d("devlog", "scheduleJobForWeather 木有设置过，现在设置一个重复的");
                jobComponent = new ComponentName(mContext, NetworkChangeJobService.class);
                JobInfo.Builder mBuilder = new JobInfo.Builder(jobId, jobComponent);
                mBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);//网络可用
                // 2*60*1000*60 ms is 7,200,000 ms, a two-hour period, and each run needs some
                // network.
                mBuilder.setPeriodic(2*60*1000*60L);//定时执行
                scheduler.schedule(mBuilder.build());
            }else {
                Log.d("devlog", "scheduleJobForWeather已经设置过了，不再覆盖设置了");
            }
            
        }
    }
}
