/*
 * Base class for SMS cloud tasks that compare local conversations with the server by checksum
 * before a backup or restore goes on. startTask creates timeRecorder and runs the subclass's
 * startTaskWithSmoothProgress between smoothProgress start and stop. startChecksumTask therefore
 * has to be called from inside that subclass method. It loads the shared checksumBuilder with the
 * conversations, the restore flag and cacheSmsKey2Locks, and then getChecksumResponse builds the
 * request. For a backup with nothing to send it answers locally; otherwise it posts the request to
 * the checksum endpoint. Progress goes to smoothProgress, and finishing stores the current time
 * under SMS_BACKUP_LAST_TIME.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.task;

import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.httpclient.URIRoller;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.lenovo.leos.cloud.lcp.common.util.TimeSpan;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.common.task.CloudTask;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.SmsConverChecksumBuilder;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.protocol.ChecksumRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.protocol.ChecksumResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.SmsDaoV2;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.SmsDaoV2Impl;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.po.SmsConversation;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.util.SmsChooseResult;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.util.SmsUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public abstract class AbsSmsChecksumTask extends CloudTask{
	protected static final String TAG = "AbsSmsChecksumTask";
	protected static final String Q_TIME_TAG = "time_span";
	protected static final String REC_CHECKSUM_START = "sms_checksum_start";
	protected static final String REC_CHECKSUM_END = "sms_checksum_end";
	/**
	 * Handed to checksumBuilder on every startChecksumTask call, so the builder works on this same
	 * map rather than a copy.
	 */
	protected Map<String, Integer> cacheSmsKey2Locks = new HashMap<String, Integer>() ;

	protected SmsDaoV2 dao = new SmsDaoV2Impl();
	/**
	 * Built once over the same dao and reused, so settings from one startChecksumTask call stay in
	 * the builder until the next call overwrites them.
	 */
	private SmsConverChecksumBuilder checksumBuilder = new SmsConverChecksumBuilder(dao);
	protected SmsChooseResult chooseResult;
	protected TimeSpan timeRecorder;
	
	public static final String PROBLEM_GET_SMS_CONVERSATION = "PROBLEM_GET_SMS_CONVERSATION";
	public static final String PROBLEM_GET_SMS_EXCLUDE_IDS = "PROBLEM_GET_SMS_EXCLUDE_IDS";
	public static final String PROBLEM_GET_SMS_CHOOSE_RESULT = "PROBLEM_GET_SMS_CHOOSE_RESULT";

	public static final int STEP_ONGOING = 100;
	public static final int ONGOING_CHECKSUM_PRE = 101;
	public static final int ONGOING_CHECKSUM_NET = 102;
	
	/**
	 * The restore step codes share the values 101 and 102 with the backup codes, so a backup that
	 * passes through getChecksumResponse also reports steps 101 and 102.
	 */
	public static final int ONGOING_CHECKSUM_RESTORE_PRE = 101;
	public static final int ONGOING_CHECKSUM_RESTORE_NET = 102;
	public static final int ONGOING_MOCK_ENCRPYT = 103;
	public static final int ONGOING_MOCK_GZIP = 104;
	
	public AbsSmsChecksumTask(TaskID taskId) {
		super(taskId);
	}
	/**
	 * Cancellation is checked both before and after the network call. A non-zero server result
	 * sets result to -2, but the response is still returned so the caller can read its exclude ids
	 * and data.
	 */
	protected ChecksumResponse startChecksumTask(
			List<SmsConversation> smsConversation,
			StepProgressListener checksumListener, boolean isRestore) throws UserCancelException, IOException {
		timeRecorder.record(REC_CHECKSUM_START);
		checksumBuilder.setSmsConversation(smsConversation);
		checksumBuilder.setRestore(isRestore);
		checksumBuilder.setCacheSmsKey2Locks(cacheSmsKey2Locks);
		checkCancelOperation();
		ChecksumResponse checksumResponse = getChecksumResponse(checksumListener);	
		if (checksumResponse.getResult() != 0) {
			result = -2;
		}
		// The start and end marks bracket both building and posting, so the logged span includes
		// the network time.
		timeRecorder.record(REC_CHECKSUM_END);
		LogUtil.d(Q_TIME_TAG, "check sum time cost:" + timeRecorder.span(REC_CHECKSUM_START, REC_CHECKSUM_END));
		checkCancelOperation();
		return checksumResponse;
	}
	private ChecksumResponse getChecksumResponse(
			StepProgressListener checksumListener) throws UserCancelException, IOException {
		setProgressStep(ONGOING_CHECKSUM_RESTORE_PRE);
		ChecksumRequest checksumRequest = checksumBuilder.buildChecksumRequest(checksumListener);	
		checkCancelOperation();
		setProgressStep(ONGOING_CHECKSUM_RESTORE_NET);
		try {
			// Only a backup with an empty data array skips the server; a restore is always posted.
			// If reading the array throws JSONException, the error is only logged and the request
			// is posted anyway.
			if(checksumRequest.getDataArray().length() == 0 &&!checksumBuilder.isRestore()){
				LogUtil.d("IncrementalBackupManage","No Incremental Data need to backup");
				// Both this local answer and the server path pass on the exclude ids that the
				// builder collected.
				return new ChecksumResponse("{\"result\":0}", checksumBuilder.getExcludeIds(), true);
			}
		} catch (JSONException e) {
			LogUtil.e("ChecksumRequest getDataArray Error:"+e);
		}
		String requestUrl = "pcs/v3/checksum?ys=true";
		URIRoller roller = SmsUtil.getSmsURIRoller(requestUrl);
		String respStr = postForText(roller, checksumRequest.toBytes(), true);
		return new ChecksumResponse(respStr,checksumBuilder.getExcludeIds());
	}
	/**
	 * With no problemResolver this returns null, which callers treat the same as an absent
	 * parameter.
	 */
	protected Object getParamList(String problemKey) {
		return problemResolver != null ? problemResolver.resolve(problemKey, null) : null;
	}
	@Override
	protected void notifyStart() {
		super.notifyStart();
		this.setProgressStep(STEP_ONGOING);
		notifyProgress(1);
	}

	@Override
	protected void startTask() throws BusinessException, IOException {
		// smoothProgress is stopped in finally, so its progress loop ends even when the subclass
		// throws; waitingForFinish is reached only on success.
		smoothProgress.start();
		try {
			// timeRecorder is assigned here and nowhere else in this class, so startChecksumTask
			// must run after this line.
			timeRecorder = TimeSpan.start();
			startTaskWithSmoothProgress();
			smoothProgress.waitingForFinish();
		} finally {
			smoothProgress.stop();
		}
	}
	protected abstract void startTaskWithSmoothProgress() throws BusinessException, IOException ;

	@Override
	protected void notifyProgress(float current) {
		// The float is truncated before it reaches smoothProgress, so 1 stays 1 and 0.7 becomes 0.
		smoothProgress.setRealProgress((int) current);
	}
	
	protected abstract void notifyStepProgress(float percent);
	
	
	/**
	 * Prefixes /, % and _ with "/" so the keyword matches them literally, and passes "/" as the
	 * second argument for the escape character. For example, 50%_off becomes %50/%/_off%. Returns
	 * null for an empty keyword. chooseResult must be set.
	 */
	protected String[] getWhereArgs() {
		String[] whereArgs = null;
		String keyword = chooseResult.getKeyword();
		if (!TextUtils.isEmpty(keyword)) {
			if (keyword.indexOf("/")>-1) {
				keyword = keyword.replaceAll("/", "//");
			}
			if (keyword.indexOf("%")>-1) {
				keyword = keyword.replaceAll("%", "/%");
			}
			if(keyword.indexOf("_")>-1){
				keyword = keyword.replaceAll("_", "/_");
			}
			whereArgs = new String[] { "%" + keyword + "%", "/" };
		}
		return whereArgs;
	}
	@Override
	protected boolean isTrackEvent(){
		return true;
	}

	@Override
	protected int getChangeNumber() {
		// Deletions are not counted; for example, 3 adds and 2 updates report 5.
		return countOfAdd+countOfUpdate ;
	}
	
	@Override
	protected void notifyFinish() {
		SettingTools.saveLong("SMS_BACKUP_LAST_TIME", System.currentTimeMillis());
		super.notifyFinish();
	}

}
