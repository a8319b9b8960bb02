/*
 * Base for photo transfer tasks: execute builds a URI roller from the contact server list, the
 * subclass's getBizUrl and the account id, lets the subclass send the request through
 * executeHttpMaker, and passes a 200 reply to processResponse. Registered as the HTTP machine's
 * request interceptor, it keeps the last request so cancel can abort it; cancel also sets
 * isCanceled, which subclasses poll between photos. Pools track progress through prepare, which
 * clears isFinish, and execute, which sets it in its finally. The visitPhoto overloads read photo
 * bytes and pass them to the PhotoVisitor.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.photostream;

import android.content.Context;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.LenovoId;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.common.httpclient.exception.HttpStatus401Exception;
import com.lenovo.leos.cloud.lcp.common.util.IOUtil;
import com.lenovo.leos.cloud.lcp.common.util.LDSUtil;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;

/**
 * 联系人图像流执行器
 * 
 */
public abstract class PhotoStreamExecutor implements HttpRequestMachine.RequestIntercepter {
    public static interface PhotoVisitor {
        public void onVisit(String sid, byte[] photoStream);
    }

    private static final String TAG = "PhotoStreamExecutor";

    protected static final int NET_BUFFER_SIZE = 4 * 1024;

    protected static final int RETRY_TIMES = 3;

    // HTTP执行引擎
    protected HttpRequestMachine httpMachine;

    /**
     * Last request seen in beforeRequest and the one cancel aborts; null until the first request
     * is sent.
     */
    private HttpRequestBase request;

    private PhotoVisitor visitor = null;

    /**
     * Taken once at construction; the assert in the constructor only runs when assertions are
     * enabled.
     */
    protected Context context = ContextUtil.getContext();
    /**
     * Set by cancel; nothing here resets it.
     */
    protected boolean isCanceled;
    /**
     * Starts true so a fresh executor reads as finished until prepare; volatile because pool
     * threads poll it while worker threads set it.
     */
    protected volatile boolean isFinish = true;

    protected long flux;

    public PhotoStreamExecutor() {
        assert(context != null);
        httpMachine = new HttpRequestMachine();
        // Registering itself lets beforeRequest capture each outgoing request for cancel.
        httpMachine.setRequestIntercepter(this);
    }

    /**
     * 标记任务开始执行
     */
    public void prepare() {
        // Must run before execute is started on another thread; otherwise a poller could read the
        // initial true and stop waiting.
        isFinish = false;
    }

    /**
     * 用于判断下载是否结束，因为isCanceled不是一个标志任务执行结束的标志
     * 
     * @return
     */
    public boolean isFinish() {
        return isFinish;
    }

    /**
     * 暴露isCanceled给外界判断
     * 
     * @return
     */
    public boolean isCanceled() {
        return isCanceled;
    }

    /**
     * 执行<br/>
     * 
     * @throws BusinessException
     */
    public void execute() throws BusinessException {
        long startupload = System.currentTimeMillis();
        LenovoId lenovoId = LcpConfigHub.init().getLenovoId();

        BizURIRoller uriRoller =
                new BizURIRoller(LDSUtil.getContactServer(), getBizUrl(), lenovoId, "contact.cloud.lps.lenovo.com");

        HttpResponse response = null;
        
        int reCode = 0;
        try {
            // 创建并执行请求
            response = executeHttpMaker(uriRoller);
            // A null response skips all status checks and processing; execute then only marks the
            // task finished.
            if (response != null) {
                StatusLine sl = response.getStatusLine();
                reCode = sl.getStatusCode();
                if (reCode != HttpStatus.SC_OK) {
                    // 401 raises HttpStatus401Exception; any other non-200 code logs the body and
                    // raises a plain BusinessException.
                    if (reCode == HttpStatus.SC_UNAUTHORIZED) {
                        throw new HttpStatus401Exception();
                    }
                    String rStr = EntityUtils.toString(response.getEntity());
                    Log.d("NetTaskExecutor", rStr + "");
                    throw new BusinessException();
                }
                processResponse(response);
                
            }
        } catch (IOException ioE) {
            // IO failures, including those from processResponse, are rethrown as
            // BusinessException.
            throw new BusinessException(ioE);
        } finally {
            // A 200 response is left for processResponse to consume and close, as
            // PhotoStreamDownloader does in its finally; reCode stays 0 when executeHttpMaker
            // throws or returns null, so recycle then runs too, possibly with null.
            if (reCode != HttpStatus.SC_OK) {
                try {
                    HttpRequestMachine.recycleHttpResponse(response);
                } catch (IOException ioE) {
                    Log.e("NetTaskExecutor", "Unexcepted IOException when recyle httpResponse", ioE);
                }
            }
            isFinish = true;
        }
        Log.d("DEBUG_TAG", "uploadTask.execute:" + (System.currentTimeMillis() - startupload));
    }

    /**
     * 回调处理返回结果 <br/>
     * 
     * @throws IOException
     * @throws BusinessException
     */
    protected void processResponse(HttpResponse response) throws IOException, BusinessException {

    }

    /**
     * 创建请求<br/>
     * 
     * @param uriRoller
     *            请求URIRoller
     * @return
     * @throws IOException
     */
    protected abstract HttpResponse executeHttpMaker(BizURIRoller uriRoller) throws IOException;

    /**
     * 子类负责提供url的具体定义
     * 
     * @return
     */
    protected abstract String getBizUrl();

    public void cancel() {
        try {
            // The flag is set before the abort, so a subclass loop checking isCanceled stops even
            // if the abort throws.
            isCanceled = true;
            if (request != null) {
                request.abort();
            }
        } catch (Exception ex) {
            Log.e("PhotoStreamExecutor", "cancel Exception", ex);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine.RequestIntercepter#beforeRequest(org.apache
     * .http.client.methods.HttpRequestBase, java.lang.Exception)
     */
    @Override
    public boolean beforeRequest(HttpRequestBase request, Exception retryReason) {
        this.request = request;
        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine.RequestIntercepter#afterRequest(org.apache
     * .http.client.methods.HttpRequestBase, org.apache.http.HttpResponse)
     */
    @Override
    public void afterRequest(HttpRequestBase request, HttpResponse response) {

    }

    /**
     * Needed before any visitPhoto call on classes that do not override it; the visitor is used
     * without a null check.
     */
    public void setVisitor(PhotoVisitor visitor) {
        this.visitor = visitor;
    }

    /**
     * 推送一个sid和bytes对
     * 
     * @param sid
     * @param inStream
     * @param length
     * @throws java.io.IOException
     */
    public void visitPhoto(String sid, InputStream inStream, int length) throws IOException {
        // Reads length bytes from the shared stream, so consecutive calls take consecutive photos
        // from it.
        visitor.onVisit(sid, IOUtil.readBytes(inStream, length, false));
    }

    /**
     * 推送一个sid和bytes对
     * 
     * @param sid
     * @param inStream
     * @throws java.io.IOException
     */
    public void visitPhoto(String sid, InputStream inStream) throws IOException {
        visitor.onVisit(sid, IOUtil.readBytes(inStream));
    }

    public void visitPhoto(String sid, byte[] photoBytes) throws IOException, BusinessException {
        visitor.onVisit(sid, photoBytes);
    }

}
