/*
 * Downloads contact photos outside the base class's single-request path: execute is overridden to
 * skip the HTTP round trip and call processResponse(null) directly. Items queued with
 * addNfsMimeIten are fetched one by one with a GET on their path, then items queued with
 * addPilotMimeIten are fetched in one batch through the portrait file API by object key. Each
 * photo goes to the AutoCommitPhotoVisitor together with this downloader, so the callback can
 * reach getOps and the transaction counter. commitOperation later writes the collected operations
 * in one call, and execute sets isFinish in its finally so a pool's wait loop can end.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.photostream;

import android.content.ContentProviderOperation;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.ProgressListener;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.ClientDbException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.httpclient.exception.HttpStatus404Exception;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.file.entity.Entity;
import com.lenovo.leos.cloud.lcp.file.entity.MetaInfo;
import com.lenovo.leos.cloud.lcp.file.impl.simple.BatchResult;
import com.lenovo.leos.cloud.lcp.file.impl.simple.LCPFileAPIImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.util.ContactDButil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

public class PhotoStreamDownloaderV2 extends PhotoStreamExecutor {

    // 回调时同时传递sid、图像字节和当前下载器
    public static interface AutoCommitPhotoVisitor {
        /**
         * Receives the downloader itself so the callback can add operations to that downloader's
         * ops list.
         */
        public void onVisit(String sid, byte[] photoBytes, PhotoStreamDownloaderV2 downloder);
    }

    /**
     * Item to fetch, keyed by contact sid; the pool queues it for the GET route when path is
     * non-empty and for the batch route when objectKey is non-empty.
     */
    public static class DownloadMimeItem {
        private String sid;
        private String path;
        private String objectKey;
        
        public DownloadMimeItem(String sid, String path, String objectKey){
            super();
            this.sid = sid;
            this.path = path;
            this.objectKey = objectKey;
        }

        public String getSid() {
            return sid;
        }

        public String getPath() {
            return path;
        }
        
        public String getObjectKey(){
            return objectKey;
        }

    }

    /**
     * Id of the running batch download, set by the progress listener's onStart and reset to 0 by
     * onFinish; cancel uses it to stop the batch.
     */
    public  long currentTaskId;
    // 待提交入库的操作
    private ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

    /**
     * Only stored and exposed through the getter and setter; no method here changes it.
     */
    private long opsTransactionCounter = 0;

    private ArrayList<DownloadMimeItem> nfsItems = new ArrayList<DownloadMimeItem>();
    private ArrayList<DownloadMimeItem> pilotItems = new ArrayList<DownloadMimeItem>();
    /**
     * Portrait file API instance used both for the batch download and for cancelling it by task
     * id.
     */
    private LCPFileAPIImpl<Entity<MetaInfo>> fileApi = LCPFileAPIImpl.getInstance("portrait");

    /**
     * Must be set before execute; visitPhoto calls it without a null check.
     */
    private AutoCommitPhotoVisitor autoCommitVisitor;

    public PhotoStreamDownloaderV2() {
        super();
    }

    /*
     * (non-Javadoc)
     * @see com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.photostream.PhotoStreamExecutor#getBizUrl()
     */
    @Override
    protected String getBizUrl() {
        // No URL is needed, because the overridden execute never reaches the base class request
        // path that would use it.
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.photostream.PhotoStreamExecutor#executeHttpMaker(com
     * .lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller)
     */
    @Override
    protected HttpResponse executeHttpMaker(BizURIRoller uriRoller) throws IOException {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.photostream.PhotoStreamExecutor#processResponse
     * (org.apache.http.HttpResponse)
     */
    @Override
    protected void processResponse(HttpResponse response) throws IOException, BusinessException {
        // Both routes run in sequence on the calling thread: all path items first, then the
        // object-key batch.
        if (nfsItems.size() > 0) {
            processNfsPhoto();
        }
        if (pilotItems.size() > 0) {
            processPilotPhoto();
        }
    }

    @Override
    public void execute() throws BusinessException {
        long startupload = System.currentTimeMillis();
        try {
            // Passes null because neither processNfsPhoto nor processPilotPhoto reads the
            // response.
            processResponse(null);
        } catch (IOException e) {
            // Only IOException is wrapped; other failures, including the cancel exception,
            // propagate as thrown.
            throw new BusinessException(e);
        } finally {
            // Runs on success, failure or cancel alike, so the pool's wait loop always sees this
            // worker finish.
            isFinish = true;
        }
        Log.d("DEBUG_TAG", "downloadTask.execute:" + (System.currentTimeMillis() - startupload));

    }

    private void processPilotPhoto() throws UserCancelException {
        List<String> keyList = new ArrayList<String>();
        // Lets the batch callback, which only gets the object key, find the contact sid; with
        // duplicate keys the last sid wins.
        final Map<String, String> key2Sid = new HashMap<String, String>();

        for (DownloadMimeItem item : pilotItems) {
            keyList.add(item.getObjectKey());
            key2Sid.put(item.getObjectKey(), item.getSid());

            // Cancel is checked only while the key list is built; once batchDownload runs, cancel
            // reaches it through fileApi.cancel with currentTaskId.
            if (isCanceled()) {
                throw new UserCancelException();
            }
        }
        fileApi.batchDownload(keyList, new PhotoDownloadProgressListener(), new BatchResult.BatchDownloadVisitor() {

            @Override
            public void onVisit(String key, byte[] fileBytes) throws IOException, BusinessException {
                String sid = key2Sid.get(key);
                // Keys that map to no sid or to an empty sid are ignored.
                if (!TextUtils.isEmpty(sid)) {
                    visitPhoto(sid, fileBytes);
                }
            }
        });
    }

    private class PhotoDownloadProgressListener implements ProgressListener {

        @Override
        public void onStart(Bundle info) {
            // Records the batch task id so cancel can stop the batch while it runs.
            currentTaskId = info.getLong("taskId");
        }

        @Override
        public void onProgress(long ratio, long max, Bundle info) {
        }

        @Override
        public void onSubProgress(long ratio, long max, Bundle info) {
        }

        @Override
        public void onFinish(Bundle info) {
            // Reset to 0 so a later cancel does not target a task that already ended.
            currentTaskId = 0L;
        }

    }

    private void processNfsPhoto() throws IOException, BusinessException {
        for (DownloadMimeItem item : nfsItems) {
            try {
                BizURIRoller uriRoller = new BizURIRoller(new String[] { "" }, item.getPath());
                byte[] photoBytes = httpMachine.getForBytes(uriRoller);
                visitPhoto(item.getSid(), photoBytes);
                // Cancel is checked after each photo is handed off, so the current photo is still
                // delivered before stopping.
                if (isCanceled()) {
                    throw new UserCancelException();
                }
            } catch (HttpStatus404Exception e) {
                LogUtil.w(item.getPath());
                LogUtil.w(e);
            }
        }
    }

    public void setVisitor(AutoCommitPhotoVisitor photoVisitor) {
        this.autoCommitVisitor = photoVisitor;
    }

    /**
     * 推送一个sid和bytes对
     * 
     * @param sid
     * @param photoBytes
     * @throws java.io.IOException
     */
    @Override
    public void visitPhoto(String sid, byte[] photoBytes) throws IOException, BusinessException {
        // Overrides the base visitPhoto so both routes report to the auto-commit visitor instead
        // of the base PhotoVisitor.
        this.autoCommitVisitor.onVisit(sid, photoBytes, this);
    }

    /**
     * 提交入库
     * 
     * @throws ClientDbException
     */
    public void commitOperation() throws ClientDbException {
        // Skipped when empty; ops is not cleared afterwards.
        if (ops.size() > 0) {
            ContactDButil.commitOperations(context, ops);
        }
    }

    /**
     * @return the ops
     */
    public ArrayList<ContentProviderOperation> getOps() {
        return ops;
    }

    /**
     * @param ops
     *            the ops to set
     */
    public void setOps(ArrayList<ContentProviderOperation> ops) {
        this.ops = ops;
    }

    /**
     * @return the opsTransactionCounter
     */
    public long getOpsTransactionCounter() {
        return opsTransactionCounter;
    }

    /**
     * @param opsTransactionCounter
     *            the opsTransactionCounter to set
     */
    public void setOpsTransactionCounter(long opsTransactionCounter) {
        this.opsTransactionCounter = opsTransactionCounter;
    }

    public void addPilotMimeIten(DownloadMimeItem item) {
        pilotItems.add(item);
    }

    public void addNfsMimeIten(DownloadMimeItem item) {
        nfsItems.add(item);
    }

    @Override
    public void cancel() {
        super.cancel();
        // The batch is cancelled only while a task id is recorded; during the path route only the
        // flag is set, which the loop checks after each photo.
        if (currentTaskId > 0) {
            fileApi.cancel(currentTaskId);
        }
    }
}
