/*
 * Backs up local call logs to the server after a checksum step run by the superclass, which passes
 * the checksum reply to onStartCalllogTask. The reply's c_add and diff lists name months and phone
 * numbers. For each month, the task queries the DAO for that month's local records, keeps those
 * whose number is listed, and adds them to a backup request. The request is posted and the reply's
 * add count is kept for getParams. Progress steps run encrypt, gzip, DB, then NET, and the DB
 * phase splits progress evenly between c_add and diff.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calllog.cloud.task;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.LenovoId;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.util.LDSUtil;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;
import com.lenovo.leos.cloud.lcp.sync.modules.calllog.cloud.protocol.CalllogBackupResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.calllog.cloud.protocol.CalllogChecksumResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.calllog.dao.CalllogDao;
import com.lenovo.leos.cloud.lcp.sync.modules.calllog.dao.po.Calllog;
import com.lenovo.leos.cloud.lcp.sync.modules.calllog.protocol.CalllogBackupRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

public class CalllogBackupTask extends CalllogTask {

	/**
	 * Pause in milliseconds used by the encrypt and gzip steps.
	 */
	private static final long MOCK_SLEEP_800 = 800;

	private static final String TAG = "CalllogBackupTask";

	/**
	 * c_add months fill progress from 0 to 0.5, and diff months fill it from 0.5 to 1.
	 */
	private static final float HALF_PROGRESS = 0.5f;

	public CalllogBackupTask() {
		super(TaskID.BackupTaskID.CALLLOG);
	}

	@Override
	protected void startTask() throws UserCancelException, IOException {
		// An empty or zero count skips the server round and sets result to 110; cost is measured
		// in both cases.
		String countStr = calllogDao.getCalllogCount(null, null);
		if (TextUtils.isEmpty(countStr) || Integer.parseInt(countStr) == 0) {
			this.result = 110;
		} else {
			super.startTask();
		}
		cost = System.currentTimeMillis() - start;
	}

	@Override
	protected void onStartCalllogTask(CalllogChecksumResponse checksumResponse) throws UserCancelException, IOException {
		// null means there was nothing to upload and is reported as result 0; a non-zero server
		// result becomes -2.
		CalllogBackupResponse backupResponse = doCalllogBackup(checksumResponse);
		if (backupResponse == null) {
			this.result = 0;
		}else if(backupResponse.getResult() != 0){
			this.result = -2;
		}else{
			countOfAdd = backupResponse.getAddNum();
		}
	}
	
	@Override
	public Bundle getParams() {
		Bundle params = super.getParams();
		params.putInt("countOfAdd", countOfAdd);
		params.putInt("countOfUpdate", countOfUpdate);
		return params;
	}

	private CalllogBackupResponse doCalllogBackup(CalllogChecksumResponse checksumResponse)
			throws UserCancelException, IOException {
		CalllogBackupResponse backupResponse = null;
		// s_add plays no part in backup; only c_add and diff decide whether anything is sent.
		if (!checksumResponse.hasCAdd() && !checksumResponse.hasDiff()) {
			this.result = 0;
			return backupResponse;
		} else {
			mockEncrpyt();
			notifyProgress(1f);
			String address = "callhistory/api/v2/backup?ys=true";
			LenovoId lenovoId = LcpConfigHub.init().getLenovoId();
			BizURIRoller roller = new BizURIRoller(LDSUtil.getCalllogServer(), address, lenovoId,"sms.cloud.example");

			mockGzip();
			notifyProgress(1f);

			setProgressStep(STATUS_CALLLOG_TASK_DB);
			// The request is built between the DB and NET steps, so the progress it reports falls
			// under the DB step.
			final CalllogBackupRequest request = buildCalllogBackupRequest(checksumResponse);
			setProgressStep(STATUS_CALLLOG_TASK_NET);
			String backupResponseText = postForText(roller, request.toBytes(), true);
			backupResponse = new CalllogBackupResponse(backupResponseText);
		}
		return backupResponse;
	}

	private void mockEncrpyt() {
		setProgressStep(STATUS_CALLLOG_TASK_ENCRPYT);
		try {
			Thread.sleep(MOCK_SLEEP_800);
		} catch (InterruptedException e) {
			Log.w(TAG, e);
		}
	}

	private void mockGzip() {
		setProgressStep(STATUS_CALLLOG_TASK_GZIP);
		try {
			Thread.sleep(MOCK_SLEEP_800);
		} catch (InterruptedException e) {
			Log.w(TAG, e);
		}
	}

	private CalllogBackupRequest buildCalllogBackupRequest(CalllogChecksumResponse checksumResponse) throws UserCancelException {
		String deviceId = LsfWrapper.getDeviceId();
		CalllogBackupRequest request = new CalllogBackupRequest(deviceId);

		buildAddCalllog(request, checksumResponse);
		notifyProgress(HALF_PROGRESS);
		buildDiffCalllog(request, checksumResponse);
		notifyProgress(1f);
		return request;
	}

	private void buildAddCalllog(final CalllogBackupRequest request,final CalllogChecksumResponse checksumResponse) throws UserCancelException {
		// Cancellation is checked once before traversal; after that it is checked per record
		// inside the DAO visitor.
		if(isCancelled()){
			throw new UserCancelException();
		}
		
		checksumResponse.traverseContactCAdd(new CalllogChecksumResponse.Visitor() {
			@Override
			public void onVisit(float progress, String month, String... phone) {
				// Scales the visitor's fraction into the first half, so 0.5 becomes 0.25.
				notifyProgress(HALF_PROGRESS * progress);
				// binarySearch below needs the sorted order.
				Arrays.sort(phone);
				try {
					calllogDao.traverseCalllog(new CalllogDao.Visitor() {
						@Override
						public boolean onVisit(Calllog calllog, int curIndex, int totalCount) {
							// A null number becomes "" so binarySearch gets a non-null string; it
							// then matches only if the month lists an empty number.
							String number  = calllog.number==null?"":calllog.number;
							if(Arrays.binarySearch(phone, number) >= 0){
								request.addCalllog(calllog);
							}
							// Returns false to the DAO visitor once the task is cancelled.
							return !isCancelled();
						}
					}, "date>=? and date<?", computeStartAndEnd(month));
				} catch (Exception e) {
					// Any failure, including a month string that doesn't parse as yyyyMM, is
					// logged and skips only that month.
					Log.w(TAG, e);
				}
			}

			// Gives the month's [start, end) bounds as local epoch milliseconds for the date
			// query; Calendar.add rolls month 12 over to month 1 of the next year.
			private String[] computeStartAndEnd(String month)throws ParseException {
				String[] args = new String[2];
				SimpleDateFormat df = new SimpleDateFormat("yyyyMM");

				Calendar c = Calendar.getInstance();
				c.setTime(df.parse(month));
				args[0] = String.valueOf(c.getTimeInMillis());

				c.add(Calendar.MONTH, 1);
				args[1] = String.valueOf(c.getTimeInMillis());
				return args;
			}
		});
	}

	private void buildDiffCalllog(final CalllogBackupRequest request,final CalllogChecksumResponse checksumResponse) throws UserCancelException {
		if(isCancelled()){
			throw new UserCancelException();
		}
		checksumResponse.traverseContactDiff(new CalllogChecksumResponse.Visitor() {
			@Override
			public void onVisit(float progress, String month, String... phone) {
				// Same mapping shifted into the second half, so 0.5 becomes 0.75.
				notifyProgress(HALF_PROGRESS * progress + HALF_PROGRESS);
				Arrays.sort(phone);
				try {
					calllogDao.traverseCalllog(new CalllogDao.Visitor() {

						@Override
						public boolean onVisit(Calllog calllog, int curIndex, int totalCount) {
							String number  = calllog.number==null?"":calllog.number;
							if(Arrays.binarySearch(phone, number) >= 0){
								request.addCalllog(calllog);
							}
							return !isCancelled();
						}
					}, "date>=? and date<?", computeStartAndEnd(month));
				} catch (Exception e) {
					Log.w(TAG, e);
				}
			}

			private String[] computeStartAndEnd(String month)throws ParseException {
				String[] args = new String[2];
				SimpleDateFormat df = new SimpleDateFormat("yyyyMM");

				Calendar c = Calendar.getInstance();
				c.setTime(df.parse(month));
				args[0] = String.valueOf(c.getTimeInMillis());

				c.add(Calendar.MONTH, 1);
				args[1] = String.valueOf(c.getTimeInMillis());
				return args;
			}
		});
	}

	@Override
	protected String getDefaultTrackType() {
		return "V1_CALLLOG_BACKUP_DEFAULT_FINISH";
	}
}
