/*
 * Sends tracking events for finished tasks from the single-thread track pool and, for network
 * errors or a 404, attaches a snapshot of the device's network state. The snapshot lives in one
 * static field shared with subclasses. isNeedCheck decides whether it is stale, checkNetwork
 * refreshes it from the connectivity service and up to three HTTP probes, and addNetwordErrorParam
 * copies it into the event. Each queued Runnable sends its event and decrements the background
 * task counter in finally, even when building the parameters throws.
 */
package com.lenovo.leos.cloud.lcp.common.track;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.AndroidHttpClient;

import com.lenovo.leos.cloud.lcp.common.httpclient.AuthorizationUtil;
import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.common.httpclient.URIRoller;
import com.lenovo.leos.cloud.lcp.common.httpclient.exception.HttpStatus40XException;
import com.lenovo.leos.cloud.lcp.common.util.BackgroundTaskUtil;
import com.lenovo.leos.cloud.lcp.common.util.IOUtil;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.resultCode.ResultCodeUtil;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;
import com.lenovo.lps.reaper.sdk.api.ParamMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpResponse;

public class AsyncTaskEventTrackUtil {
    private static final String URL_LESYNC = "https://sync.example/pimapi/checknetwork";
    private static final String urlLenovo = "http://app.example/";
    private static final String urlBaidu = "http://www.baidu.com";
    private static final int TIME_OUT = 10000;
    private static final int READ_BYTE_LENGTH = 500;
    /**
     * Last network snapshot, null until the first check; it is written under the class lock and
     * read without it.
     */
    private static NetworkTrackInfo networkInfo;
    private static synchronized void setTrackNetworkInfo(String type, String status){
        networkInfo = new NetworkTrackInfo(type, status);
    }
    
    private static NetworkTrackInfo getTrackNetworkInfo(){
        return networkInfo;
    }

    /**
     * Queues the event and returns at once; the caller must already have increased the background
     * task counter, because the Runnable decreases it.
     */
    public static void track(String event, int resultCode, int cost, int number, String urlStr,
            String rootCasusMessage) {
        TrackThreadPoolExecutor pool = TrackThreadPoolExecutor.getInstance();
        pool.execute(getRunnable(new TaskEventTrackInfo(event, resultCode, cost, number, urlStr, rootCasusMessage)));
    }
    
