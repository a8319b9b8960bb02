/*
 * Runs ImageChecksumUtil.computeChecksum for each submitted image on a pool of three threads.
 * compute rebuilds the executor whenever it has been shut down, so one pool object can be reused
 * after waitFinish or shutDown. The findDB flag fixed at construction is passed to every task.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.util;

import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.ImageInfo;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 图片校验码计算 线程池
 * @Package com.lenovo.leos.cloud.lcp.sync.modules.photo.util
 */
public class ImageChecksumComputePool {

    private static final String TAG = "ImageChecksumComputePool";
    private ThreadPoolExecutor threadPoolExecutor;

    /**
     * The same queue instance is given to every executor that init creates.
     */
    private LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

    private boolean findDB = true;

    /**
     * @param findDB 是否去数据库查找
     */
    public ImageChecksumComputePool(boolean findDB) {
        init();
        // Set after init, but tasks read the field only when they run, so they see this value.
        this.findDB = findDB;
    }

    /**
     * 默认去数据库查找
     */
    public ImageChecksumComputePool() {
        this(true);
    }

    /**
     * @param info 图片信息
     */
    public void compute(final ImageInfo info) {

        init();
        threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ImageChecksumUtil.computeChecksum(info, findDB);
            }
        });

    }

    private void init() {
        if (threadPoolExecutor == null || threadPoolExecutor.isShutdown()) {
            // Core and maximum are both 3, and with an unbounded queue the pool never grows past
            // three threads.
            threadPoolExecutor = new ThreadPoolExecutor(3, 3, 1, TimeUnit.SECONDS, queue);
        }
    }

    /**
     * 计算列表中所有图片的校验码
     *
     * @param list 需要查询的图片信息
     */
    public void compute(List<ImageInfo> list) {
        if (list != null) {
            for (ImageInfo imageInfo : list) {
                compute(imageInfo);
            }

        }

    }

    /**
     * 等待所有计算完毕
     */
    public void waitFinish() {
        try {
            // Shutdown lets queued tasks finish; the loop then polls once a second until all have
            // ended.
            threadPoolExecutor.shutdown();
            boolean isDone = false;
            while (!isDone) {
                isDone = threadPoolExecutor.awaitTermination(1, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag so the caller can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * 立即关闭线程池
     */
    public void shutDown(){
        // Interrupts running tasks and drops queued ones; the next compute builds a fresh
        // executor.
        threadPoolExecutor.shutdownNow();
    }

}
