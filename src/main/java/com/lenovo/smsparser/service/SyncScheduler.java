/*
 * Runs tasks at a fixed rate on one background thread; shutdown stops it for good.
 */
package com.lenovo.smsparser.service;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SyncScheduler
{
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final ConcurrentHashMap<Object, Future<?>> futures = new ConcurrentHashMap<Object, Future<?>>();

    /**
     * shutdownNow interrupts a running task and drops all future runs; the executor cannot be
     * reused afterwards.
     */
    public void shutdown()
    {
        executor.shutdownNow();
    }

    public void schedulePeriodic(final Runnable task, final long initialDelay, final long interval, final TimeUnit timeUnit)
    {
        executor.scheduleAtFixedRate(new Runnable()
        {
            @Override
            public void run()
            {
                // scheduleAtFixedRate cancels all later runs once a run throws, so catching every
                // Throwable keeps the task repeating. Runs share one thread and never overlap; a
                // run longer than the interval delays the next one.
                try
                {
                    task.run();
                }
                catch (Throwable e)
                {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }, initialDelay, interval, timeUnit);
    }

}
