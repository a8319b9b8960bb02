package com.lenovo.smsparser.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lenovo.smsparser.utils.SmsLogger;

public class UpdateService extends Service
{
    private Context context;
    private UpdateThread updateThread;

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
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
        return START_STICKY;
    }

}
