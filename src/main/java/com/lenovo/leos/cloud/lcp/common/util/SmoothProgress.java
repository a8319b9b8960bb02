/*
 * Shows a smoothed progress value to a ProxyListener. A background ProgressUpdateThread repeatedly
 * calls stepAndAdjustSpeed, which moves virtualProgress toward the reported realProgress: it races
 * to catch up when real is ahead and slows down the further it runs ahead. setRealProgress wakes
 * the thread via waiter, and waitingForFinish waits on finishBarrier, which the thread signals
 * once it ends at 100. start must run before pause, resume or stop, since those act on the thread
 * it creates.
 */
package com.lenovo.leos.cloud.lcp.common.util;

public class SmoothProgress {
    private static final int CATCHUP_INTERVAL = 1000; // ms to make up the gap to realProgress
    private static final int DEF_INTERVAL = 1000; // ms to increase the progress step by step by default
    private static final float INTERVAL_RATE = 1.3f; // how much to slow down when up to a certain progress
    private static final int SPEED_ADJUST_GAP = 5; // progress gap unit used to adjust the speed
    private static final int MAX_PROGRESS = 100; // maximum progress

    public interface ProxyListener{
        public void onProgress(int progress, int total);
    }
    private ProgressUpdateThread progressUpdate;
    private int realProgress = 0;
    private int virtualProgress = 0;


    private int gapDistance = 0;  // distance ahead of realProgress, in unit SPEED_ADJUST_GAP
    private int intervalBase = DEF_INTERVAL;
    private volatile int stepInterval = intervalBase; // time to increase by one step
    
    private int catchUpTimeLeft = 0; // total time to help it reach the realProgress
    private int lastRealGap = 0; // gap between two realProgress
    
    private Object waiter = new Object();  // wait on this to be notified
    /**
     * Signalled by the update thread after it publishes 100, which releases waitingForFinish
     * early.
     */
    private Object finishBarrier = new Object();

    private ProxyListener progressListener;

    public SmoothProgress(ProxyListener pl) {
        progressListener = pl;
    }
    
    /**
     * 此方法和{@link #stop()}配对使用
     */
    public synchronized void start() {
        progressUpdate = new ProgressUpdateThread();
        progressUpdate.start();
    }
    
    /**
     * 在任务结束时等待进度到达100%
     */
    public void waitingForFinish() {
        // Waits at most three 500 ms rounds, about 1.5 s, then returns even if the display has not
        // reached 100.
        setRealProgress(MAX_PROGRESS);
        synchronized (finishBarrier) {
            int times = 3;
            while (times-- > 0){
                try {
                    if (virtualProgress < MAX_PROGRESS) {
                        finishBarrier.wait(500);
                    } else {
                        break;
                    }
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }
    
    /**
     * 此方法和{@link #start()}配对使用
     */
    public synchronized void stop() {
        progressUpdate.stopRunning();
        progressUpdate = null;
    }
    
    /**
     * 暂时停止进度的增长
     */
    public synchronized void pause() {
        progressUpdate.pause();
    }
    
    /**
     * 恢复进度的增长
     */
    public synchronized void resume() {
        progressUpdate.resumeRunning();
    }
    
    private synchronized void stepAndAdjustSpeed() {
        if (realProgress > virtualProgress) {
            // A new catch-up window starts only once the previous one is used up, and the gap is
            // then covered in about CATCHUP_INTERVAL. E.g. with real 50 and virtual 45, a gap of 5
            // gives a 200 ms step and 5/(1000/201+1)=1 per step; a gap of 20 gives 100 ms steps of
            // 20/(1000/101+1)=2.
            if (catchUpTimeLeft <= stepInterval - 1) {
                catchUpTimeLeft = CATCHUP_INTERVAL;
                lastRealGap = realProgress - virtualProgress;
                if (lastRealGap < 10) {
                    stepInterval = CATCHUP_INTERVAL / lastRealGap;
                } else {
                    stepInterval = 100;
                }
            }
            if (catchUpTimeLeft > stepInterval - 1) {
                virtualProgress += lastRealGap / (CATCHUP_INTERVAL / (stepInterval + 1) + 1);
            } else {
                virtualProgress++;
            }
            catchUpTimeLeft -= stepInterval;
        } else {
            // Virtual is ahead or level here, so it advances by one and slows down in proportion
            // to its lead.
            virtualProgress++;
            
            int gap = virtualProgress - realProgress;
            // 超过30%后每5%稍微减速一次
            if (virtualProgress > 30){
                // E.g. virtual 40 gives a base of 1000*1.1^2 = 1210 ms.
                intervalBase = (int) (DEF_INTERVAL*Math.pow(1.1f, (int)((virtualProgress - 30) / 5.0)));
            }
            // 调整速度
            int distance = gap / SPEED_ADJUST_GAP + 1;
            if (distance != gapDistance) {
                gapDistance = distance;
                stepInterval = (int) (intervalBase*Math.pow(INTERVAL_RATE, distance));
            }
        }
    }
    
    public synchronized void setRealProgress(int value) {
        // Lower or equal values are ignored, so real progress never goes back; the thread is woken
        // only when real is now ahead.
        if (value > realProgress) {
            realProgress = value;
            if (realProgress > virtualProgress) {
                synchronized (waiter) {
                    waiter.notify();
                }
            }
        }
    }
    
    private void notifyProgress() {
        if (progressListener != null) {
            progressListener.onProgress(virtualProgress, MAX_PROGRESS);
        }
    }
    
    class ProgressUpdateThread extends Thread {
        volatile boolean isPaused = false;
        boolean isRunning = true;
        @Override
        public void run() {
            while (isRunning) {
                if (!isPaused) {
                    stepAndAdjustSpeed();
                    // Near the end, virtual snaps to real once real has caught up and is held at
                    // 98 while it runs ahead, so 100 is shown only after real reaches it.
                    if (realProgress >= virtualProgress && virtualProgress >= 98) {
                        virtualProgress = realProgress;
                    } else if (virtualProgress > realProgress
                            && virtualProgress > 98) {
                        virtualProgress = virtualProgress > 98 ? 98
                                : virtualProgress;
                    }
                    notifyProgress();
                    if (virtualProgress >= MAX_PROGRESS) {
                        break;
                    }
                }
                synchronized (waiter) {
                    try {
                        // Sleeps for one step; setRealProgress, resumeRunning and stopRunning
                        // notify waiter to cut the wait short.
                        waiter.wait(stepInterval);
                    } catch (InterruptedException e) {
                    }
                }
            }
            // Reached on stop as well as on completion, so the listener always ends with 100.
            virtualProgress = MAX_PROGRESS;
            notifyProgress();
            synchronized (finishBarrier) {
                finishBarrier.notify();
            }
        }
    
        public synchronized void stopRunning() {
            isRunning = false;
            synchronized (waiter) {
                waiter.notify();
            }
        }
        
        public synchronized void pause() {
            isPaused = true;
        }
        
        public synchronized void resumeRunning() {
            isPaused = false;
            synchronized (waiter) {
                waiter.notify();
            }
        }
    }
}
