/*
 * Downloads and installs one recommended app per run from a recommendation URL. A run requests the
 * URL, parses the response with a package-specific parser, downloads the APK through the pilot
 * download pipe with a breakpoint file, and then tries a silent install with the system installer
 * as fallback. A status field, checked and set under a class-level lock, rejects a second start
 * while a run is in progress and becomes RUNEND when the run finishes. The listener set through
 * setProgressListener is passed into the download pipe when the download begins, so it must be set
 * before starting.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.appv2.recommend;

import android.content.Context;

import com.lenovo.leos.cloud.lcp.common.ProgressListener;
import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.common.httpclient.URIRoller;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.file.pilot2.PilotAPI;
import com.lenovo.leos.cloud.lcp.file.pilot2.PilotFuture;
import com.lenovo.leos.cloud.lcp.file.pilot2.mthread.FileBaseBreakpointSupport;
import com.lenovo.leos.cloud.lcp.file.pilot2.pipe.FileOutputPipe;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.cloud.task.restore.AppDownloadFileOutputPipe;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.installer.AppInstallerProxy;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.AppInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.CloudAppInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.root.ShellUtils;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.utils.LocalAppUtils;
import com.lenovo.leos.cloud.lcp.sync.modules.common.util.BreakpointFileUtil;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RecommendAppTask {
	private static final String TAG = "RecommendAppUtil";
	/**
	 * Return codes of startDownAndInstallByUrl.
	 */
	public static final int RESULT_INSTALL_SUCCESS = 0;
	public static final int RESULT_INSTALL_FAIL = 1;
	public static final int RESULT_DOWN_FAIL = 2;
	public static final int RESULT_IS_RUNNING = 3;
	

	private String breakFilePath="";

	private AppInstallerProxy installer;
	private String operationStorage = "";
	private int status;
	/**
	 * Run states. RUNEND, not NO_RUNNING, marks a finished run, and isRunning treats both as not
	 * running.
	 */
	private static final int NO_RUNNING = 0;
	private static final int RUNNING = 1;
	private static final int RUNEND = 2;

	/**
	 * Downloads in flight: each one is added before blocking on its result and removed right
	 * after.
	 */
	private List<PilotFuture> pilotFutureList = new ArrayList<PilotFuture>();
	private String path = File.separator + "LesyncDownload";
	private HttpRequestMachine httpMachine = new HttpRequestMachine();
	
	private Context context = ContextUtil.getContext();
	private PilotAPI pilot;
	private ProgressListener listener;
	
	public RecommendAppTask() {
		pilot = PilotAPI.getInstance(null);
		// Breakpoint files go in a restore subfolder of the app breakpoint directory, which is
		// created here if absent.
		breakFilePath = BreakpointFileUtil.getBreakFilePath("app") + "restore" + File.separator;
		File breakfile = new File(breakFilePath);
        if (!breakfile.exists()) {
            breakfile.mkdirs();
        }
        
		this.installer = new AppInstallerProxy();
		operationStorage = ShellUtils.getShellOutputPath();
		this.status = NO_RUNNING;
	}

	public void setProgressListener(ProgressListener l) {
		listener = l;
	}

	public synchronized boolean isRunning() {
		return status == RUNNING;
	}

	/**
	 * The check and the set happen together under the class lock, so a second call on this task
	 * while it runs returns RESULT_IS_RUNNING at once and does no work.
	 */
	public int startDownAndInstallByUrl(String packageName,String reqUrl){
	     synchronized(RecommendAppTask.class){
	    	 if(status == RUNNING){
	    		 return RESULT_IS_RUNNING;
	    	 }
	    	 status = RUNNING;
	     }
	     return doStartDownAndInstallByUrl(packageName,reqUrl);
	}
	
	/**
	 * Every early return still runs the finally block, so status is RUNEND once this method exits.
	 * A failed request, a package with no parser, a failed result, missing app fields or an empty
	 * download all give RESULT_DOWN_FAIL.
	 */
	private int doStartDownAndInstallByUrl(String packageName,String reqUrl){
		status = RUNNING;
		int ret = RESULT_INSTALL_SUCCESS;
		try{
			RecommendResultJson respJson = getRecommendAppResp(packageName, reqUrl);
			if (respJson == null || !respJson.isResultSuccess()) {
				return RESULT_DOWN_FAIL;
			}
			CloudAppInfo app = respJson.getRecommendApp(packageName);
			if(app == null){
				return RESULT_DOWN_FAIL;
			}
			// The download is saved under this name in the download folder.
			String fileName = packageName + ".apk.beiju";
			File file = downlRecommendApp(app, fileName);
			if (file == null || file.length() == 0) {
				return RESULT_DOWN_FAIL;
			}
			// After a successful install the APK is deleted. After a failed install the file is
			// kept and handed to the system installer, and the caller gets RESULT_INSTALL_FAIL.
			boolean result = installRecommendApp(app, file);
			if (result) {
				if(file.exists()){
					file.delete();
				}
			} else {
				// Silent install failed, fall back to the system installer
				ret = RESULT_INSTALL_FAIL;
				installer.systemInstallApk(context, file);
			}
		}catch(IOException e){
			ret = RESULT_DOWN_FAIL;
			LogUtil.devDebug(TAG, e.getMessage());
		}finally{
			synchronized(RecommendAppTask.class){
				status = RUNEND;
			}
		}
		return ret;
	}
	
	/**
	 * Only the package named by LeNoteResultJson.PKG_NAME has a parser, and any other package gets
	 * null. A body that is not JSON makes the parser constructor throw IllegalStateException,
	 * which is logged and also yields null.
	 */
	private RecommendResultJson getRecommendAppResp(String packageName,String reqUrl) throws IOException {
	     URIRoller uriRoller = new URIRoller.DefaultURIRoller(reqUrl);
	     String respStr = httpMachine.getForText(uriRoller);
	     RecommendResultJson respJson ;
	     if(LeNoteResultJson.PKG_NAME.equals(packageName)){
	    	 try{
	    		 respJson =  new LeNoteResultJson(respStr);
	    	 }catch(IllegalStateException e){
	    		 LogUtil.devDebug(TAG, e.getMessage());
	    		 respJson =  null;
	    	 }
	     }else{
	    	 respJson =  null;
	     }
		return respJson;
	}

	/**
	 * Blocks on the download future until it completes. Returns null when the pilot result is not
	 * OK, so the caller treats that as a download failure.
	 */
	private  File downlRecommendApp(CloudAppInfo app,String fileName) {
		String url = app.getVersion().getUrl();
		File targetFile = buildDownAppFile(fileName);
		String breakFile = getAppBreakpointFile(app, false);
		FileBaseBreakpointSupport breakpointSupport = new FileBaseBreakpointSupport(breakFile);
		FileOutputPipe outPipe = new AppDownloadFileOutputPipe(url, app.getSize(), targetFile.getAbsolutePath(), breakpointSupport, listener);
		PilotFuture pilotFuture = pilot.download(outPipe);
		addPilotFuture(pilotFuture);
		PilotFuture.PilotResult res = pilotFuture.get();
		removePilotFuture(pilotFuture);
		if (!res.isOK()) {
			targetFile = null;
		}
		return targetFile;
	}

	/**
	 * Reports success without installing when the package at the cloud version code is already
	 * installed. Otherwise, success means the silent installer returned INSTALL_OK.
	 */
	private boolean installRecommendApp(CloudAppInfo cloudAppInfo, File file) {
		boolean ret = true;
		if (!LocalAppUtils.isAppInstalled(context,
				cloudAppInfo.getPackageName(), cloudAppInfo.getVersionCode() + "")) {
			int installResult = this.installer.slientInstallApk(context, file);
			if (AppInstallerProxy.INSTALL_OK != installResult) {
				ret = false;
			}
		}
		return ret;
	}
	
	/**
	 * Deletes any old file with the same name before the download starts.
	 */
	private File buildDownAppFile(String fileName) {
		File folder = new File(operationStorage, path);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File folderApk = new File(operationStorage, path);
		if (!folderApk.exists()) {
			folderApk.mkdirs();
		}
		File targetFile = new File(folderApk, fileName);
		if (targetFile.exists()) {
			targetFile.delete();
		}
		return targetFile;
	}
	
	/**
	 * The name joins the backup flag, the current day, the package name and its size, giving a
	 * path that ends in false<yyyyMMdd>-com.example.app1024.break. Because the day is part of the
	 * name, the same app on a later day gets a different breakpoint file.
	 */
	protected String getAppBreakpointFile(AppInfo appInfo, boolean backup) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		String date = sdf.format(new Date());
		return breakFilePath + backup + date + "-"
				+ appInfo.getPackageName() + appInfo.getSize() + ".break";
	}
	
	protected synchronized void addPilotFuture(PilotFuture pilotFuture) {
		pilotFutureList.add(pilotFuture);
	}
	
	protected synchronized void removePilotFuture(PilotFuture pilotFuture) {
		pilotFutureList.remove(pilotFuture);
	}
}
