/*
 * Background HandlerThread that saves each LeSmsEntity to SmsDatabase one second after it is
 * enqueued. start must run before enqueue, because the handler is only created there, on this
 * thread's looper.
 */
package com.lenovo.smsparser.service;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.lenovo.smsparser.model.LeSmsEntity;
import com.lenovo.smsparser.rule.SmsDatabase;
import com.lenovo.smsparser.utils.SmsLogger;

public class CacheThread extends HandlerThread
{

    private Context context;
    private Handler handler;
    
    public CacheThread(Context context)
    {
        this("smsCacheThread");
        this.context = context;
    }

    private CacheThread(String name)
    {
        super(name);
    }
    
    /**
     * Returning false lets Handler.handleMessage run as well; it is not overridden here.
     */
    private class CacheCallback implements Handler.Callback
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            SmsLogger.debug("SmsCacheTask", "handleMessage " + ((LeSmsEntity) msg.obj).toString());
            saveEntity((LeSmsEntity) msg.obj);
            return false;
        }
    }
    
    private void saveEntity(LeSmsEntity entity)
    {
        SmsDatabase.save(context, entity);
    }
    
    /**
     * Each call queues its own message (what 1, delay 1000 ms), so an entity enqueued twice is
     * saved twice. Messages still pending when the looper quits are discarded.
     */
    public void enqueue(LeSmsEntity entity)
    {
        handler.sendMessageDelayed(Message.obtain(handler, 1, entity), 1000);
    }
    
    /**
     * getLooper blocks until super.start has prepared the looper, so the handler is bound to this
     * thread.
     */
    @Override
    public synchronized void start()
    {
        super.start();
        handler = new Handler(getLooper(), new CacheCallback());
    }
}
