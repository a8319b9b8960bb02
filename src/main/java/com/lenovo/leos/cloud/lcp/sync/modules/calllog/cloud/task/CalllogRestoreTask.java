/*
 * Restores call logs from the server after the superclass's checksum step. When the checksum reply
 * has s_add or diff entries, those arrays are copied into a revert request and posted. The records
 * in the server's reply are then written locally: a record whose uid is absent from the inherited
 * uid2id map is inserted, and one already mapped is updated. Add and update counts are exposed
 * through getParams.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calllog.cloud.task;

import android.os.Bundle;
import android.provider.CallLog.Calls;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.LenovoId;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.util.LDSUtil;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;
import com.lenovo.leos.cloud.lcp.sync.modules.calllog.cloud.protocol.CalllogChecksumResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.calllog.cloud.protocol.CalllogRestoreRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.calllog.dao.po.Calllog;
import com.lenovo.leos.cloud.lcp.sync.modules.calllog.protocol.CalllogRestoreResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class CalllogRestoreTask extends CalllogTask {

	public CalllogRestoreTask() {
		super(TaskID.RestoreTaskID.CALLLOG);
	}

	@Override
	protected void onStartCalllogTask(CalllogChecksumResponse checksumResponse)
			throws UserCancelException, IOException {
		CalllogRestoreResponse restoreResponse = doRestoreRequest(checksumResponse);
		// null means no request was sent; result is already 0, and cost is not updated on this
		// path.
		if (restoreResponse == null) {
			return;
		}

		if (restoreResponse.getResult() != 0) {
			this.result = -2;
		}

		// Saving needs both the task's own result and the reply's result to be 0.
		if (this.result == 0 && restoreResponse.getResult() == 0) {
			setProgressStep(56);
			save(restoreResponse);
		}

		cost = System.currentTimeMillis() - start;
	}

	/**
	 * 保存恢复的通话记录：本地不存在的新增，已存在的更新
	 * 
	 * @param restoreResponse
	 */
	private void save(CalllogRestoreResponse restoreResponse)
			throws UserCancelException {
		List<Calllog> calllogAllLocal = restoreResponse.getAllCalllog();
		int cur = 0;
		// Progress is (cur+1)/total, so the third saved record of ten reports 0.3.
		int totalCount = calllogAllLocal.size();
		countOfAdd = 0;
		countOfUpdate = 0;
		for (Calllog calllog : calllogAllLocal) {
			if (isCancelled()) {
				throw new UserCancelException();
			}
			try {
				// Types other than incoming, outgoing and missed are stored as incoming.
				if (calllog.type > Calls.MISSED_TYPE || calllog.type < Calls.INCOMING_TYPE) {
					calllog.type = Calls.INCOMING_TYPE;
				}
				notifyProgress(1.0f * (cur + 1) / totalCount);
				// uid2id maps a record uid to its local id: a hit means update, a miss means
				// insert.
				if (uid2id.get(calllog.uid()) == null) {
					String value = calllogDao.createCalllog(calllog);
					// An empty id from the DAO skips the record without counting or mapping it,
					// and cur does not advance.
					if (TextUtils.isEmpty(value)) {
						continue;
					}
					// Recording the new id turns a later record with the same uid in this reply
					// into an update instead of a second insert.
					uid2id.put(calllog.uid(), value);
					countOfAdd++;
				} else {
					// The mapped id is stored as a string and parsed back to an int; a non-numeric
					// value throws and is caught below.
					calllog.id = Integer.valueOf(uid2id.get(calllog.uid()));
					calllogDao.updateCalllog(calllog);
					countOfUpdate++;
				}
				cur++;
			} catch (Exception e) {
				// Failures are handled per record, and the loop goes on with the next one.
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public Bundle getParams() {
		Bundle params = super.getParams();
		params.putInt("countOfAdd", countOfAdd);
		params.putInt("countOfUpdate", countOfUpdate);
		return params;
	}

	private CalllogRestoreRequest buildRestoreRequest(
			CalllogChecksumResponse checksumResponse) throws UserCancelException {
		String deviceId = LsfWrapper.getDeviceId();
		CalllogRestoreRequest request = new CalllogRestoreRequest(deviceId);

		notifyProgress(0.5f);
		buildCalllogRestoreRequest(request, checksumResponse);
		notifyProgress(1f);

		return request;
	}

	private CalllogRestoreResponse doRestoreRequest(
			CalllogChecksumResponse checksumResponse) throws UserCancelException,
			IOException {
		CalllogRestoreResponse restoreResponse = null;

		// Returns null with result 0 when both s_add and diff are empty; c_add plays no part in
		// restore.
		if (!checksumResponse.hasSAdd() && !checksumResponse.hasDiff()) {
			this.result = 0;
			return restoreResponse;
		} else {
			mockEncrpyt();
			notifyProgress(1f);
			String addres = "callhistory/api/v2/revert?ys=true";
			LenovoId lenovoId = LcpConfigHub.init().getLenovoId();
			BizURIRoller roller = new BizURIRoller(LDSUtil.getCalllogServer(),
					addres, lenovoId,"sms.cloud.example");

			mockGzip();
			notifyProgress(1f);

			CalllogRestoreRequest request = buildRestoreRequest(checksumResponse);
			// Even when the lists are non-empty the built request may carry no data, and then
			// nothing is posted.
			if (!request.hasRestoreData()) {
				this.result = 0;
				return restoreResponse;
			} else {
				setProgressStep(55);
				String responseText = postForText(roller, request.toBytes(), true);
				restoreResponse = new CalllogRestoreResponse(responseText);
			}
		}
		return restoreResponse;
	}

	/**
	 * Pause in milliseconds used by the encrypt and gzip steps below.
	 */
	private static final long MOCK_SLEEP_800 = 800;

	private void mockEncrpyt() {
		setProgressStep(STATUS_CALLLOG_TASK_ENCRPYT);
		try {
			Thread.sleep(MOCK_SLEEP_800);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void mockGzip() {
		setProgressStep(STATUS_CALLLOG_TASK_GZIP);
		try {
			Thread.sleep(MOCK_SLEEP_800);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void buildCalllogRestoreRequest(CalllogRestoreRequest request,
			CalllogChecksumResponse checksumResponse) throws UserCancelException {
		if (isCancelled()) {
			throw new UserCancelException();
		}

		try {
			// s_add is added before diff; a JSONException here is rethrown as
			// IllegalStateException.
			request.addRestoreBody(checksumResponse.getSAdd());
			request.addRestoreBody(checksumResponse.getDiff());
		} catch (JSONException e) {
			throw new IllegalStateException("Unexcepted JSONException occured",
					e);
		}
	}

	@Override
	protected String getDefaultTrackType() {
		return "V1_CALLLOG_RESTORE_DEFAULT_FINISH";
	}
}
