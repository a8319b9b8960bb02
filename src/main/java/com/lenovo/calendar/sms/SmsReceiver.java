/*
 * Routes broadcasts into SMS-service work along one of two paths, chosen by
 * DialogHelper.isJobSchedulerAvailable. With JobScheduler, boot schedules the regular and weather
 * jobs, and the time-changed action reschedules the weather job. User-present, start-service and
 * duplicate-check broadcasts enqueue immediate jobs whose "key" extras are ones
 * RegularSmsJobService handles. Without it, work goes to SmsService as an "extra_action" code, and
 * a self-renewing 12-hour alarm broadcasting SCHEDULED_START_SERVICE_ACTION keeps it running
 * periodically. The four settings actions at the end start SmsService on either path.
 */
package com.lenovo.calendar.sms;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.PersistableBundle;
import android.util.Log;

import com.lenovo.calendar.main.PreferenceUtils;
import com.lenovo.calendar.splashpic.SplashService;
import com.lenovo.common.JobIds;
import com.lenovo.calendar.util.DialogHelper;
import com.lenovo.calendar.util.NetworkChecker;
import com.lenovo.calendar.util.PrefUtils;

public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "action: " + action);

        if(DialogHelper.isJobSchedulerAvailable()){
            try{
                // On boot, SmsJobScheduler schedules the regular job and the weather job. No
                // service is started directly here.
                if(action.equals(Intent.ACTION_BOOT_COMPLETED)){
                    Log.d(TAG, "boot completed, start service in 5 mins");
                    SmsJobScheduler smsJobScheduler = SmsJobScheduler.getInstance(context);
                    smsJobScheduler.scheduleRegularJob();

                    SmsJobScheduler.getInstance(context)
                            .scheduleWeatherJob(context, JobIds.WEATHER_JOB_ID);
                }else if(Intent.ACTION_USER_PRESENT.equals(action) || START_SERVICE_ACTION.equals(action)){
                    Intent startIntent = new Intent(context, SmsService.class);
                    // When READ_FROM_NET is true, SmsService starts at once with action 4.
                    // Otherwise the SMS parse is enqueued as an immediate job keyed
                    // "regular_parser_sms_contacts".
                    boolean readFromNet = intent.getBooleanExtra(READ_FROM_NET, false);
                    if(readFromNet){
                        Log.d(TAG, "start service from calendar application");
                        startIntent.putExtra("extra_action", 4);
                        context.startService(startIntent);
                    } else {
                        Log.d(TAG, "ACTION_USER_PRESENT or START_SERVICE_ACTION received, set alarm and start service");
                        PersistableBundle mBundle = new PersistableBundle();
                        mBundle.putString("key","regular_parser_sms_contacts");
                        SmsJobScheduler smsJobScheduler = SmsJobScheduler.getInstance(context);
                        smsJobScheduler.scheduleImmediateJob(JobIds.SMS_PARSER_JOB_ID, mBundle);
                    }
                }else if(action.equals(CHECK_DUPLICATE_EVENT_ACTION)){

                    Log.d(TAG,"mdoe ACTION_CHECK_DUPLICATE_EVENT, check duplicate events");
                    PersistableBundle mBundle = new PersistableBundle();
                    mBundle.putString("key","check_duplicate_event");
                    SmsJobScheduler smsJobScheduler = SmsJobScheduler.getInstance(context);
                    smsJobScheduler.scheduleImmediateJob(JobIds.CHECK_DUPLICATE_EVENT_JOB_ID, mBundle);

                }else if(Intent.ACTION_TIME_CHANGED.equals(action)){
                    SmsJobScheduler.getInstance(context)
                            .scheduleWeatherJob(context,JobIds.WEATHER_JOB_ID);
                }
                else{
                    Log.e(TAG,"wrong action received ");
                }
            }catch (IllegalStateException e) {
                Log.d(TAG,"something wrong in SmsReceiver");
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }

        else{
            if(action.equals(Intent.ACTION_BOOT_COMPLETED)){
                Log.d(TAG, "boot completed, start service in 5 mins");
                // Without JobScheduler, boot sets a one-shot RTC alarm 300000 ms (5 minutes)
                // ahead. It broadcasts START_SERVICE_ACTION, which this receiver's start-service
                // branch handles when the broadcast reaches it.
                AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                Intent mIntent = new Intent(START_SERVICE_ACTION);
                PendingIntent pi = PendingIntent.getBroadcast(context, 0, mIntent, PendingIntent.FLAG_ONE_SHOT);

                setAlarm(am, AlarmManager.RTC, System.currentTimeMillis()+300000, pi);

                SmsJobScheduler.getInstance(context)
                        .scheduleWeatherJob(context,JobIds.WEATHER_JOB_ID);
            }else if(Intent.ACTION_USER_PRESENT.equals(action) || START_SERVICE_ACTION.equals(action)){
                Intent startIntent = new Intent(context, SmsService.class);

                boolean readFromNet = intent.getBooleanExtra(READ_FROM_NET, false);
                if(readFromNet){
                    Log.d(TAG, "start service from calendar application");
                    startIntent.putExtra("extra_action", 4);
                }else {
                    Log.d(TAG, "ACTION_USER_PRESENT or START_SERVICE_ACTION received, set alarm and start service");
                    // Re-arming cancels and resets the alarm, so each user-present or start
                    // broadcast pushes the next scheduled run 12 hours out before SmsService
                    // starts with action 9.
                    scheduleDailyAlarm(context);
                    startIntent.putExtra("extra_action", 9);
                }
                context.startService(startIntent);

            }else if(action.equals(SCHEDULED_START_SERVICE_ACTION)){
                Log.d(TAG, "SCHEDLUED_START_SERVICE_ACTION received, set alarm, start service and reduce cmcc countdown time");
                // Each scheduled firing re-arms the next 12-hour alarm, which keeps the chain
                // going. It then starts SmsService with action 9 and the countdown flag, and may
                // start the splash picture check.
                scheduleDailyAlarm(context);
                Intent startIntent = new Intent(context, SmsService.class);
                startIntent.putExtra("extra_action", 9);
                startIntent.putExtra("extra_update_cmcc_countdown", true);
                context.startService(startIntent);

                // update splashpic periodically
                syncSplashPicPeriodically(context);

            }
            else if(action.equals("com.lenovo.calendar.action.ACTION_UPDATE_BIRTHDAY_REMIND_TIME")){
                Log.d(TAG,"kdoe ACTION_UPDATE_BIRTHDAY_REMIND_TIME, update all contacts birthday remind time");
                Intent startIntent = new Intent(context, SmsService.class);
                startIntent.putExtra("extra_action", 8);
                context.startService(startIntent);
            }
            else if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                Log.d(TAG, "if CONNECTIVITY changed to wifi, 1-update splash pic; 2-update sms template");
                // On Wi-Fi, SmsService action 7 starts only when no timestamp is stored or at
                // least 7200000 ms (2 hours) have passed. For example, a last run at 10:00 lets a
                // connection at 12:00 through but not one at 11:59. The new timestamp is saved
                // before the start.
                if(NetworkChecker.isWifiConnected(context) == true){
                    long timeStamp = PrefUtils.getLong(context,"preference_key_smsservice_timestamp",0);
                    long current = System.currentTimeMillis();
                    if(timeStamp == 0 || current - timeStamp >= 2 * 60 * 60 * 1000){ //两个小时内不在执行
                        PrefUtils.putLong(context,"preference_key_smsservice_timestamp",System.currentTimeMillis());
                        Intent mIntent = new Intent(context, SmsService.class);
                        mIntent.putExtra("extra_action", 7);
                        context.startService(mIntent);
                    }
                }
            }else if(action.equals(CHECK_DUPLICATE_EVENT_ACTION)){

                Log.d(TAG,"mdoe ACTION_CHECK_DUPLICATE_EVENT, check duplicate events");
                Intent startIntent = new Intent(context, SmsService.class);
                startIntent.putExtra("extra_action", 10);
                context.startService(startIntent);

            }
            else{
                Log.e(TAG,"wrong action received ");
            }
        }

        // These actions are checked after the path-specific chain on both paths, and that chain
        // logs them as a wrong action first. Each maps to one SmsService code: 0, 3, 11 or 7.
        if(action.equals("com.lenovo.calendar.action.ACTION_READ_SMS_AUTHORITY_ON")){
            Log.d(TAG,"mdoe ACTION_READ_SMS_AUTHORITY_ON, parser all sms");
            Intent startIntent = new Intent(context, SmsService.class);
            startIntent.putExtra("extra_action", 0);
            context.startService(startIntent);
        }else if(action.equals("com.lenovo.calendar.action.ACTION_AUTO_SYNC_BIRTHDAY_ON")){
            Log.d(TAG,"kdoe ACTION_AUTO_SYNC_BIRTHDAY_ON, parser all contacts birthday");
            Intent startIntent = new Intent(context, SmsService.class);
            startIntent.putExtra("extra_action", 3);
            context.startService(startIntent);
        }else if(action.equals("com.lenovo.calendar.action.ACTION_UPDATE_HOLIDAY_DATA_ON")){
            Intent startIntent = new Intent(context, SmsService.class);
            startIntent.putExtra("extra_action", 11);
            context.startService(startIntent);
        }
        else if(action.equals("com.lenovo.calendar.action.ACTION_UPDATE_SPLASHPIC_ON")){
            Intent startIntent = new Intent(context, SmsService.class);
            startIntent.putExtra("extra_action", 7);
            context.startService(startIntent);
        }
    }

    /**
     * Starts SplashService once at least a day (24 h) has passed since the stored timestamp
     * and a network is available. A missing timestamp reads as 0, so the first call qualifies.
     */
    private void syncSplashPicPeriodically(final Context context) {
        Log.d(TAG,"SMSReceiver periodicallySyncSplashPic");
        long lastPeriodicallyStemp = PrefUtils.getLong(context,"pref_splash_periodically_sync_timestemp",0);
        long now = System.currentTimeMillis();
        if(now - lastPeriodicallyStemp >= AlarmManager.INTERVAL_DAY && NetworkChecker.isNetworkAvailable(context)){
            Log.d(TAG,"SMSReceiver startService SplashService");
            Intent mIntent = new Intent(context, SplashService.class);
            mIntent.putExtra("extra_todo", "pre_check_splash_info");
            context.startService(mIntent);
        }
    }

    /**
     * Arms one RTC alarm 12 hours ahead that broadcasts SCHEDULED_START_SERVICE_ACTION.
     * FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach a stopped app, and
     * FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0 for this intent.
     */
    private static void scheduleDailyAlarm(Context context) {
        Intent intent = new Intent(SCHEDULED_START_SERVICE_ACTION);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first leaves at most one pending alarm for this intent.
        am.cancel(pendingIntent);

        //set alarm to start smsservice again in 12 hours
        setAlarm(am, AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_DAY, pendingIntent);
    }

    /**
     * Uses setExact only when PreferenceUtils.isExactAlarmSupported says so, and otherwise set,
     * which the system may defer or batch. The NewApi suppression relies on that check. RTC alarms
     * do not wake the device, so a due alarm is delivered when the device next wakes.
     */
    @SuppressLint("NewApi")
    private static void setAlarm(AlarmManager alarmManager, int type, long triggerAtMillis, PendingIntent operation) {
        if (PreferenceUtils.isExactAlarmSupported()) {
            alarmManager.setExact(type, triggerAtMillis, operation);
        } else {
            alarmManager.set(type, triggerAtMillis, operation);
        }
    }

    public static final String TAG = "SmsReceiver";

    private static final String START_SERVICE_ACTION = "com.lenovo.calendar.action.START_SERVICE";
    private static final String SCHEDULED_START_SERVICE_ACTION = "com.lenovo.calendar.action.SCHEDULED_START_SERVICE";
    private static final String CHECK_DUPLICATE_EVENT_ACTION = "com.lenovo.calendar.action.ACTION_CHECK_DUPLICATE_EVENT";
    /**
     * Boolean extra that senders set. When true, a user-present or start broadcast starts
     * SmsService with action 4 on either path.
     */
    public static final String READ_FROM_NET = "readFromNet";
}
