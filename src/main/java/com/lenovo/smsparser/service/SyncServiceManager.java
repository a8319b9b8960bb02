package com.lenovo.smsparser.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps SmsSyncService bound while the SDK's sync is started.
 */
public class SyncServiceManager implements ServiceConnection
{
    private final Context context;
    private boolean bound;

    public SyncServiceManager(Context context)
    {
        this.context = context.getApplicationContext();
    }

    public synchronized void start()
    {
        if (!bound)
        {
            bound = context.bindService(new Intent(context, SmsSyncService.class), this, Context.BIND_AUTO_CREATE);
        }
    }

    public synchronized void stop()
    {
        if (bound)
        {
            context.unbindService(this);
            bound = false;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
    }
}
