/*
 * Base class for MMS cloud tasks: it compares the device's messages with the server before any
 * transfer. startCompareMms builds a checksum request from the backup selection or the restore
 * list, posts it to the MMS server's "checksum" command and parses the reply into a
 * ChecksumResponse. A non-zero server result marks the task result as -2. startTask runs the
 * subclass work between smoothProgress start and stop, and notifyProgress feeds that smoother, so
 * each subclass's notifySubProgress turns step fractions into overall percentages.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.mms.cloud.task;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.LenovoId;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.httpclient.URIRoller;
import com.lenovo.leos.cloud.lcp.common.util.LDSUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.common.task.CloudTask;
import com.lenovo.leos.cloud.lcp.sync.modules.mms.cloud.protocol.ChecksumRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.mms.cloud.protocol.ChecksumResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.mms.dao.MmsDao;
import com.lenovo.leos.cloud.lcp.sync.modules.mms.dao.MmsDaoImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.mms.dao.vo.RequestMmsEntity;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public abstract class MmsTask extends CloudTask {
	
	public static final String PROBLEM_MMS_REQUEST_ENTITY = "mmsRequestEntity";
	public static final String MODE_NAME = "MMS-";
	
	protected int progressStatus;
	public static final int STATUS_ONGOING_DIFF_DB = 101;
	public static final int STATUS_ONGOING_DIFF_NET = 102;
	public static final int STATUS_ONGOING_ENCRPYT = 103;
	public static final int STATUS_ONGOING_GZIP = 104;
	public static final int STATUS_ONGOING = 100;
	public static final int STATUS_ONGOING_BACKUP_DB = 105;
	public static final int STATUS_ONGOING_BACKUP_ZIP = 106;
	public static final int STATUS_ONGOING_BACKUP_NET = 107;
	
	/**
	 * Restore step codes reuse the numbers 105 to 107 of the backup steps, so a step value only
	 * has a meaning inside the subclass's notifySubProgress.
	 */
	public static final int STATUS_ONGOING_RESTORE_DB = 105;
	public static final int STATUS_ONGOING_RESTORE_ZIP = 106;
	public static final int STATUS_ONGOING_RESTORE_NET = 107;

	
	public MmsTask(TaskID taskID, List<RequestMmsEntity> selectedRequestMmsEntities) {
		super(taskID);
		this.selectedMmsEntities = selectedRequestMmsEntities;
	}
	
	public static final boolean BACK_FLAG = true;
	protected MmsDao mmsDao = new MmsDaoImpl();
	/**
	 * Replaced by a new empty map on every startCompareMms call; the backup task clears it when it
	 * finishes.
	 */
	protected Map<String, Integer[]> mmsUid2Id;
	public static final String DFT_EXPORT_FORMAT = ".zip";
	
	protected long cost;
	protected long start;
	
	protected List<RequestMmsEntity> localMmsEntities;  // for restore
	protected List<RequestMmsEntity> selectedMmsEntities; // for backup
	
	public MmsTask(TaskID taskId) {
		super(taskId);
	}

	/**
	 * Callers check the task result after this returns: the backup task goes on only while result
	 * is still 0, and a server result such as 1 leaves it at -2.
	 */
	public ChecksumResponse startCompareMms(boolean isBackup) throws UserCancelException, IOException {
		mmsUid2Id = new HashMap<String, Integer[]>();
		ChecksumResponse compareResult = doMmsCompare(isBackup);
		
		if(compareResult.getResult() != 0){
			this.result = -2;
		}
		return compareResult;
	}

	/**
	 * The request is built under step DIFF_DB and posted under DIFF_NET, so each call reports 100%
	 * of the step it just entered. Cancellation is checked after the post, so a cancelled task
	 * throws before the reply is parsed.
	 */
	protected ChecksumResponse doMmsCompare(boolean isBackup) throws UserCancelException, IOException {
		setProgressStep(STATUS_ONGOING_DIFF_DB);
		notifySubProgress(1);
		ChecksumRequest requestBody;
		if(isBackup){
			requestBody = buildBackupChecksumRequest(mContext);
		}else{
			requestBody = buildRestoreChecksumRequest(mContext);
		}
		URIRoller uriRoller = getURIRoller("checksum");
		
		setProgressStep(STATUS_ONGOING_DIFF_NET);
		notifySubProgress(1);
		String resultText = postForText(uriRoller, requestBody.toBytes(), true);
		if (isCancelled()) {
			throw new UserCancelException();
		}
		
		return new ChecksumResponse(resultText);
	}
	
	protected URIRoller getURIRoller(final String cmd) {
		// For cmd "checksum" this gives "checksum?ys=true"; a null cmd becomes "null?ys=true"
		// through String.valueOf.
		String url = new StringBuilder(String.valueOf(cmd)).append("?ys=true").toString(); 
		LenovoId lenovoId = LcpConfigHub.init().getLenovoId();
		return new BizURIRoller(LDSUtil.getMmsServer(),url, lenovoId, "contact.cloud.sync.example");
	}

	protected ChecksumRequest buildBackupChecksumRequest(Context cxt) throws UserCancelException {
		String deviceId = LsfWrapper.getDeviceId();
		String pid = "-1" ; 
		ChecksumRequest requestBody = new ChecksumRequest(deviceId, pid);
		// With no explicit selection, every local message from the DAO is loaded. That same list
		// is later filtered for upload, so the compare and the upload work on the same entities.
		if (selectedMmsEntities == null) {
			selectedMmsEntities = mmsDao.getMmsEntities(cxt);
		}
		for (RequestMmsEntity rme : selectedMmsEntities) {
			try {
				requestBody.addMmsData(rme);
			} catch (JSONException e) {
				// addMmsData's checked JSONException is rethrown unchecked, so it ends the task
				// instead of being handled here.
				throw new IllegalStateException("Unexcepted JSONException occured", e);
			}
		}
		if (isCancelled()) {
			throw new UserCancelException();
		}
		return requestBody;
	}
	
	protected ChecksumRequest buildRestoreChecksumRequest(Context cxt) throws UserCancelException {
		String deviceId = LsfWrapper.getDeviceId();
		String pid = "-1" ; 
		ChecksumRequest requestBody = new ChecksumRequest(deviceId, pid);
		if (localMmsEntities == null) {
			localMmsEntities = mmsDao.getMmsEntities(cxt);
		}
		// If the DAO also returns null, the request is still posted, with no message data.
		if (localMmsEntities != null) {
			for (RequestMmsEntity rme : localMmsEntities) {
				try {
					requestBody.addMmsData(rme);
				} catch (JSONException e) {
					throw new IllegalStateException("Unexcepted JSONException occured", e);
				}
			}
		}
		if (isCancelled()) {
			throw new UserCancelException();
		}
		return requestBody;
	}
	
	protected void getRequestEntityFromResover() {
		// The resolver's answer replaces any list given to the constructor, and it may be null.
		// The cast to List<RequestMmsEntity> is unchecked.
		selectedMmsEntities = (List<RequestMmsEntity>) problemResolver.resolve(PROBLEM_MMS_REQUEST_ENTITY, null);
	}
	
	protected abstract void notifySubProgress(float progress);
	
	protected void setProgressStatus(int status) {
		Log.d("MmsTaskAdapter.java", "change progress status : " + status);
		notifySubProgress(1); 
		this.progressStatus = status;
		notifySubProgress(0); 
	}
	
	@Override
	public Bundle getParams() {
        Bundle params = super.getParams();
        // The current progress step is exposed under the key "progressstate", together with the
        // counters and the result code.
        params.putInt("progressstate", getProgressStep());
        params.putInt("countOfAdd", countOfAdd);
        params.putInt("countOfUpdate", countOfUpdate);
        params.putInt("result", result);
        return params;
    }
	
	@Override
	protected void startTask() throws BusinessException,IOException {
		// stop runs in finally, so the smoother is shut down even when the subclass throws.
		// waitingForFinish is reached only after a normal return.
		smoothProgress.start();
		try{
			startTaskWithSmoothProgress();
			smoothProgress.waitingForFinish();
		}finally{
			smoothProgress.stop();
		}
	}
	
	protected abstract void startTaskWithSmoothProgress() throws BusinessException,IOException;
	
	@Override
	protected void notifyProgress(final float progress) {
		// Fractional percentages are truncated, so 63.5 is reported as 63.
		smoothProgress.setRealProgress((int) progress);
	}
	
}
