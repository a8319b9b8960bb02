/*
 * Downloads contact photos in one POST and hands each photo to the visitor as soon as its bytes
 * are read, so storing can run alongside the download. The base class's execute builds the request
 * through getBizUrl and executeHttpMaker, then calls processResponse on a 200 reply. The reply is
 * one ungzipped stream: a JSON array of retLength bytes listing sid and length per photo, then the
 * photo bytes in the same order. Cancellation is checked between photos only.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.photostream;

import android.net.http.AndroidHttpClient;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.util.IOUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.restore.ContactPhotoRestoreRequest;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人图像流下载器，提供了visitor的方式，实现一边下载一边入库的效果
 * 
 */
public class PhotoStreamDownloader extends PhotoStreamExecutor {
    // 联系人图像复原URL
    private String photoRestoreUrl = null;
    // 请求body
    private byte[] requestBody = null;

    /**
     * 构造，需要指定图像复原URL
     * 
     * @param photoRestoreUrl
     */
    public PhotoStreamDownloader(String photoRestoreUrl) {
        this.photoRestoreUrl = photoRestoreUrl;
    }

    /*
     * (non-Javadoc)
     * @see com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.photostream.PhotoStreamExecutor#getBizUrl()
     */
    @Override
    protected String getBizUrl() {
        return photoRestoreUrl;
    }

    /*
     * (non-Javadoc)
     * @see com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.photostream.PhotoStreamExecutor#executeHttpMaker(com
     * .lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller)
     */
    @Override
    protected HttpResponse executeHttpMaker(BizURIRoller uriRoller) throws IOException {
        // Posts the serialized restore request; requestBody stays null until setRequestBody is
        // called, so that call belongs before execute.
        return httpMachine.post(uriRoller, requestBody, null);
    }

    /*
     * (non-Javadoc)
     * @see com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.photostream.PhotoStreamExecutor#processResponse(org
     * .apache.http.HttpResponse)
     */
    @Override
    protected void processResponse(HttpResponse response) throws IOException, BusinessException {
        // Declared outside the try so the finally block can close the stream on every exit,
        // including the early returns for a missing or bad retLength header.
        InputStream inStream = null;
        try {
            // 1.InputStream
            inStream = AndroidHttpClient.getUngzippedContent(response.getEntity());
            // 2.读出JSON串
            Header retLengthHeader = response.getFirstHeader("retLength");
            // Without a retLength header the JSON size is unknown, so the reply is dropped with no
            // photo visited and no error raised.
            if (retLengthHeader == null) {
                return;
            }

            // Empty or non-digit values are rejected here so they never reach parseInt below;
            // again nothing is visited.
            if (TextUtils.isEmpty(retLengthHeader.getValue()) || !TextUtils.isDigitsOnly(retLengthHeader.getValue())) {
                return;
            }
            int retLength = Integer.parseInt(retLengthHeader.getValue());

            // Takes the first retLength bytes as the JSON list; the photo bytes that follow stay
            // in the stream for processSinglePhoto.
            byte[] jsonb = IOUtil.readBytes(inStream, retLength, false);
            String jContent = new String(jsonb, "UTF-8");

            // 3. 解析出照片定义列表
            JSONArray jmetas = new JSONArray(jContent);
            // Each entry consumes its own length bytes from the shared stream, so entries must be
            // handled in array order; skipping one would misalign every later photo.
            for (int i = 0, len = jmetas.length(); i < len; i++) {
                JSONObject meta = jmetas.optJSONObject(i);
                processSinglePhoto(meta, inStream);
                // 无法在底层实现一个下载任务的取消，只能在每个单元处理后检查
                if (isCanceled()) {
                    return;
                }
            }
        } catch (JSONException e) {
            // Parse errors leave as BusinessException, the same type the base execute raises for a
            // non-200 reply.
            throw new BusinessException(e);
        } finally {
            IOUtil.close(inStream);
        }
    }

    private void processSinglePhoto(JSONObject meta, InputStream inStream) throws IOException {
        // optString yields an empty sid when the key is absent, and the visitor still receives it.
        String sid = meta.optString("sid");
        // 指定了下载实际字节流长度的情况
        int length = meta.optInt("length");
        // 向visitor推送
        visitPhoto(sid, inStream, length);
    }

    public String getPhotoRestoreUrl() {
        return photoRestoreUrl;
    }

    public void setPhotoRestoreUrl(String photoRestoreUrl) {
        this.photoRestoreUrl = photoRestoreUrl;
    }

    /**
     * 设置请求body
     * 
     * @param request
     */
    public void setRequestBody(ContactPhotoRestoreRequest request) {
        // Serializes the request at call time into the body that executeHttpMaker posts.
        this.requestBody = request.toBytes();
    }

}
