/*
 * Spreads photo uploads across a fixed set of PhotoStreamUploaderV2 workers, each posting to the
 * same photo backup action. addMimeItem queues an item on the worker chosen by cur modulo pool
 * size and triggers flush once that worker holds 30 items. flush starts a thread for each idle
 * worker with queued items, then blocks, polling every 2 seconds, until all workers report
 * finished, and returns the shared result code. close cancels workers that are still running.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.photostream;

import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.resultCode.ResultCodeUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 图像流上传池
 * 
 */
public class PhotoStreamUploaderPool {

    private static final int DEFAULT_POOL_SIZE = 3;

    /**
     * Threshold on a single worker's queue; reaching it flushes every worker that has items, not
     * just the full one.
     */
    private static final int UPLODER_ITEM_SIZE = 30;

    /**
     * Volatile because upload threads write it and flush reads it on the caller's thread.
     */
    private volatile int result = 0;

    private List<PhotoStreamUploaderV2> pool;

    public PhotoStreamUploaderPool(int poolNum) {
        pool = new ArrayList<PhotoStreamUploaderV2>(poolNum);
        for (int i = 0; i < poolNum; i++) {
            pool.add(new PhotoStreamUploaderV2("v5/stream/photobackup.action"));
        }
    }

    public PhotoStreamUploaderPool() {
        this(DEFAULT_POOL_SIZE);
    }

    /**
     * cur picks the worker: with 3 workers, cur 7 goes to worker 1; flush runs on this thread, so
     * this call can block until all uploads end.
     */
    public void addMimeItem(String contactSid, String adler, InputStream hashInputStream, int cur) {
        PhotoStreamUploaderV2 uploader = getCurUploader(cur);
        uploader.addMimeItem(contactSid, adler, hashInputStream);
        if (uploader.getMimeItemCount() >= UPLODER_ITEM_SIZE) {
            flush();
        }
    }

    private PhotoStreamUploaderV2 getCurUploader(int cur) {
        int index = cur % pool.size();
        return pool.get(index);
    }

    private void executeUploader(final PhotoStreamUploaderV2 uploader) {
        // Cleared before the thread starts so waitAllUploadFinish cannot return before the upload
        // begins.
        uploader.prepare();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                try {
                    // result is shared and never reset: each thread sets a code on failure, so flush
                    // returns the last failure code of any run, including earlier flushes.
                    uploader.execute();
                } catch (Exception e) {
                    LogUtil.e(e);
                    code = ResultCodeUtil.parseResultCode(e);
                    result = code;
                } finally{
                    // Tracked for every run, with code 0 on success or the parsed failure code.
                    LcpConfigHub.init().getTrackService().trackTaskEvent("V1_CONTACT_BACKUP_PHOTO_FINISH", code, 0, 0);
                }
            }
        }).start();
    }

    private void waitAllUploadFinish() {
        while (true) {
            boolean isFinish = true;
            for (PhotoStreamUploaderV2 uploader : pool) {
                if (!uploader.isFinish()) {
                    isFinish = false;
                }
            }
            if (isFinish) {
                break;
            } else {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public int flush() {
        for (PhotoStreamUploaderV2 uploader : pool) {
            // Workers still running are skipped; only idle workers with queued items are started.
            if (uploader.isFinish() && uploader.getMimeItemCount() > 0) {
                executeUploader(uploader);
            }
        }
        waitAllUploadFinish();
        return result;
    }

    public void close() {
        for (final PhotoStreamUploaderV2 uploader : pool) {
            if (!uploader.isFinish()) {
                uploader.cancel();
            }
        }
    }

}
