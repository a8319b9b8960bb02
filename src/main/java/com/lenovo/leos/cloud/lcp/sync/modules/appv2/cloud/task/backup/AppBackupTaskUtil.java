/*
 * Helpers for the app backup task. They merge the cloud checksum query back onto local apps, build
 * the JSON body for apps the server already has, check storage and compute sizes, and zip app
 * data. They also build the headers, callback arguments and breakpoint path for an upload. The
 * status set by doCheckSumByLocalNewApp drives buildAppLinkBody and calcAppSize, and the zipped
 * size recorded by zipAppdata feeds getAppTotalSize, so the checksum step and zipping should run
 * before those reads. Every method is static and keeps no state of its own.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.appv2.cloud.task.backup;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lenovo.leos.cloud.lcp.common.exception.CompressException;
import com.lenovo.leos.cloud.lcp.common.util.ExternalStorage;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.manager.CloudAppManagerImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.AppInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.AppStatus;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.LocalAppInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.root.BackupUtils;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.utils.LocalAppUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppBackupTaskUtil {
	private final static String TAG = "AppBackupTaskUtil";
	/**
	 * Size that calcAppSize charges for apps whose status is EXISTS or BACKUPED, or whose size is
	 * 0.
	 */
	private static final int DEF_APP_SIZE = 1000;
	/**
	 * @param appsWithKeyMD5
	 * 		NewLocalApp List   
	 * @throws java.io.IOException 
	 */
	public static List<LocalAppInfo> doCheckSumByLocalNewApp(List<LocalAppInfo> appsWithKeyMD5 ) throws IOException
	{
		List<LocalAppInfo> checkSumList = new ArrayList<LocalAppInfo>();  
		CloudAppManagerImpl appmanager = new CloudAppManagerImpl();
		// The manager returns apps grouped by status, and any of the three groups may be absent,
		// hence the null checks before merging.
		Map<AppStatus, List<AppInfo>> map= appmanager.queryCheksumLocalNewAppList(appsWithKeyMD5);
		List<AppInfo> backupedAppInfos = map.get(AppStatus.BACKUPED);
	    List<AppInfo> existAppInfos = map.get(AppStatus.EXISTS);
	    List<AppInfo> notExsistAppInfos = map.get(AppStatus.NOT_EXISTS);
	    List<AppInfo> appInfos = new ArrayList<AppInfo>();
	    if(backupedAppInfos != null) {
	    	appInfos.addAll(backupedAppInfos);
	    }
	    if(existAppInfos!=null) {
	    	appInfos.addAll(existAppInfos);
	    }
	    if(notExsistAppInfos != null){
	    	appInfos.addAll(notExsistAppInfos);
	    }
		// Each returned entry is cast to LocalAppInfo, so the manager's results must be
		// LocalAppInfo instances.
		for(AppInfo info : appInfos){
			checkSumList.add((LocalAppInfo) info);
		}
		for(int i=0;i<appsWithKeyMD5.size();i++)
		{
			LocalAppInfo app=appsWithKeyMD5.get(i);
			for(int j=0;j<checkSumList.size();j++)
			{
				LocalAppInfo checkSumAppInfo=checkSumList.get(j);
				
				if(app.getPackageName().equals(checkSumAppInfo.getPackageName()))
				{
					// Removing the matched entry means a package listed twice in the input uses
					// two separate results. Input apps with no match keep whatever status they
					// already had.
					checkSumList.remove(checkSumAppInfo);
					app.setAppStatus(checkSumAppInfo.getAppStatus());
					break;
				}
		    }
		
		}
		// The input list itself is returned, with statuses updated in place.
		return appsWithKeyMD5;
	}
	
	
	public static JSONObject buildAppLinkBody(List<LocalAppInfo> newApps) throws JSONException {
		JSONObject json = new JSONObject();
		JSONArray appsJson = new JSONArray();
        int linkNum = 0;
        for (LocalAppInfo app : newApps) {
        	if (app.getAppStatus() == AppStatus.EXISTS|| app.getAppStatus() == AppStatus.BACKUPED)
        	{ 
        	  appsJson.put(app.asJson());
        	  linkNum++;
        	}
        }
        LogUtil.i("app_backup_task:num"+newApps.size()+ ",link num="+linkNum);
        // With no EXISTS or BACKUPED app the method returns null rather than an empty body, so
        // callers must check for null.
        if(linkNum > 0){
            json.put("applist", appsJson);
        } else {
            json = null;
        }
		return json;
	}
	
	public static boolean checkZipSpace(String filePath, LocalAppInfo app){
		// Requires more free space than twice the uncompressed data size: 100 MB of data needs
		// over 200 MB free at filePath.
		long needSpace = 2L * app.getAppDataSize();
		long processSize = ExternalStorage.getStorageSize(filePath);
		return processSize > needSpace;
	}
	
	public static long calcAppSize(AppInfo app){
		long processSize = app.getSize();
        // Apps already on the server count as DEF_APP_SIZE instead of their APK size. A NOT_EXISTS
        // app of 5,000,000 bytes counts 5,000,000, and one with size 0 counts 1000.
        if(app.getAppStatus() == AppStatus.EXISTS || app.getAppStatus() == AppStatus.BACKUPED || processSize == 0){
        	processSize = DEF_APP_SIZE; 
        }
        return processSize;
	}
	
	public static long getAppTotalSize(AppInfo app) {
		// Adds the zipped data size recorded by zipAppdata, so call this after zipping.
		return calcAppSize(app) + app.getZipedAppDataSize();
	}
	
    public static File zipAppdata(BackupUtils backupUtil, LocalAppInfo app, long backupTime) throws IOException {
    	long start = System.currentTimeMillis();
        File dataFile = backupUtil.getDataFile(app.getPackageName(), String.valueOf(backupTime));
        // A file left by an earlier attempt with the same time is removed, so the existence and
        // length checks below reflect only this backup.
        if(dataFile.exists()) dataFile.delete();
        // Throws CompressException if the backup reports failure or leaves no file or an empty
        // one.
        if (!backupUtil.backupDataToSD(app, String.valueOf(backupTime)) || !dataFile.exists() || dataFile.length() == 0) {
            throw new CompressException("error:zip app data, time="+(System.currentTimeMillis()-start));
        }
        app.setZipedAppDataSize(dataFile.length());
        LogUtil.devDebug(TAG,"zip app data time :" + (System.currentTimeMillis()-start) + ",zipedSize=" + dataFile.length());
        return dataFile;
    }	
    

    /**
     * Builds the path of the breakpoint file: date-packageName+size.break
     * @param breakFilePath
     *          目录
     * @param app
     */
	public static String getAppBreakpointFile(String breakFilePath,AppInfo app) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		String dateStr = sdf.format(new Date());
		// breakFilePath is joined without a separator, so it should end with one. For example
		// "/b/", package "com.a" and size 42 give "/b/<yyyyMMdd>-com.a42.break", and the date part
		// yields a different name on a different day.
		return breakFilePath + dateStr + "-" + app.getPackageName() + app.getSize() + ".break";
	}

	public static Map<String, String> buildUploadHeaders(LocalAppInfo app) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("X-Apk-Length", Long.toString(app.getSize()));
		headers.put("X-Apk-PublicKey", app.getPKMD5());
		headers.put("X-Apk-Dpi", LocalAppUtils.getDpi());
		String name = app.getName();
		try {
			// UTF-8 is always supported on the platform, so the catch only logs, and in that case
			// the raw name would be sent.
			name = URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			ThrowableExtension.printStackTrace(e);
		}
		headers.put("X-Apk-Name", name);
		// Only when the default locale equals Locale.CHINA is the encoded name repeated under a
		// language-suffixed header.
		if (Locale.CHINA.equals(Locale.getDefault())) {
			headers.put("X-Apk-Name-" + LocalAppUtils.getLanguage(Locale.SIMPLIFIED_CHINESE), name);
		}
		String versionName = app.getVersionName();
		// An empty or null version name is sent as "0".
		if (TextUtils.isEmpty(versionName)) {
			versionName = "0";
		}
		headers.put("X-APK-Version-Name", versionName);
		headers.put("X-APK-Version-Code", String.valueOf(app.getVersionCode()));
		return headers;
	}
	
	public static Map<String, String> buildCallbackArgs( LocalAppInfo appItem) {
		Map<String, String> callbackdata=new HashMap<String, String>(); 
		callbackdata.put("callback_packageName",appItem.getPackageName());
		// Concatenating with "" turns each value into a string, so a null public key becomes the
		// text "null".
		callbackdata.put("callback_versionCode",appItem.getVersionCode()+""); 
		callbackdata.put("callback_publicKey",appItem.getPKMD5()+""); 
		callbackdata.put("callback_realSize", appItem.getAppDataSize()+"");
		return callbackdata;
	}	
}
