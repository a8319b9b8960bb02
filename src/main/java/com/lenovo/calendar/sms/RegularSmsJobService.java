/*
 * Runs scheduled jobs on a background HandlerThread. onStartJob reads the "key" string from the
 * job extras and maps each known key to a message code: 1, 2, 5, 6 or 7. It posts that code with
 * the JobParameters to JobMessageHandler and returns true, so the job stays open until the handler
 * calls jobFinished. The handler does the work for that code, such as birthday notices, SMS
 * parsing, a network sync, a backup check or special-day alarms. After any message, a job id equal
 * to the first-boot or SMS job id also schedules the 12-hour periodic SMS job and the festival
 * reminder job.
 */
package com.lenovo.calendar.sms;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PersistableBundle;
import android.os.Process;
import android.text.format.DateUtils;
import android.util.Log;

import com.lenovo.calendar.birthday.BirthdayNotifier;
import com.lenovo.calendar.common.backup.BackupHelper;
import com.lenovo.calendar.extentions.SplashSyncTask;
import com.lenovo.calendar.specialdayalarm.SpecialDayAlarm;
import com.lenovo.common.JobIds;
import com.lenovo.calendar.util.DialogHelper;
import com.lenovo.calendar.util.NetworkChecker;

import java.util.LinkedList;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RegularSmsJobService extends JobService{
  private static final String TAG = "JobServiceDebug";

  /**
   * onStartJob appends each started job's parameters here, and onStopJob removes them again.
   */
  private final LinkedList<JobParameters> pendingJobs = new LinkedList<JobParameters>();

  /**
   * Created in onCreate. onStartJob posts to it, so it must exist before any job is started.
   */
  private volatile JobMessageHandler messageHandler;
  ComponentName jobComponent;

  /**
   * Looper of the background thread. Quitting it in onDestroy ends that thread's message loop, and
   * any messages not yet handled are dropped.
   */
  private volatile Looper looper;
  @Override
  public void onCreate() {
    super.onCreate();
    // Background priority keeps parsing and syncing off the main thread at low priority.
    HandlerThread thread = new HandlerThread("SmsParseService",
        Process.THREAD_PRIORITY_BACKGROUND);
    thread.start();

    // getLooper blocks until the started thread has prepared its looper, so thread.start() must
    // come first.
    looper = thread.getLooper();
    messageHandler = new JobMessageHandler(looper);
    Log.d(TAG,"RegularSmsJobService Service created");
  }

  @Override
  public void onDestroy() {
    looper.quit();
    super.onDestroy();
    Log.d(TAG,"RegularSmsJobService Service destroyed");
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Log.d(TAG,"RegularSmsJobService onStartCommand");
    // A plain startService does no work here, and START_NOT_STICKY keeps the system from
    // recreating the service for it.
    return START_NOT_STICKY;
  }

  @Override
  public boolean onStartJob(JobParameters params) {
    // params is recorded before the key is checked, so jobs with a missing or unknown key are also
    // added.
    pendingJobs.add(params);
    String todo = (String) (params.getExtras().get("key"));
    Log.d(TAG,"RegularSmsJobService on start job: " + params.getJobId() + " key:" + todo);
    // Returning false tells JobScheduler the job is already over, so a job without a key does no
    // work.
    if(todo == null){
      return false;
    }

    // Each known key posts one message code with params as obj and returns true, meaning the work
    // continues on the handler thread and ends with jobFinished. For example,
    // "check_duplicate_event" becomes code 5, which runs the backup check.
    if("first_after_bootcomplete".equals(todo)){
      Message msg = messageHandler.obtainMessage(1);
      msg.obj = params;
      messageHandler.sendMessage(msg);
      return true;
    }

    if("regular_parser_sms_contacts".equals(todo)){
      Message msg = messageHandler.obtainMessage(2);
      msg.obj = params;
      messageHandler.sendMessage(msg);
      return true;
    }

    if("check_duplicate_event".equals(todo)){
      Message msg = messageHandler.obtainMessage(5);
      msg.obj = params;
      messageHandler.sendMessage(msg);
      return true;
    }

    if("check_festival_hw_alarm".equals(todo)){
      Message msg = messageHandler.obtainMessage(6);
      msg.obj = params;
      messageHandler.sendMessage(msg);
      return true;
    }

    if("enter_main_activity".equals(todo)){
      Message msg = messageHandler.obtainMessage(7);
      msg.obj = params;
      messageHandler.sendMessage(msg);
      return true;
    }

    // An unrecognised key ends the job at once.
    return false;
  }

  @Override
  public boolean onStopJob(JobParameters params) {
    // For the boot, duplicate-check and main-activity keys, false drops the job when the system
    // stops it. Any other key, including the periodic SMS key, returns true to ask for a
    // reschedule.
    pendingJobs.remove(params);
    Log.d(TAG,"RegularSmsJobService on stop job: " + params.getJobId());
    String todo = (String) (params.getExtras().get("key"));
    if("first_after_bootcomplete".equals(todo)) {
      return false;
    }else if("check_duplicate_event".equals(todo)) {
      return false;
    }else if("enter_main_activity".equals(todo)) {
      return false;
    }
    return true;
  }

  //schedule the periodic sms parsing job every 12 hours, unless it is already pending
  public void scheduleRegularJob(Context context){
    Log.d(TAG, "RegularSmsJobService schedule job 12 hours periodically");
    // Nothing is scheduled when DialogHelper reports JobScheduler as unavailable.
    if(!DialogHelper.isJobSchedulerAvailable()){
      return;
    }

    JobScheduler scheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    // A new job is built only when none with REGULAR_SMS_JOB_ID is pending, so repeated calls keep
    // the existing period instead of restarting it.
    if(scheduler.getPendingJob(JobIds.REGULAR_SMS_JOB_ID)==null){
      Log.d("jdoe","scheduleRegularJob 木有设置过，现在设置一个重复的");
      jobComponent = new ComponentName(context, RegularSmsJobService.class);
      JobInfo.Builder builder = new JobInfo.Builder(JobIds.REGULAR_SMS_JOB_ID, jobComponent);

      // The period is 12 h. From API 24 a flex window of 1 minute is added, so each run may fall
      // in the last minute of its period.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        builder.setPeriodic(AlarmManager.INTERVAL_HALF_DAY, DateUtils.MINUTE_IN_MILLIS);
      } else {
        builder.setPeriodic(AlarmManager.INTERVAL_HALF_DAY);
      }

      PersistableBundle mBundle = new PersistableBundle();
      // This key makes onStartJob route each periodic run to message code 2.
      mBundle.putString("key", "regular_parser_sms_contacts");
      builder.setExtras(mBundle);

      scheduler.schedule(builder.build());
    }else {
      Log.d("jdoe","scheduleRegularJob 已经设置过了，不再覆盖设置了");
    }
  }

  /**
   * Runs BackupHelper.backup only when isBackedUp reports false, so an existing backup is not
   * repeated.
   */
  private void backupIfNeeded() {
    boolean isBackedUp = BackupHelper.isBackedUp(this.getApplicationContext());
    if(!isBackedUp){
      BackupHelper helper = new BackupHelper();
      helper.backup(this.getApplicationContext(), false);
    }
  }


  /**
   * Runs on the HandlerThread's looper, so job work here is handled one message at a time, in
   * arrival order.
   */
  private final class JobMessageHandler extends Handler {
    public JobMessageHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      // msg.obj carries the JobParameters that onStartJob posted, and jobFinished is given that
      // same object.
      JobParameters jobParameters = (JobParameters) msg.obj;
      int action = msg.what;
      Log.e(TAG, "RegularSmsJobService msg = " + action);
      // Stays false on every path, so no handled job asks JobScheduler for a backoff retry.
      boolean shouldRescheduleRegularJob = false;

      switch (action) {
        // Code 1: birthdays, SMS parse, then a sync when online. Any exception is logged and the
        // job is still finished.
        case 1:
          try {
            BirthdayNotifier.notifyBirthdays(RegularSmsJobService.this);
            SmsParser smsParser = new SmsParser();
            smsParser.parse(RegularSmsJobService.this);
            //sync from the net, if network is available
            if (NetworkChecker.isNetworkAvailable(RegularSmsJobService.this)) {
              SplashSyncTask request = new SplashSyncTask(RegularSmsJobService.this.getApplicationContext());
              request.sync();
            }
            jobFinished(jobParameters, shouldRescheduleRegularJob);
          } catch (Exception e) {
            Log.e(TAG, "RegularSmsJobService boot job failed", e);
            jobFinished(jobParameters, shouldRescheduleRegularJob);
          }
          break;
        case 2:
          try {
            BirthdayNotifier.notifyBirthdays(RegularSmsJobService.this);
            SmsParser smsParser = new SmsParser();
            smsParser.parse(RegularSmsJobService.this);
            //sync from the net, if network is available
            if (NetworkChecker.isNetworkAvailable(RegularSmsJobService.this)) {
              SplashSyncTask request = new SplashSyncTask(RegularSmsJobService.this.getApplicationContext());
              request.sync();
            }
            // False leaves the next run to the 12-hour period instead of a backoff retry.
            shouldRescheduleRegularJob = false;
            jobFinished(jobParameters, shouldRescheduleRegularJob);
          } catch (Exception e) {
            Log.e(TAG, "RegularSmsJobService regular parsing job failed", e);
            jobFinished(jobParameters, shouldRescheduleRegularJob);
          }
          break;
        // Code 5: backup only if none exists yet.
        case 5:
          backupIfNeeded();
          jobFinished(jobParameters, shouldRescheduleRegularJob);
          break;
        // Code 6 re-registers all special-day alarms.
        case 6:
          SpecialDayAlarm.scheduleAll(RegularSmsJobService.this);
          jobFinished(jobParameters, shouldRescheduleRegularJob);
          break;
        // Code 7 uses two try blocks, so a birthday failure still lets the alarms and the parse
        // run. jobFinished follows either way.
        case 7:
          try {
            BirthdayNotifier.notifyBirthdays(RegularSmsJobService.this);
          } catch (Exception e) {
            Log.e(TAG, "RegularSmsJobService birthday notification failed", e);
          }
          try {
            SpecialDayAlarm.scheduleAll(RegularSmsJobService.this);
            SmsParser smsParser = new SmsParser();
            smsParser.parse(RegularSmsJobService.this);
          } catch (Exception e) {
            Log.e(TAG, "RegularSmsJobService main activity job failed", e);
          }
          jobFinished(jobParameters, shouldRescheduleRegularJob);
          break;
        // Unknown codes are only logged, with no jobFinished call.
        default:
          Log.e(TAG, "RegularSmsJobService not supported action code: " + action);
          break;
      }

      // After the first-boot job or the SMS job, the periodic SMS job and the festival
      // reminder job are scheduled. scheduleRegularJob skips the periodic job if it is already
      // pending.
      if (jobParameters.getJobId() == JobIds.FIRST_BOOT_JOB_ID || jobParameters.getJobId() == JobIds.SMS_JOB_ID) {
        scheduleRegularJob(RegularSmsJobService.this);

        SmsJobScheduler smsJobScheduler = SmsJobScheduler.getInstance(RegularSmsJobService.this);
        // The festival job carries the "check_festival_hw_alarm" key, which onStartJob maps to
        // code 6.
        smsJobScheduler.scheduleFestivalReminder(RegularSmsJobService.this, JobIds.FESTIVAL_ALARM_JOB_ID,"check_festival_hw_alarm");
      }
    }
  }
}
