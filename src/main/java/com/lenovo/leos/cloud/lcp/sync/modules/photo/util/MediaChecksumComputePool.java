/*
 * Runs checksum work for ImageInfo items on three worker threads. Each compute call wraps one item
 * in a task that calls MediaChecksumUtil.computeChecksum with the pool's findDB flag, and the list
 * overload submits items one by one. waitFinish blocks until every queued task is done, and
 * shutDown stops running and queued work.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.photo.util;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.photo.domain.ImageInfo;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MediaChecksumComputePool {
    private static final String TAG = "MediaChecksumComputePool";
    private ThreadPoolExecutor threadPoolExecutor;
    private LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
    private boolean findDB = true;

    public MediaChecksumComputePool(boolean findDB) {
        init();
        this.findDB = findDB;
    }

    public MediaChecksumComputePool() {
        this(true);
    }

    public void compute(final ImageInfo info) {
        init();
        threadPoolExecutor.execute(new Runnable() {
            public void run() {
                long begin = System.currentTimeMillis();
                LogUtil.devDebug(TAG, "start compute one");
                MediaChecksumUtil.computeChecksum(info,findDB);
                LogUtil.devDebug(TAG, "finish compute one use:" + (System.currentTimeMillis() - begin));
            }
        });
    }
    private void init() {
        // Runs on construction and before each submit, so compute works again after waitFinish or
        // shutDown has stopped the previous executor.
        if (threadPoolExecutor == null || threadPoolExecutor.isShutdown()) {
            // core设置为3 切换最大线程数为3
            threadPoolExecutor = new ThreadPoolExecutor(3, 3, 1,
                    TimeUnit.SECONDS, queue);
        }
    }

    public void compute(List<ImageInfo> infos) {
        if (infos != null) {
            for (ImageInfo imageInfo : infos) {
                compute(imageInfo);
            }
        }
    }

    public void waitFinish() {
        try {
            // shutdown lets tasks already queued finish but rejects new ones, and the loop checks
            // again every second until all have completed. An interrupt ends the wait early after
            // printing the trace.
            threadPoolExecutor.shutdown();
            while (!threadPoolExecutor.awaitTermination(1, TimeUnit.SECONDS)) {
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void shutDown() {
        threadPoolExecutor.shutdownNow();
    }
}