    private static Runnable getRunnable(final TaskEventTrackInfo trackInfo){
        return new Runnable() {
            @Override
            public void run() {
                ParamMap param = new ParamMap();
                try {
                    // Slots 1 and 2 are filled first; slot 3 then holds either the apk version for
                    // auth errors or the network status for network errors, which is possible
                    // because the two branches are exclusive.
                    param.put(1, "userName", LsfWrapper.getUserName());
                    param.put(2, "dataNumber", trackInfo.getNumber());
                    if (!ResultCodeUtil.isResultNetErr(trackInfo.getResultCode())
                            && 404 != trackInfo.getResultCode()) {
                        if (ResultCodeUtil.isAuthError(trackInfo.getResultCode())) {
                            String lenovoIdApkVersion = AuthorizationUtil.getLenovoIdApkVersion();
                            param.put(3, "lsfApkVersion", lenovoIdApkVersion);
                            param.putExtra("lsfApkVersion", lenovoIdApkVersion);
                        }
                    } else {
                        if (isNeedCheck(trackInfo)) {
                            checkNetwork(trackInfo);
                        }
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
     * A cached snapshot is reused only when the event's time is not later than the snapshot's
     * time; the first event, or one recorded after the last probe, triggers a new probe.
     */
    protected static boolean isNeedCheck(TaskEventTrackInfo trackInfo) {
        boolean isNeedCheck = false;
        NetworkTrackInfo networkInfo = getTrackNetworkInfo();
        if(networkInfo==null || trackInfo.getTime() > networkInfo.getTime()){
            isNeedCheck = true;
        }
        return isNeedCheck;
    }

    /**
     * Blocks the pool's only thread: besides the connectivity query, it makes up to three HTTP
     * GETs with a 10 second timeout each.
     */
    protected static void checkNetwork(TaskEventTrackInfo trackInfo) {
        String netType = String.valueOf(getNetwordType());
        String netStatus = String.valueOf(getNetwordStatus());
        setTrackNetworkInfo(netType, netStatus);
    }

    /**
     * Expects a cached snapshot; in run the check just before supplies one unless checkNetwork
     * threw, and that exception is caught there. The URL and root cause are joined as url + " ---
     * " + message, and a missing side prints as null.
     */
    protected static ParamMap addNetwordErrorParam(ParamMap param, TaskEventTrackInfo trackInfo) {
        param.put(3, "networkStatus", getTrackNetworkInfo().getStatus());
        param.put(4, "networkType", getTrackNetworkInfo().getType());
        String description = new StringBuilder().append(trackInfo.getUrlStr()).append(" --- ")
                .append(trackInfo.getRootCauseMsg()).toString();
        param.put(5, "failedUrl", description);
        param.putExtra("failedUrl", description);
        param.putExtra("networkType", getTrackNetworkInfo().getType());
        param.putExtra("networkStatus", getTrackNetworkInfo().getStatus());

        return param;
    }

    // Bit 1: active network connected, bit 0: active network is Wi-Fi.
    private static int getNetwordType() {
        ConnectivityManager connManager = (ConnectivityManager) ContextUtil.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
        int code = 0;

        if (activeNetInfo != null) {
            if (activeNetInfo.isConnected())
                code++;
            code = code << 1;
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI)
                code++;
        }

        return code;
    }

    // Bit 2: sync server reachable, bit 1: app host reachable, bit 0: Baidu reachable.
    // Identical content from both probe hosts is reported as 0.
    private static int getNetwordStatus() {
        int status = 0;
        int code = 0;
        HttpRequestMachine machine = new HttpRequestMachine();
        byte[] lenovoByte = null;
        byte[] baiduByte = null;
        try {
            // A probe counts as reachable once the GET returns; a failed body read still sets the
            // bit, because readBytesFromResponse returns null instead of throwing.
            HttpResponse response = machine.get(new URIRoller.DefaultURIRoller(urlLenovo), TIME_OUT);
            lenovoByte = readBytesFromResponse(response, READ_BYTE_LENGTH);
            code++;
        } catch (IOException e) {
            LogUtil.w(e);
        }

        code = code << 1;
        try {

            HttpResponse response = machine.get(new URIRoller.DefaultURIRoller(urlBaidu), TIME_OUT);
            baiduByte = readBytesFromResponse(response, READ_BYTE_LENGTH);
            code++;
        } catch (IOException e) {
            LogUtil.w(e);
        }

        // When both probes succeed with equal bodies, including two null bodies, status stays 0
        // and the sync server is not tried.
        if (code != 3 || !Arrays.equals(lenovoByte, baiduByte)) {
            // The sync server is tried only if at least one probe host answered. Example: first
            // host ok and second failed gives code 2; the sync server answering, even with a 40X
            // status, adds 4, giving 6.
            if (code > 0) {
                int leCode = 0;
                try {
                    HttpResponse response = machine.get(new URIRoller.DefaultURIRoller(URL_LESYNC),
                            TIME_OUT);
                    readBytesFromResponse(response, READ_BYTE_LENGTH);
                    leCode++;
                } catch (HttpStatus40XException e) {
                    LogUtil.w(e);
                    leCode++;
                } catch (IOException e) {
                    LogUtil.w(e);
                }

                leCode = leCode << 2;

                code = code + leCode;
            }

            status = code;
        }

        return status;
    }

    /**
     * Asks IOUtil.readBytes for length bytes of the decompressed body and closes the stream in
     * finally; an IOException is logged and yields null.
     */
    private static byte[] readBytesFromResponse(HttpResponse response, int length) {
        byte[] data = null;
        InputStream inputStream = null;
        try {
            inputStream = getUnzipedContent(response);
            data = IOUtil.readBytes(inputStream, length, true);
        } catch (IOException e1) {
            LogUtil.e(e1);
        } finally {
            IOUtil.close(inputStream);
        }
        return data;
    }

    /**
     * getUngzippedContent wraps the entity stream in a GZIP decoder when the response declares
     * gzip encoding, and otherwise returns the stream as is.
     */
    private static InputStream getUnzipedContent(HttpResponse response) throws IOException {
        return AndroidHttpClient.getUngzippedContent((response.getEntity()));
    }
    
    

}
