/*
 * Base for cloud sync tasks that run over HTTP and pilot transfers. start() runs resolveData,
 * notifyStart and the subclass's startTask in that order. It turns any exception into a result
 * code, then settles the final result from the add, update and total counters before notifyFinish.
 * The HTTP helpers add byte counts to realFlow and gzipFlow, and getParams reports both to the
 * progress listener. cancel() sets a volatile flag, blocks further requests on the thread recorded
 * at start, and cancels registered pilot futures and the network executor.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.common.task;

import android.content.Context;
import android.os.Bundle;

import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.ClientDbException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.common.httpclient.URIRoller;
import com.lenovo.leos.cloud.lcp.common.httpclient.URIRollerUtil;
import com.lenovo.leos.cloud.lcp.common.track.TrackExceptionUtil;
import com.lenovo.leos.cloud.lcp.common.util.GzipUtil;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.lenovo.leos.cloud.lcp.common.util.SmoothProgress;
import com.lenovo.leos.cloud.lcp.common.util.resultCode.ResultCodeUtil;
import com.lenovo.leos.cloud.lcp.file.pilot2.PilotFuture;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TrackableTask;
import com.lenovo.leos.cloud.lcp.sync.modules.common.util.PilotResultCodeUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.common.util.TaskResultCodeUtil;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;

public abstract class CloudTask extends TrackableTask implements HttpRequestMachine.RequestIntercepter,
        NetworkTaskExecutor.ExecuteListener {

    protected static final int DEFAULT_PROGRESS_TOTAL = 100;
    protected int curProgressStep; // 当前进度
    protected int result = 0;
    protected int countOfAdd = 0;
    protected int countOfUpdate = 0;
    protected int countOfTotal = 0;
    protected Context mContext;
    protected String currentUser;
    protected long currentThreadId;
    /**
     * Volatile because cancel() is called from another thread while the task thread polls
     * isCancelled().
     */
    private volatile boolean cancelled = false;
    // 用于支持pilot的
    private List<PilotFuture> pilotFutureList = new ArrayList<PilotFuture>();
    protected NetworkTaskExecutor networkExecutor = new NetworkTaskExecutor(this);

    /**
     * Forwards progress smoothed by SmoothProgress to the listener, attaching a fresh parameter
     * bundle each time.
     */
    protected SmoothProgress.ProxyListener smoothProgressListener = new SmoothProgress.ProxyListener() {

        @Override
        public void onProgress(int progress, int max) {
            if (progressListener != null) {
                Bundle bundle = getParams();
                progressListener.onProgress(progress, max, bundle);
            }
        }
    };
    protected SmoothProgress smoothProgress = new SmoothProgress(smoothProgressListener);
    
    public static final String PROBLEM_RESOVLER_LAST_COUNT = "PROBLEM_RESOVLER_LAST_COUNT";

    protected String postForText(URIRoller uriRoller, MultipartEntity entity) throws IOException {
        byte[] returnData = httpMachine.postForBytes(uriRoller, entity);
        return new String(returnData, "UTF-8");
    }

    /**
     * realFlow gets the uncompressed request plus the raw response, and gzipFlow gets the sent
     * bytes plus the decoded response. Example: 1000 bytes gzipped to 300, with a 200-byte reply
     * unzipping to 800, adds 1200 to realFlow and 1100 to gzipFlow.
     */
    protected String postForText(URIRoller uriRoller, byte[] data, boolean gzip) throws IOException {

        byte[] postData;
        if (gzip) {
            postData = GzipUtil.gzip(data);
        } else {
            postData = data;
        }
        realFlow += data.length;
        gzipFlow += postData.length;
        byte[] returnData = httpMachine.postForBytes(uriRoller, postData);
        realFlow += returnData.length;
        if (gzip) {
            try {
				returnData = GzipUtil.ungzip(returnData);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
        }
        gzipFlow += returnData.length;

        return new String(returnData, "UTF-8");
    }

    protected HttpResponse get(URIRoller uriRoller) throws IOException {
        return httpMachine.get(uriRoller);
    }

    protected String getForText(URIRoller uriRoller, boolean gzip) throws IOException {
        byte[] returnData = getForBytes(uriRoller, gzip);
        return new String(returnData, "UTF-8");
    }

    /**
     * Same counting as the post path: raw length goes to realFlow and decoded length to gzipFlow.
     * Here an ungzip exception propagates to the caller.
     */
    protected byte[] getForBytes(URIRoller uriRoller, boolean gzip) throws IOException {
        byte[] returnData = httpMachine.getForBytes(uriRoller);
        realFlow += returnData.length;
        if (gzip) {
            returnData = GzipUtil.ungzip(returnData);
        }
        gzipFlow += returnData.length;

        return returnData;
    }

    /**
     * Each task owns its HttpRequestMachine and registers itself as the interceptor. The assert
     * only takes effect when assertions are enabled.
     */
    public CloudTask(TaskID taskId) {
        this.taskId = taskId;
        mContext = ContextUtil.getContext();
        assert mContext != null;

        httpMachine = new HttpRequestMachine();
        // 关注下httpclient请求前事件
        httpMachine.setRequestIntercepter(this);
    }

    public CloudTask() {
        this(null);
    }

    protected abstract void startTask() throws BusinessException, ClientDbException, IOException, JSONException;

    protected void resolveData() throws UserCancelException, IOException, JSONException {

    }

    @Override
    public void start() {
        super.start();

        startTime = System.currentTimeMillis();

        // Recorded before any work, so a task that fails at once still updates lastOperationTime.
        SettingTools.saveLong("lastOperationTime", startTime);

        try {
            // resolveData runs before notifyStart. If it throws, onStart is never sent and
            // currentThreadId keeps its earlier value.
            resolveData();
            notifyStart();

            startTask();
        } catch (Exception e) {
        	// A cancelled task always reports 1, whatever exception ended it.
        	result = isCancelled() ? 1 : ResultCodeUtil.parseResultCode(e);
            TrackExceptionUtil.currentTaskException(e);
            LogUtil.e(e);
            // The return still runs the finally block, so the result and finish notification
            // happen on both paths.
            return;
        } finally {
        	// When all counted items were added or updated, the result is 0 even after an
        	// exception. Example: total 10 with 6 added and 4 updated gives 0. With 6 and 3, or a
        	// total of 0, the stored result (or 1 if cancelled) stands.
        	if(countOfTotal == 0 || countOfTotal != countOfAdd+countOfUpdate) {
        	    setResult(isCancelled() ? 1 : result);
        	}
        	if(countOfTotal > 0 && countOfTotal == countOfAdd+countOfUpdate) {
        	    setResult(0);
        	} 

            notifyFinish();
            if (TaskResultCodeUtil.isBuzzError(result)) {
                LogUtil.e(toString() + ", " + "ERROR RESULT" + ":" + result);

            } else {
                LogUtil.i(toString() + ", result:" + result + ", cost:" + getTimeCost());
            }
            // An authentication failure in debug builds triggers an automatic log upload.
            if (LogUtil.isDebugModel() && TaskResultCodeUtil.isAuthError(result))
                LogUtil.upload("认证失败的自动反馈", true);
            
            LogUtil.d("roller", "last uri:"+URIRollerUtil.currentRolledUri());

        }
    }

    protected void setProgressStep(int step) {
        curProgressStep = step;
    }

    protected int getProgressStep() {
        return curProgressStep;
    }

    protected boolean isProgressStepPassed(int step) {
        return getProgressStep() >= step;
    }

    @Override
    public Bundle getParams() {
        // A new bundle is built on every call, so callers may add keys such as "paused" without
        // affecting other notifications.
        Bundle bundle = new Bundle();
        bundle.putInt("progressstate", getProgressStep());
        bundle.putInt("result", getResult());
        bundle.putString("username", getUserName());
        bundle.putLong("real_flow", realFlow);
        bundle.putLong("gzip_flow", gzipFlow);
        return bundle;
    }

    /**
     * The percent is truncated to int against a fixed max of 100. Nothing is sent once the task is
     * cancelled.
     */
    protected void notifyProgress(float percent) {
        if (!isCancelled() && progressListener != null) {
            Bundle bundle = getParams();
            progressListener.onProgress((int) percent, DEFAULT_PROGRESS_TOTAL, bundle);
        }
    }
    
    protected void notifyProgress(float percent, Bundle bundle) {
        if (!isCancelled() && progressListener != null) {
            progressListener.onProgress((int) percent, DEFAULT_PROGRESS_TOTAL, bundle);
        }
    }

    protected void notifySubProgress(int progress, int max) {
        if (!isCancelled()) {
            Bundle bundle = getSubParams();
            if (progressListener != null) {
                progressListener.onSubProgress(progress, max, bundle);
            }
        }
    }

    protected Bundle getSubParams() {
        return new Bundle();
    }

    protected void notifyStart() {
        currentThreadId = Thread.currentThread().getId();
        Bundle bundle = getParams();
        if (progressListener != null) {
            progressListener.onStart(bundle);
        }
    }

    @Override
    protected void notifyFinish() {
        // The final 100% progress is skipped if the task was cancelled. turnOnRequest then lifts
        // the block that cancel() placed on the thread recorded in notifyStart.
        notifyProgress(DEFAULT_PROGRESS_TOTAL);
        HttpRequestMachine.turnOnRequest(currentThreadId);
        Bundle bundle = getParams();
        if (progressListener != null) {
            progressListener.onFinish(bundle);
        }
        super.notifyFinish();
    }

    public String getUserName() {
        // The user name is fetched once and cached for the life of the task.
        if (currentUser == null) {
            currentUser = LsfWrapper.getUserName();
        }
        return currentUser;
    }

    @Override
    public int getResult() {
        return result;
    }

    @Override
    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public void cancel() {
        // The flag is set before futures are cancelled, so any future registered afterwards is
        // cancelled by addPilotFuture.
        cancelled = true;
        HttpRequestMachine.turnOffRequest(currentThreadId);
        cancelAllPilotFuture();
        networkExecutor.cancel();
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public TaskID getTaskId() {
        return taskId;
    }

    protected TaskID taskId;
    private HttpRequestMachine httpMachine;
    protected long startTime;
    private long realFlow;
    private long gzipFlow;

    public HttpRequestMachine getHttpMachine() {
        return httpMachine;
    }

    /**
     * Subclasses call this between steps. It records result 1 before throwing, so start() reports
     * the cancellation.
     */
    protected void checkCancelOperation() throws UserCancelException {
        if (isCancelled()) {
        	result = 1;
            throw new UserCancelException();
        }
    }

    synchronized protected void cancelAllPilotFuture() {
        try {
            LogUtil.d("download", "size:" + pilotFutureList.size());
            // Iterating a copy keeps the loop apart from later add and remove calls. Each cancel
            // runs on its own thread, so the caller never waits for a future to stop.
            List<PilotFuture> tmp = new ArrayList<PilotFuture>(pilotFutureList);
            for (final PilotFuture future : tmp) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            future.cancel(true);
                            LogUtil.d("download", "future:" + future + ",");
                        } catch (Exception e) {
                            // may be exception here, don't care.
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected PilotFuture.PilotResult startFuture(PilotFuture future) {
        // Registering before the blocking get lets cancel() or onDisconnected reach this future
        // while it runs.
        addPilotFuture(future);
        PilotFuture.PilotResult result = future.get(); // spend most time.
        removePilotFuture(future);
        return result;
    }

    synchronized protected void addPilotFuture(PilotFuture future) {
        pilotFutureList.add(future);
        LogUtil.d("download", "addFuture:" + future + "," + isCancelled());
        // Covers a future added after cancel() already swept the list, so it is cancelled right
        // away.
        if (isCancelled()) {
            cancelAllPilotFuture();
        }
    }

    synchronized protected void removePilotFuture(PilotFuture future) {
        pilotFutureList.remove(future);
        LogUtil.d("download", "remove:" + future + "," + isCancelled());
    }

    // RequestIntercepter
    @Override
    public boolean beforeRequest(HttpRequestBase request, Exception e) {
        return false;
    }

    @Override
    public void afterRequest(HttpRequestBase request, HttpResponse response) {

    }

    // ExecuteListener, 用于控制界面显示
    @Override
    public void onWait() {
        // Sends progress -1 with "paused" set to mark the executor's wait state for the UI.
        Bundle bundle = getParams();
        bundle.putBoolean("paused", true);
        notifyProgress(-1.0F, bundle);
    }

    @Override
    public void onDisconnected() {
        // This cancels futures without setting the cancelled flag, so their results later map to
        // 699 in resolveFailedResult.
        cancelAllPilotFuture();
    }

    @Override
    public long getTimeCost() {
        return System.currentTimeMillis() - startTime;
    }
    
    /**
     * Maps a pilot result through PilotResultCodeUtil. Example: after onDisconnected a future
     * yields 1 while isCancelled() is false, so 699 is returned in place of 1.
     */
    protected int resolveFailedResult(PilotFuture.PilotResult pilotResult) {
        int result = PilotResultCodeUtil.parsePilotResult(pilotResult);
        // a cancelled pilot result while the task itself is not cancelled means a timeout
        if (result == 1 && !isCancelled()) {
            LogUtil.devDebug("TrackableTask", "TimeOut cancel Task. set result RESULT_ERROR_NETWORK");
            result = 699;
        }
        return result;
    }

}
