/*
 * Queries the app server's backup-check endpoint with the device's installed-app list. backupCheck
 * builds a JSON body of the form {"applist":[...], "datalist":bool}, then appChecksum posts it and
 * parses the reply into a BackupCheckResult. One lazily created instance holds the HTTP machine,
 * the application context and the account id. The account id is captured on the first getInstance
 * call. JSON errors become IllegalStateException, while I/O errors propagate to the caller.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.appv2.cloud.query;

import android.content.Context;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.LenovoId;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.common.util.LDSUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.cloud.protocol.AppProtocol;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.cloud.protocol.BackupCheckResult;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.AppInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.utils.LocalAppUtils;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * App query service. it is responsible for querying app data service.
 */
public final class AppCloudQueryAPI {

    private static final String TAG = "AppCloudQueryAPI";

    private static AppCloudQueryAPI queryAPIInstance;
    
    private HttpRequestMachine machine = new HttpRequestMachine();
    
    /**
     * Per-thread, so callers on different threads do not see each other's value.
     */
    private ThreadLocal<Integer> lastError = new ThreadLocal<Integer>();
    
    private Context context = ContextUtil.getContext() ;
    
    private LenovoId lenovoId;
    
    private AppCloudQueryAPI(LenovoId lenovoId){
    	assert context != null;
    	this.lenovoId=lenovoId;
    };

    /**
     * Synchronized so that concurrent first calls create only one instance. Later calls reuse the
     * first LenovoId.
     */
    public static synchronized AppCloudQueryAPI getInstance() {
    	if ( queryAPIInstance == null ) {
            LenovoId lenovoId=LcpConfigHub.init().getLenovoId();
            queryAPIInstance = new AppCloudQueryAPI(lenovoId);
    	}
        return queryAPIInstance;
    }
    
	/**
	 * Returns null on a thread that has nothing stored, including right after appChecksum clears
	 * the value.
	 */
	public Integer getLastError() {
        return lastError.get() ;
    }
    
    /**
     * query backup checksum api
     * @return the backup check result
     */
    public BackupCheckResult backupCheck() throws IOException {
        return backupCheck(false) ;
    }
    
    /**
     * The flag is sent as-is under "datalist" to ask the server whether app data should also be
     * checked.
     */
    public BackupCheckResult backupCheck(boolean isCheckAppData) throws IOException {
        // try to query app server
        try {
            JSONObject json = new JSONObject() ;
            
            List<AppInfo> localAppList = LocalAppUtils.localAppList(context, false) ;
            
            JSONArray array = new JSONArray() ;
            for ( AppInfo appInfo : localAppList ) {
                array.put(appInfo.asJson()) ;
            }
            
            json.put(AppProtocol.KEY_APPLIST, array) ;
            json.put(AppProtocol.KEY_DATA_LIST, isCheckAppData) ;
            
            String data = json.toString() ;
            Log.d(TAG, data);
            
            return appChecksum(data);
        } catch (JSONException e) {
            throw new IllegalStateException("Unexcepted JSONException occured", e);
        }
    }
    
    private BackupCheckResult appChecksum(String request) throws IOException, JSONException {
        // Clears this thread's previous error before the new request, so a stale value is not
        // reported afterwards.
        lastError.remove() ;
        
        BizURIRoller roller = new BizURIRoller(LDSUtil.getAppServer(), "v3/backupcheck", lenovoId, "contact.cloud.lps.lenovo.com") ;
        
        // An IOException from the post propagates. An unparsable reply throws JSONException, which
        // backupCheck converts.
        String responseString =  machine.postForText(roller, request) ;
        JSONObject respJson = new JSONObject(responseString);
        return (BackupCheckResult) new BackupCheckResult().parse(respJson);
    }
}
