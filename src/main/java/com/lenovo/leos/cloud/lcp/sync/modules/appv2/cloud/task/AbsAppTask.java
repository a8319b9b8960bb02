/*
 * Base for app cloud backup and restore tasks that layers progress tracking, error tallying and
 * storage setup on CloudTask. resolveData runs the setup order: resolveStorage picks an output
 * path and creates the BackupUtils, the chosen app list is checked for emptiness, initParams seeds
 * counters, and only then does the subclass's initAppList receive the list. Progress goes through
 * notifyProgress and notifySubProgress, which keep the reported values from moving backwards.
 * Cancellation sets result to 1, and notifyFinish records the finish time only when result is 0.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.appv2.cloud.task;

import android.os.Bundle;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.exception.NoneDataRuntimrException;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.cloud.util.AppChooserUtils;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.model.AppInfo;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.persist.AppSelectIemDBUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.root.BackupUtils;
import com.lenovo.leos.cloud.lcp.sync.modules.appv2.root.ShellUtils;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.common.task.CloudTask;
import com.lenovo.leos.cloud.lcp.sync.modules.common.util.LastTaskCount;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;

public abstract class AbsAppTask extends CloudTask {

	public final static int STEP_ONGOING = 100;
	public static final int ONGOING_CHECKSUM_PRE = 101;
	public static final int ONGOING_CHECKSUM_NET = 102;
	public static final int ONGOING_MOCK_ENCRPYT = 103;
	public static final int ONGOING_MOCK_GZIP = 104;
	
	/**
	 * These restore steps reuse the same numeric values as ONGOING_CHECKSUM_PRE and
	 * ONGOING_CHECKSUM_NET.
	 */
	public static final int ONGOING_CHECKSUM_RESTORE_PRE = 101;
	public static final int ONGOING_CHECKSUM_RESTORE_NET = 102;
	
	public static final String KEY_IS_INSTALLING = "KEY_IS_INSTALLING";
	public static final String KEY_IS_HIGHSPEED = "KEY_IS_HIGHSPEED";

	public final static String KEY_CHILD_CURRENT = "KEY_CHILD_CURRENT";
	
	public final static String KEY_RESULT_CURRENT_APP = "currentApp";
	public final static String APP_LAST_TASK_TIME = "APP_LAST_TASK_TIME";
    public final static String PROBLEM_RETURN_STORAGE = "PROBLEM_RETURN_STORAGE" ;
    
    protected Bundle progressBundle;
    protected int failedNum;
    protected int notInstallCount;
    protected long realFlow;
    protected String breakFilePath = "";

    public AbsAppTask(TaskID taskID) {
        super(taskID);
    }
    
    /**
     * Highest overall percentage reported so far. notifyProgress uses it to keep progress
     * monotonic.
     */
    private int tempCurrent = 0;

    protected abstract void initAppList(List<AppInfo> appList);

    protected abstract void setTrackFinishEventByData(AppInfo appInfo);

    protected AppSelectIemDBUtil appTaskDBUtil = AppSelectIemDBUtil.getInstance();
    protected Collection<? extends AppInfo> applist;

    /**
     * Maps each error code to how many times it occurred. It is filled by addErrorCode.
     */
    protected Map<Integer, Integer> errorCodeMap = new HashMap<Integer,Integer>();
    /**
     * Returns the code with the highest count, or 0 when the map is empty. On a tie, the first
     * code found in HashMap iteration order wins. For example, {5=2, 7=3} returns 7.
     */
    protected int checkErrorResult(){
    	int code = 0;
    	int max = 0;
    	Iterator<Map.Entry<Integer, Integer>> iterator = errorCodeMap.entrySet().iterator();
    	StringBuilder str = new StringBuilder();
    	str.append("checkErrorResult:");
    	while(iterator.hasNext()){
    		Map.Entry<Integer, Integer> entry = iterator.next();
    		str.append("(code=").append(entry.getKey()).append(",num=").append(entry.getValue()).append("),");
    		if(entry.getValue()> max){
    			code = entry.getKey();
    			max = entry.getValue();
    		}
    	}
    	LogUtil.w(str.toString());
    	return code;
    }
    protected void addErrorCode(int code){
    	Integer num = errorCodeMap.get(code);
    	if(num != null){
    		errorCodeMap.put(code, ++ num);
    	}else{
    		errorCodeMap.put(code, 1);
    	}
    }
    
    /**
     * Setting result to 1 before throwing means notifyFinish will not save APP_LAST_TASK_TIME for
     * a cancelled task.
     */
    protected void checkThrowCancelException(){
    	if(isCancelled()){
    		this.result = 1;
    		throw new CancellationException() ;
    	}
    }
    
    protected Object getParamList(String key) {
    	return problemResolver != null ? problemResolver.resolve(key, null) : null;
    }

    @Override
    protected void notifyStart() {
        super.notifyStart();

        setProgressStep(STEP_ONGOING);
        notifyProgress(this.countOfTotal, 0, 0);
    }

    @Override
    protected void notifyFinish() {
    	if(this.result == 0){
    		SettingTools.saveLong(APP_LAST_TASK_TIME, System.currentTimeMillis());
    	}
        super.notifyFinish();
    }
    
    /**
     * Both flow values are computed from the parent's original real_flow plus realFlow; a missing
     * key reads as 0. progressBundle entries are added afterwards, so they override matching keys.
     */
    @Override
    public Bundle getParams() {
    	Bundle bundle = super.getParams();
    	bundle.putInt("countOfTotal", this.countOfTotal);
    	bundle.putInt("countOfFailed", this.failedNum);
    	bundle.putInt("countOfNotInstall", this.notInstallCount);
    	bundle.putLong("gzip_flow", realFlow + bundle.getLong("real_flow"));
    	bundle.putLong("real_flow", realFlow + bundle.getLong("real_flow"));
    	if(progressBundle != null){
    		bundle.putAll(progressBundle);
    	}
    	bundle.putInt("countOfAdd", this.countOfAdd);
    	return bundle;
    }
    
    /**
     * Also aborts any running BackupUtils operation created by resolveStorage.
     */
    @Override
    public void cancel() {
    	super.cancel();
    	if(backupUtil != null){
    		backupUtil.abort();
    	}
    }
    
    /**
     * progress is a per-item percentage that is scaled down by totalCount and added to the share
     * of finished items. For example, total 4, index 1 and progress 50 give 25 + 12 = 37. When
     * every item is done, the method reports 99 and leaves 100 for the finish.
     */
    protected void notifyProgress(int totalCount, int index, long progress) {
		if (index == totalCount) // append notify of 99, betwwen 99 to 100.
			super.notifyProgress(99.0F);
        else {
			int current = (index * 100 / totalCount) + ((int) (progress / totalCount));
			if (current < this.tempCurrent) {// If current < tempCurrent, keep tempCurrent.
				current = this.tempCurrent;
			} else {
				this.tempCurrent = current;
			}
			notifyProgress(current);
		}
    }
    private AppInfo tempAppInfo;
    private int tempChildCurrent;
    /**
     * Within the same package, a lower child value is raised to the last one, so sub-progress does
     * not regress. A different package resets the baseline. progressBundle must already exist,
     * which initParams ensures.
     */
    protected void notifySubProgress(AppInfo info, int child) {
    	
    	if (tempAppInfo != null && tempAppInfo.getPackageName().equals(info.getPackageName())) {
			if (child < tempChildCurrent) {
				child = tempChildCurrent;
			}
		}
		tempAppInfo = info;
		tempChildCurrent = child;
		progressBundle.putParcelable(KEY_RESULT_CURRENT_APP, info);
		progressBundle.putInt(KEY_CHILD_CURRENT, child);
		notifyProgress(countOfTotal, countOfAdd, child);
		if (this.progressListener != null) {
			progressListener.onSubProgress(child, 100L, getParams());
		}
	}
    
    @Override
    protected Bundle getSubParams() {
    	return progressBundle;
    }
    
    protected long previousDownloadedSize;
    protected long currentSize;
    protected long totalSize;
    protected long start;
    protected long cost;
    @Override
    protected boolean isTrackEvent() {
    	return true;
    }
    
    @Override
    protected int getChangeNumber() {
    	return this.countOfAdd;
    }
    
    protected BackupUtils backupUtil;
    protected String operationStorage;
    
    /**
     * A String returned by the resolver wins. Otherwise the previous operationStorage is kept, and
     * if that is empty the shell output path is used. A new BackupUtils is created on every call.
     */
    protected void resolveStorage() {
        // step1: check if storage is set

    	Object param = getParamList(PROBLEM_RETURN_STORAGE);
        operationStorage = (param != null && param instanceof String)?(String)param:operationStorage;
        if(TextUtils.isEmpty(operationStorage)){
        	operationStorage = ShellUtils.getShellOutputPath();
        }
        backupUtil = new BackupUtils(operationStorage);
    }
    
    /**
     * 
     * @param list
     * throw NoneDataRuntimrException 
     * if the applist is null or its size is 0,throw NoneDataRuntimrException.
     */
    protected void checkListIsNull(Collection<? extends AppInfo> list){
        if(list == null || list.size() == 0 ){
    		throw new NoneDataRuntimrException("argument appList is null");
    	}
    };
    /**
     * The list check must come before initParams, because initParams reads the first element.
     */
    @Override
    protected void resolveData() {
        // step 1: resolve storage
    	
        resolveStorage();
        // step 2: reolve apps to be backuped

    	List<AppInfo> chooserApps = AppChooserUtils.getAppList();
    	
    	checkListIsNull(chooserApps);
        initParams(chooserApps.size(),chooserApps.get(0));
        initAppList(chooserApps);
    }
    //chooserApps size
    protected void initParams(int totalCount,AppInfo firstAppInfo){
    	Object obj = problemResolver.resolve(PROBLEM_RESOVLER_LAST_COUNT, null);
    	if (obj != null){
			LastTaskCount lastTaskCount = (LastTaskCount)obj;
			this.countOfTotal = lastTaskCount.getTotalCount();
			this.countOfAdd = lastTaskCount.getSuccessCount();
			this.realFlow = lastTaskCount.getFlow();
		}else{
			this.countOfTotal = totalCount;
		}
		this.progressBundle = new Bundle();
		this.progressBundle.putInt("countOfTotal", this.countOfTotal);
		
		setTrackFinishEventByData(firstAppInfo);
    }
    protected void updateProgressBundle(boolean isInstalling , boolean isHightSpeed){
    	this.progressBundle.putBoolean(KEY_IS_INSTALLING, isInstalling);
		this.progressBundle.putBoolean(KEY_IS_HIGHSPEED, isHightSpeed);
    }

}
