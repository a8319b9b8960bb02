/*
 * Backs up the device's MMS messages to the cloud. The task counts local messages, and a count of
 * none ends it with result 110. Otherwise it runs the checksum compare, posts any differing
 * records to the "changelocked" command, and picks the locally added messages the server reported.
 * Each picked message is zipped to a temporary file and uploaded through SingleMmsUploader, with
 * countOfUpdate and countOfAdd recording the results. notifySubProgress maps each step to its
 * share of 0 to 100.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.mms.cloud.task.backup;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.httpclient.URIRoller;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.mms.cloud.protocol.ChecksumRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.mms.cloud.protocol.ChecksumResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.mms.cloud.task.MmsTask;
import com.lenovo.leos.cloud.lcp.sync.modules.mms.dao.vo.RequestMmsEntity;
import com.lenovo.leos.cloud.lcp.sync.modules.mms.util.MmsFileUtil;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MmsBackupTask extends MmsTask {

	private static final String TAG = "MmsBackupTask";

	public MmsBackupTask() {
		super(TaskID.BackupTaskID.MMS);
		// MmsFileUtil gets the application context here because the upload loop creates and
		// deletes its cache directory.
		MmsFileUtil.setApplicationContext(ContextUtil.getContext());
	}
	
	public MmsBackupTask(final List<RequestMmsEntity> selectedRequestMmsEntities) {
		this();
		this.selectedMmsEntities = selectedRequestMmsEntities;
	}

	public Integer doQueryLocalMmsNumber(final Context context) {
		return mmsDao.doQueryLocalMmsNumber(context);
	}

	@Override
	public void startTaskWithSmoothProgress() throws UserCancelException, IOException {
		start = System.currentTimeMillis();
		if (problemResolver != null) {
			getRequestEntityFromResover();
		}
		try {
			setProgressStep(1);
			notifySubProgress(1);
			Integer count = doQueryLocalMmsNumber(mContext);
			// Result 110 means there were no local messages. Like 0, it still ends with progress
			// at 100.
			if (count == null || count == 0) {
				result = 110;
			} else {
				ChecksumResponse compareResult = startCompareMms(BACK_FLAG);
				// result is 0 here only if the compare succeeded, since startCompareMms sets -2
				// otherwise.
				if (result == 0) {
					startBackupMms(compareResult);
				}
			}
			// Other results leave the progress bar where it stopped.
			if (result == 0 || result == 110) {
				setProgressStep(Integer.MAX_VALUE);
				notifySubProgress(1);
			}
		} finally {
			if(mmsUid2Id != null){
				mmsUid2Id.clear();
			}
			// cost is measured in finally, so it also covers runs that end with an exception.
			cost = System.currentTimeMillis() - start;
		}
	}

	private void startBackupMms(ChecksumResponse compareResult) throws UserCancelException, IOException {
		List<RequestMmsEntity> entitis = doMmsBackup(compareResult);
		// null means the server listed no client additions, so nothing is uploaded.
		if (entitis != null) {
			setProgressStep(STATUS_ONGOING_BACKUP_NET);
			notifySubProgress(1);

			int total = entitis.size();
			int current = 1;
			SingleMmsUploader backup = new SingleMmsUploader(getHttpMachine());
			for (RequestMmsEntity rme : entitis) {
				try {
					// The cache directory is emptied before zipping and again in finally, so each
					// temporary zip exists only for its own upload, even when validation or the
					// network throws.
					MmsFileUtil.deleteMmsCacheDir();
					String tmpFile = mmsDao.doZipSelectedEntityByPduId(mContext, rme.getPduId());
					if (TextUtils.isEmpty(tmpFile)) {
						continue;
					}
					rme.setTmpFilepath(tmpFile);
					if (backup.backup(rme)) {
						countOfAdd++;
						// Progress moves only on successful uploads. With total 4, the second
						// success gives 2/4 = 0.5, which becomes 60 + 3.5 and is shown as 63.
						notifySubProgress(current++ / (float) total);
					}
					checkCancelOperation();
				}finally{
					MmsFileUtil.deleteMmsCacheDir();
				}
			}
		}
	}

	private List<RequestMmsEntity> doMmsBackup(ChecksumResponse compareResult) throws IOException, UserCancelException {
		List<RequestMmsEntity> uploadEntis = null;
		// With neither client additions nor differences, result stays 0 and nothing is sent.
		if (compareResult.hasCAdd() || compareResult.hasDiff()) {
			mockEncrpyt();
			if (compareResult.hasDiff()) {
				backupDifferentMms(mContext, compareResult);
			}
			mockGzip();
			setProgressStep(STATUS_ONGOING_BACKUP_DB);
			notifySubProgress(1);
			if (compareResult.hasCAdd()) {
				uploadEntis = buildMmsBackupEnties(compareResult);
			}
		} else {
			result = 0;
		}
		return uploadEntis;
	}

	/**
	 * No encryption happens here; the step is reported and the thread sleeps 800 ms. An interrupt
	 * is logged and swallowed.
	 */
	private void mockEncrpyt() {
		try {
			setProgressStep(STATUS_ONGOING_ENCRPYT);
			notifySubProgress(1);
			Thread.sleep(800);
		} catch (InterruptedException e) {
			Log.e(TAG, " mockEncrpyt InterruptedException", e);
		}
	}
	
	private void mockGzip(){
		try {
			setProgressStep(STATUS_ONGOING_GZIP);
			notifySubProgress(1);
			Thread.sleep(800);
		} catch (InterruptedException e) {
			Log.e(TAG, " mockGzip InterruptedException", e);
		}
	}

	private List<RequestMmsEntity> buildMmsBackupEnties(ChecksumResponse compareResult) throws UserCancelException {
		List<RequestMmsEntity> uploadEntis = new ArrayList<RequestMmsEntity>();

		// selectedMmsEntities is the list the checksum request was built from.
		for (RequestMmsEntity rme : this.selectedMmsEntities) {
			if (needBackup(rme, compareResult)) {
				uploadEntis.add(rme);
			}
		}
		if (isCancelled()) {
			throw new UserCancelException();
		} else {
			notifySubProgress(1);
		}
		return uploadEntis;
	}
	

	
	/**
	 * The local result shadows the task's field, so a failed diff post leaves the task result
	 * unchanged and only skips countOfUpdate. A server result of 0 with 3 diff entries sets
	 * countOfUpdate to 3.
	 */
	private void backupDifferentMms(Context context, ChecksumResponse compareResult) throws IOException {
		String deviceId = LsfWrapper.getDeviceId();
		String pid  = "-1";
		ChecksumRequest requestBody = new ChecksumRequest(deviceId, pid);
		String respStr = doDiffMms(requestBody, compareResult);
		try {
			JSONObject json = new JSONObject(respStr);
			int result = json.optInt("result");
			if (result == 0) {
				countOfUpdate = compareResult.getDiff().length();
			}
		} catch (JSONException e) {
			throw new IllegalStateException("Unexcepted JSONException occured",e);
		}

	}

	/**
	 * This is a linear scan of the server's additions for each entity. A null address on either
	 * side never matches, even when date and type agree.
	 */
	private boolean needBackup(RequestMmsEntity rme, ChecksumResponse compareResult) {
		JSONArray clientAdd = compareResult.getClientAdd();
		for (int i = 0; i < clientAdd.length(); i++) {
			try {
				JSONObject obj = clientAdd.getJSONObject(i);
				if (equalsString(rme.getAddress(), obj.getString("address"))
						&& rme.getDate() == obj.getLong("date")
						&& rme.getType() == obj.getInt("type")) {
					return true;
				}
			} catch (JSONException e) {
				throw new IllegalStateException("Unexcepted JSONException occured", e);
			}
		}
		return false;
	}

	private boolean equalsString(String e1, String e2) {
		if (e1 == null || e2 == null) {
			return false;
		}
		return e1.equals(e2);
	}

	public String doDiffMms(ChecksumRequest requestBody, ChecksumResponse compareResult) throws IOException {
		URIRoller uriRoller = getURIRoller("changelocked");
		JSONArray diffResult = compareResult.getDiff();
		try {
			requestBody.putData(diffResult);
		} catch (JSONException e) {
			throw new IllegalStateException("Unexcepted JSONException occured", e);
		}
		return postForText(uriRoller, requestBody.toBytes(), true);
	}
	
	/**
	 * The steps cover these ranges: DIFF_DB 0 to 20, DIFF_NET 20 to 27, encrypt 28, gzip 29,
	 * BACKUP_DB 30 to 60, BACKUP_NET 60 to 67, and done 100. For example, DIFF_DB at 0.5 reports
	 * 10.
	 */
	protected void notifySubProgress(float stepProgress) {
		switch (getProgressStep()) {
		case 1:
			notifyProgress(0);
			break;
		case STATUS_ONGOING_DIFF_DB:
			notifyProgress((int) (20 * stepProgress));
			break;
		case STATUS_ONGOING_DIFF_NET:
			notifyProgress(20 + 7 * stepProgress);
			break;
		case STATUS_ONGOING_ENCRPYT:
			notifyProgress(28);
			break;
		case STATUS_ONGOING_GZIP:
			notifyProgress(29);
			break;
		case STATUS_ONGOING_BACKUP_DB:
			notifyProgress(30 + 30 * stepProgress);
			break;
		case STATUS_ONGOING_BACKUP_NET:
			notifyProgress(60 + 7 * stepProgress);
			break;
		case Integer.MAX_VALUE:
			notifyProgress(100);
			break;
		default:
			Log.e(TAG, "MmsBackupTask notifyStepProgress, this log shoud not be printed, there must be some unexcepted ERROR.");
			break;
		}
	}
}
