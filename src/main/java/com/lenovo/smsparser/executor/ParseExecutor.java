package com.lenovo.smsparser.executor;

import com.lenovo.smsparser.model.LeSmsEntity;
import com.lenovo.smsparser.utils.SmsLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs parse tasks one at a time on its own named thread.
 */
public class ParseExecutor
{
    private final ExecutorService executor;

    public ParseExecutor(final String threadName)
    {
        executor = Executors.newSingleThreadExecutor(new ThreadFactory()
        {
            @Override
            public Thread newThread(Runnable r)
            {
                return new Thread(r, threadName);
            }
        });
    }

    /**
     * Waits at most timeoutMillis; a task that fails or runs longer is cancelled and gives null.
     */
    public LeSmsEntity execute(ParseTask task, int timeoutMillis)
    {
        Future<LeSmsEntity> future = executor.submit(task);
        try
        {
            return future.get(timeoutMillis, TimeUnit.MILLISECONDS);
        }
        catch (Exception e)
        {
            SmsLogger.warn("ParseExecutor", "parse failed: " + e);
            future.cancel(true);
            return null;
        }
    }
}
