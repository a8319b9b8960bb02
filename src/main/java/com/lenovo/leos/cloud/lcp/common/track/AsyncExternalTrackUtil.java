/*
 * Builds and sends a tracking event for a finished upload or download task on the shared
 * single-thread track pool. track wraps the arguments in a TaskEventTrackInfo and queues a
 * Runnable. The Runnable fills a ParamMap according to the result code, reusing the parent class's
 * network probing for network errors and 404. In finally it sends the event and decrements the
 * background task counter, so the caller must have increased that counter beforehand.
 */
package com.lenovo.leos.cloud.lcp.common.track;

import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.httpclient.AuthorizationUtil;
import com.lenovo.leos.cloud.lcp.common.util.BackgroundTaskUtil;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.resultCode.ResultCodeUtil;
import com.lenovo.lps.reaper.sdk.api.ParamMap;

public class AsyncExternalTrackUtil extends AsyncTaskEventTrackUtil{

    /**
     * Branches like the parent's runnable, except that results that are neither auth errors nor
     * network errors also carry the file size and a truncated error message.
     */
    private static Runnable getRunnable(final TaskEventTrackInfo trackInfo, final String fileSize) {
        return new Runnable() {
            @Override
            public void run() {
                ParamMap param = new ParamMap();
                try {
                    param.put(1, "userName", LsfWrapper.getUserName());
                    param.put(2, "dataNumber", trackInfo.getNumber());
                    if (!ResultCodeUtil.isResultNetErr(trackInfo.getResultCode())
                            && 404 != trackInfo.getResultCode()) {
                        if (ResultCodeUtil.isAuthError(trackInfo.getResultCode())) {
                            String lenovoIdApkVersion = AuthorizationUtil.getLenovoIdApkVersion();
                            param.put(3, "lsfApkVersion", lenovoIdApkVersion);
                            param.putExtra("lsfApkVersion", lenovoIdApkVersion);
                        } else {
                            if(!TextUtils.isEmpty(fileSize)){
                                param.put(4, "uploadDownloadFileSize", String.valueOf(fileSize));
                            }
                            // Only failed results (code not 0) that have a root-cause message get
                            // an errorMsg; a 350-character message is cut to its first 200
                            // characters.
                            if (!TextUtils.isEmpty(trackInfo.getRootCauseMsg())
                                    && trackInfo.getResultCode() != 0) {
                                String description = trackInfo.getRootCauseMsg();
                                if (description.length() > MAX_PARAMMAP_SIZE) {
                                    description = description.substring(0, MAX_PARAMMAP_SIZE);
                                }
                                param.put(5, "errorMsg", description);
                            }
                        }
                    } else {
                        if (isNeedCheck(trackInfo)) {
                            checkNetwork(trackInfo);
                        }
                        // Fills slots 3 to 5 with network status, type and failed URL; if this
                        // throws, the exception is logged and the event is still sent in finally.
                        param = addNetwordErrorParam(param, trackInfo);
                    }
                } catch (Exception e) {
                    LogUtil.w(e);
                } finally {
                    TrackServiceImpl.getInstance().trackEvent(trackInfo.getEvent(),
                            String.valueOf(trackInfo.getResultCode()), trackInfo.getCost(), param);
                    BackgroundTaskUtil.getInstance().decreaseBackgroundTask();
                }
            }
        };
    }
    
    /**
     * Maximum length of the errorMsg value, in characters.
     */
    private static final int MAX_PARAMMAP_SIZE = 200;
    public static void track(String event, int resultCode, int cost, int number, String failedUrl,
            String fileSize, String exceptionMsg) {
        TrackThreadPoolExecutor pool = TrackThreadPoolExecutor.getInstance();
        pool.execute(getRunnable(new TaskEventTrackInfo(event, resultCode, cost, number, failedUrl, exceptionMsg), fileSize));
    }

}
