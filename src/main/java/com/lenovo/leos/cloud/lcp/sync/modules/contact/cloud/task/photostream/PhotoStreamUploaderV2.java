/*
 * Uploads queued contact photos in one multipart POST through the inherited httpMachine. Callers
 * fill uploadItems with addMimeItem or setUploadItems. The PhotoStreamExecutor base then calls
 * executeHttpMaker with a BizURIRoller. That method copies each item's stream to a temp file in
 * the cache dir, reopens it as a part named by buildPartName, empties the queue, posts if any part
 * was added, and deletes the temp files. The upload loop holds the uploadItems lock while it reads
 * and clears the list; processResponse only releases the response.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.photostream;

import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.httpclient.ByteInputStreamBody;
import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.common.util.IOUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;

public class PhotoStreamUploaderV2 extends PhotoStreamExecutor {

    private static final String TAG = "PhotoStreamUploaderV2";

    private String contactPhotoBackupUrl = null;

    /**
     * Pending parts, emptied at the end of every executeHttpMaker pass that finds items, including
     * items that failed; getUploadItems hands out this same list and setUploadItems replaces it.
     */
    private List<MimeItem> uploadItems = new ArrayList<MimeItem>();

    public PhotoStreamUploaderV2(String uploadUrl) {
        this.contactPhotoBackupUrl = uploadUrl;
    }

    @Override
    protected String getBizUrl() {
        return this.contactPhotoBackupUrl;
    }

    @Override
    protected HttpResponse executeHttpMaker(BizURIRoller roller) throws IOException {
        HttpResponse resp = null;
        // With nothing queued, no request is made and null is returned.
        if (uploadItems.size() == 0)
            return null;
        // Every temp file created goes here so the finally block can delete it even when a copy or
        // the post throws.
        List<File> tempFileList = new ArrayList<File>();
        int validMultipartCount = 0;
        try {
            // Clock-seeded random numbers only serve to make temp file names unique.
            Random r = new Random(System.currentTimeMillis());
            MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            synchronized (uploadItems) {
                for (MimeItem mimeItem : uploadItems) {
                    InputStream data = mimeItem.inputStream;
                    InputStreamBody body = null;
                    try {
                        // The name is the cache dir, the stream's toString and a random int; the
                        // loop below keeps appending random ints until the path is unused.
                        File phototempFile = new File(ContextUtil.getContext().getCacheDir() + "/" + data + r.nextInt());
                        while (phototempFile.exists()) {
                            phototempFile = new File(phototempFile.getAbsolutePath() + r.nextInt());
                        }
                        // If the file cannot be created, the original stream is used as the part
                        // directly instead of the temp copy.
                        if (phototempFile.createNewFile()) {
                            tempFileList.add(phototempFile);
                            IOUtil.fromTo(data, new FileOutputStream(phototempFile));
                            // A copy that leaves an empty file skips the item: it gets no part and
                            // is not counted.
                            if (phototempFile.exists() && phototempFile.length() > 0) {
                                data = new FileInputStream(phototempFile);
                            } else {
                                LogUtil.i(TAG, "PhotoStreamUploaderV2 exception, IOUtil.fromTo(photoInputStream, new FileOutputStream(phototempFile))");
                                continue;
                            }
                        } else {
                            LogUtil.i(TAG, "PhotoStreamUploaderV2 phototempFile.createNewFile failed");
                        }
                        // The same part name serves as both the body's file name and the form
                        // field name.
                        body = new ByteInputStreamBody(data, buildPartName(mimeItem));
                        IOUtil.close(data);
                        multipartEntity.addPart(buildPartName(mimeItem), body);
                        validMultipartCount++;
                    } catch (IOException e) {
                        LogUtil.e(e);
                        LogUtil.d(TAG, "PhotoStreamUploaderV2 phototempFile." + e.getMessage());
                    }
                }
                uploadItems.clear();
            }
            // The post only happens when at least one part was added; otherwise null is returned
            // and temp files are still cleaned.
            if (validMultipartCount > 0) {
                resp = this.httpMachine.post(roller, multipartEntity);
            } else {
               LogUtil.i(TAG, "PhotoStreamUploaderV2 executeHttpMaker have no multipart") ;
            }
        } finally {
            cleanTempFile(tempFileList);
        }
        return resp;
    }

    private void cleanTempFile(List<File> tempFileList) {
        for (File tempFile : tempFileList) {
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete();
            }
        }
    }

    /**
     * Builds the part name from the item's sid and adler, for example sid "123" with adler "abc"
     * gives "SID:123;ADLER:abc". A null or empty adler gives just "123".
     */
    private String buildPartName(MimeItem mimeItem) {
        String partName = "";
        if (TextUtils.isEmpty(mimeItem.adler)) {
            partName = mimeItem.contactSid;
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("SID").append(":").append(mimeItem.contactSid).append(";").append("ADLER").append(":").append(mimeItem.adler);
            partName = sb.toString();
        }
        return partName;
    }

    @Override
    protected void processResponse(HttpResponse response) throws IOException {
        try {
            HttpRequestMachine.recycleHttpResponse(response);
        } catch (IOException e) {
        }
    }

    public void addMimeItem(MimeItem item) {
        uploadItems.add(item);
    }

    public void addMimeItem(String contactSid, InputStream inputStream) {
        MimeItem item = new MimeItem(contactSid, inputStream);
        uploadItems.add(item);
    }

    public void addMimeItem(String contactSid, String adler, InputStream inputStream) {
        MimeItem item = new MimeItem(contactSid, adler, inputStream);
        uploadItems.add(item);
    }

    public int getMimeItemCount() {
        return this.uploadItems.size();
    }

    public List<MimeItem> getUploadItems() {
        return uploadItems;
    }

    public void setUploadItems(List<MimeItem> uploadItems) {
        this.uploadItems = uploadItems;
    }

    /**
     * One photo to upload; the two-argument constructor leaves adler null, so its part name is the
     * bare sid.
     */
    public static class MimeItem {
        public String contactSid = null;
        public String adler = null;
        public InputStream inputStream = null;

        public MimeItem(String contactSid, InputStream inputStream) {
            this.contactSid = contactSid;
            this.inputStream = inputStream;
        }

        public MimeItem(String contactSid, String adler, InputStream inputStream) {
            this.contactSid = contactSid;
            this.inputStream = inputStream;
            this.adler = adler;
        }
    }
}
