/*
 * Long-lived service that loads sync settings from resources into static fields and keeps a
 * CacheThread running. When syncing is enabled in SyncPrefs, it also runs SmsSyncTask at once and
 * then every 12 hours. onCreate sets all of this up, and onDestroy stops the scheduler and quits
 * the thread. Bound clients get the service instance through SyncBinder.
 */
package com.lenovo.smsparser.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.lenovo.smsparser.R;
import com.lenovo.smsparser.utils.SmsLogger;
import com.lenovo.smsparser.utils.SyncPrefs;

import java.util.concurrent.TimeUnit;

public class SmsSyncService extends Service
{    
    private Context context;
    
    private SyncScheduler syncScheduler;
    
    /**
     * Static, so other classes can read them without a service reference. They keep these defaults
     * until onCreate calls loadConfig.
     */
    public static boolean wifiOnly = true;
    public static String[] blackList = {};
    private CacheThread cacheThread;
    
    private void loadConfig(Context context)
    {
        SmsSyncService.wifiOnly = context.getResources().getBoolean(R.bool.sms_sync_wifi_only);
        SmsSyncService.blackList = context.getResources().getStringArray(R.array.sync_sms_black_list);
    }

    private final IBinder binder = new SyncBinder();
    
    /**
     * Returns the service object itself, which only works for clients in the same process.
     */
    public class SyncBinder extends Binder
    {
        public SmsSyncService getService()
        {
            return SmsSyncService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        SmsLogger.debug("SmsSyncService", "SmsSyncService onCreate() called");
        context = getApplicationContext();
        loadConfig(context);
        // Checked once per creation; turning the pref on later starts no schedule until the
        // service is created again.
        if (SyncPrefs.isSmsSyncEnabled(context))
        {
            syncScheduler = new SyncScheduler();
            syncScheduler.schedulePeriodic(new SmsSyncTask(context), 0, 12, TimeUnit.HOURS);
        }
        cacheThread = new CacheThread(context);
        cacheThread.start();
    }
    
    @Override
    public void onDestroy()
    {
        SmsLogger.debug("SmsSyncService", "SmsSyncService onDestroy() called");
        super.onDestroy();
        
        if (syncScheduler != null)
            syncScheduler.shutdown();
        if (cacheThread != null)
            cacheThread.quit();
    }
    
    /**
     * Schedules nothing per start. START_STICKY asks the system to recreate the service after it
     * is killed, which runs onCreate again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        return START_STICKY;
    }

}
