/*
 * Splits photo items round-robin across a fixed set of PhotoStreamDownloaderV2 workers, runs each
 * worker on its own thread, polls until all report finished, then commits every worker's pending
 * database operations on the calling thread. setVisitor must be called before execute, because
 * each worker passes every photo to that visitor. execute returns 0 when no worker failed, 699
 * after a BusinessException and 2 after any other exception.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.photostream;

import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.ClientDbException;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量获取头像
 * 
 */
public class PhotoStreamDownloaderPool {

    private static final int DEFAULT_POOL_SIZE = 3;

    /**
     * Shared by all worker threads; each failure overwrites it, so with several failures the last
     * thread to write wins, and it is never reset between execute calls.
     */
    private int result = 0;

    private List<PhotoStreamDownloaderV2> pool;

    /**
     * A poolNum of 0 leaves the list empty, and setPortraitList would then throw
     * ArithmeticException on i % 0.
     */
    public PhotoStreamDownloaderPool(int poolNum) {
        pool = new ArrayList<PhotoStreamDownloaderV2>(poolNum);
        for (int i = 0; i < poolNum; i++) {
            pool.add(new PhotoStreamDownloaderV2());
        }
    }

    public PhotoStreamDownloaderPool() {
        this(DEFAULT_POOL_SIZE);
    }

    public void setPortraitList(List<PhotoStreamDownloaderV2.DownloadMimeItem> mimeItemList) {
        for (int i = 0; i < mimeItemList.size(); i++) {
            PhotoStreamDownloaderV2.DownloadMimeItem mimeItem = mimeItemList.get(i);
            // Round-robin: with 3 workers, items 0, 3 and 6 go to worker 0 and item 4 to worker 1.
            int index = i % pool.size();
            PhotoStreamDownloaderV2 download = pool.get(index);
            // An item with both a path and an object key is queued on both lists of the same
            // worker, so it is fetched twice; one with neither is dropped.
            if (!TextUtils.isEmpty(mimeItem.getPath())) {
                download.addNfsMimeIten(mimeItem);
            }
            if (!TextUtils.isEmpty(mimeItem.getObjectKey())) {
                download.addPilotMimeIten(mimeItem);
            }
        }
    }

    public int execute() throws ClientDbException {
        for (final PhotoStreamDownloaderV2 downloder : pool) {
            // prepare clears isFinish on this thread before the worker thread starts, so
            // waitDownloadFinish cannot see a worker as finished before it has begun.
            downloder.prepare();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The worker's execute sets isFinish in its finally, so even a failing
                        // worker lets the wait loop end.
                        downloder.execute();
                    } catch (BusinessException e) {
                        LogUtil.e(e);
                        result = 699;
                    } catch (Exception e) {
                        LogUtil.e(e);
                        result = 2;
                    }
                }
            }, "photoDownloader").start();
        }
        // Blocks the calling thread, polling every 500 ms until all workers are finished.
        waitDownloadFinish();
        // Runs even when some workers failed, so operations queued before the failure are still
        // committed.
        flushOperations();
        return result;
    }

    private void waitDownloadFinish() {
        while (true) {
            boolean isFinish = true;
            for (PhotoStreamDownloaderV2 downloader : pool) {
                if (!downloader.isFinish()) {
                    isFinish = false;
                }
            }
            if (isFinish) {
                break;
            } else {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A ClientDbException from one worker stops the loop, leaving later workers' operations
     * uncommitted.
     */
    private void flushOperations() throws ClientDbException {
        for (PhotoStreamDownloaderV2 downloader : pool) {
            downloader.commitOperation();
        }
    }

    public void cancel() {
        for (final PhotoStreamDownloaderV2 downloader : pool) {
            if (!downloader.isFinish()) {
                downloader.cancel();
            }
        }
    }

    public void setVisitor(PhotoStreamDownloaderV2.AutoCommitPhotoVisitor photoVisitor) {
        for (final PhotoStreamDownloaderV2 downloder : pool) {
            downloder.setVisitor(photoVisitor);
        }
    }
}
