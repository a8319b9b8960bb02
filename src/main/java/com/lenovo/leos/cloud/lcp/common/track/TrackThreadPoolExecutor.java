/*
 * Holds one process-wide ThreadPoolExecutor with a single worker and an unbounded queue, so
 * tracking tasks run one at a time in submission order.
 */
package com.lenovo.leos.cloud.lcp.common.track;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TrackThreadPoolExecutor {
    
    private ThreadPoolExecutor executor;
    private static TrackThreadPoolExecutor instance;

    /**
     * With an unbounded queue, the pool rejects tasks only after shutdown, and then this handler
     * drops the task; otherwise it blocks until the task is queued.
     */
    private final RejectedExecutionHandler handler = new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            if (!executor.isShutdown()) {
                try {
                    executor.getQueue().put(r);
                } catch (InterruptedException e) {
                   e.printStackTrace();
                }
            }
        }
    };

    public static TrackThreadPoolExecutor getInstance() {
        synchronized (TrackThreadPoolExecutor.class) {
            if (instance == null) {
                instance = new TrackThreadPoolExecutor(1);
            }
        }

        return instance;
    }

    private TrackThreadPoolExecutor(int concurrentThreadCounts) {
        
        // Core and maximum sizes are equal, so the 2 second keep-alive has no effect unless core
        // threads are allowed to time out.
        executor = new ThreadPoolExecutor(concurrentThreadCounts, concurrentThreadCounts, 2,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), handler);
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
