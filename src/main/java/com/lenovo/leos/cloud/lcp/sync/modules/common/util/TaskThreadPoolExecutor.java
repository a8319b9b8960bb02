/*
 * Runs tasks on a fixed number of threads and makes the submitting thread wait when all are busy,
 * instead of queuing or rejecting the task. waitFinish shuts the pool down and blocks until every
 * submitted task has finished.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.common.util;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 固定大小的线程池，任务满时阻塞提交者。
 *
 */
public class TaskThreadPoolExecutor {

    private final ThreadPoolExecutor threadPool;
	private final RejectedExecutionHandler handler =new RejectedExecutionHandler(){
		@Override
		public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
		     if (!executor.isShutdown()) {
		            // Block thread if queue is full
		            try {
		                // SynchronousQueue holds nothing, so put blocks until a worker takes the
		                // task. With two threads busy, a third execute waits here until one
		                // finishes. After shutdown or an interrupt the task is dropped.
		                executor.getQueue().put(r);
		            } catch (InterruptedException e) {
		                // Not a problem if interrupted while waiting for queue space
		            	e.printStackTrace();
		            }
		        }
		}};
    
    public TaskThreadPoolExecutor(int concurrentThreadCounts) {
        threadPool = new ThreadPoolExecutor(
        		concurrentThreadCounts,
        		concurrentThreadCounts, 
        		1, 
        		TimeUnit.SECONDS, 
                new SynchronousQueue<Runnable>(),
                handler);
    }
    
    public void execute(Runnable runnable) {
        threadPool.execute(runnable);
    }
    
    public void waitFinish() {
        threadPool.shutdown();
        
    	boolean isDone = false;
    	while (!isDone) {
			try {
				// Interrupts are ignored; the loop ends only when every task is done.
				isDone = threadPool.awaitTermination(2, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    }

}
