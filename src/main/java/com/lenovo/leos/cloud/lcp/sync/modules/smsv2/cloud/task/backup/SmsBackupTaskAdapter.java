/*
 * Shared base for SMS backup tasks: it turns step changes and fractional step progress into one
 * overall percentage, plays timed mock steps, and uploads queued messages in batches. Subclasses
 * add messages to an SmsBackupRequest and call batchUploadSms after each one. That method sends
 * only once 1000 are queued, and singleBackup, called directly at the end, sends the rest. Each
 * accepted send adds the server's add and update counts to countOfAdd and countOfUpdate, which
 * getParams exposes, and stores the server update time.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.task.backup;

import android.os.Bundle;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.httpclient.URIRoller;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.protocol.SmsBackupRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.protocol.SmsBackupResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.protocol.SmsRestoreRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.task.AbsSmsChecksumTask;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.util.SmsUtil;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;

import java.io.IOException;

public abstract class SmsBackupTaskAdapter extends AbsSmsChecksumTask {
	protected static final String TAG = "SmsTaskAdapter";
	/**
	 * batchUploadSms sends a request once its data array holds at least this many messages.
	 */
	public static final int MAX_UPLOAD_SMS_SIZE = 1000;
	
	/**
	 * Milliseconds that each mockProgressStep sleeps.
	 */
	private static final int MOCK_SLEEP_TIME = 800;
	
	public static final int SMS_TYPE_NO_OPERATE = 0;//未操作
	public static final int SMS_TYPE_NO_CHECKSUM = 1;//本地计算校验码
	public static final int SMS_TYPE_CHECKSUM = 2;//云端校验中

    /**
     * Step ids that notifyStepProgress maps to 44 to 99 and 95 to 99 of the overall bar.
     */
    public static final int ONGOING_BACKUP_NET = 105;//云端备份
    public static final int ONGOING_BACKUP_AFT = 106;//云端备份后续
	
	/**
	 * Offset added to every ranged step in notifyStepProgress; it starts at 0 here, so the ranges
	 * in that method are absolute.
	 */
	protected int virtualTaskProgressNumber;

    protected long cost;
    protected long start;

    protected int backupType;

	public SmsBackupTaskAdapter(TaskID taskId) {
		super(taskId);
		virtualTaskProgressNumber = 0;
	}

	/**
	 * Going to a lower step is only logged, not refused. The old step is closed at 1.0 before
	 * switching and the new one opens at 0.0, so the bar jumps to the end of the old range and
	 * then to the start of the new one.
	 */
	@Override
	protected void setProgressStep(int progressType) {
		Log.d("SmsTaskAdapter.java", "change progress status : "
				+ progressType);		
		if(progressType < curProgressStep){
			Log.w("SmsTaskAdapter.java", "The current progressStep( "+progressType+") should bigger than this.progerssStep( "+curProgressStep+")");		
		}
		notifyStepProgress(1.0f);			
		this.curProgressStep = progressType;	
		notifyStepProgress(0.0f);	
	}
	
	/**
	 * If the sleep is interrupted, the exception is logged and swallowed, and the cancel check
	 * after the sleep does not run for this step.
	 */
	protected void mockProgressStep(int progressType) throws UserCancelException{
		try {
			setProgressStep(progressType);			
			Thread.sleep(MOCK_SLEEP_TIME);		
			checkCancelOperation();
		} catch (InterruptedException e) {			
			Log.d("SmsTaskAdapter", e.getMessage());
		}
	}
	
	protected SmsBackupRequest getDefSmsBackupRequest() {
		String deviceId = LsfWrapper.getDeviceId();
		String pid = "-1";
		return new SmsBackupRequest(deviceId, pid);
	}
	protected SmsRestoreRequest getDefSmsRestoreRequest() {
		String deviceId = LsfWrapper.getDeviceId();
		String pid = "-1";
		return new SmsRestoreRequest(deviceId, pid);
	}
	

	/**
	 * Encrypt and gzip are shown as mock steps of 800 ms each, covering 42 to 44. The step is then
	 * left at ONGOING_BACKUP_NET with progress 44, so later upload progress fills 44 to 99.
	 */
	protected void mockProgress() throws UserCancelException {
		mockProgressStep(ONGOING_MOCK_ENCRPYT);
		checkCancelOperation();
		mockProgressStep(ONGOING_MOCK_GZIP);
		checkCancelOperation();
		setProgressStep(ONGOING_BACKUP_NET);
	}
	/**
	 * Each ranged step maps stepProgress in 0..1 to virtualTaskProgressNumber + start +
	 * (int)(width × stepProgress). For example, ONGOING_BACKUP_NET at 0.5 gives 44 + (int)27.5 =
	 * 71. Step 1 reports 0, STEP_ONGOING reports 1, Integer.MAX_VALUE reports 100, and any other
	 * step reports nothing.
	 */
	@Override
	protected void notifyStepProgress(float stepProgress) {		
		int virtualTotalTaskProgerssNumber = 100;//总的虚拟进度百分之百
		
		int localStartProgress = 1;//本地计算checksum进度起始值
		int localProgress = 40;//本地计算checksum进度,40%
		
		int smsOtherStartProgress = 41;//短信其它操作进度起始值
		int smsOtherProgress = 1;//短信其它操作,占1%
		
		int collectStartProgress = 42;//收集短信进度起始值
		int collectProgress = 1;//收集短信,占1%
		
		int uploadStartProgress = 43;//短信上传进度起始值
		int uploadProgress = 1;//短信上传,占1%
		
		int cloudStartProgress = 44;//云端备份起始值
		int cloudProgress = 55;//云端备份进度,占55%
		
		int afterBackupStartProgress = 95;//云端备份后续进度起始值
		int afterBackupProgress = 4;//云端备份后续,占4%
		
		int progress = 0;
		switch (curProgressStep) {
		case 1:
			progress = 0;							
        	notifyProgress(progress);
			break;
		case STEP_ONGOING:			
			progress = 1;			
			notifyProgress(progress);			
			break;
		case ONGOING_CHECKSUM_PRE:				
			progress = virtualTaskProgressNumber+localStartProgress+(int)(localProgress*stepProgress);	
			notifyProgress(progress);
			break;
		case ONGOING_CHECKSUM_NET:
			progress = virtualTaskProgressNumber+smsOtherStartProgress+(int)(smsOtherProgress*stepProgress);
			notifyProgress(progress);
			break;
		case ONGOING_MOCK_ENCRPYT:
			progress = virtualTaskProgressNumber+collectStartProgress+(int)(collectProgress*stepProgress);	
			notifyProgress(progress);			
			break;
		case ONGOING_MOCK_GZIP:
			progress = virtualTaskProgressNumber+uploadStartProgress+(int)(uploadProgress*stepProgress);
			notifyProgress(progress);
			break;
		case ONGOING_BACKUP_NET:
			progress = virtualTaskProgressNumber+cloudStartProgress+(int)(cloudProgress*stepProgress);
			notifyProgress(progress);
			break;
		case ONGOING_BACKUP_AFT:		
			progress = virtualTaskProgressNumber+afterBackupStartProgress+(int)(afterBackupProgress*stepProgress);
			notifyProgress(progress);
			break;
		case Integer.MAX_VALUE:
			progress = virtualTotalTaskProgerssNumber;
			notifyProgress(progress);
			break;
		default:
			break;
		}

	}

	@Override
	public Bundle getParams() {
		// Adds the running add and update counts so readers of the finished task's params can see
		// them.
		Bundle bundle = super.getParams();
		bundle.putInt("countOfAdd", countOfAdd);
		bundle.putInt("countOfUpdate", countOfUpdate);
		return bundle;
	}

	
	/**
	 * An empty request returns true without any network call. A non-zero server result fails the
	 * task with -2 and returns false. The finally block clears queued data on success, failure or
	 * exception, so a rejected batch is never resent with the next one.
	 */
	protected boolean singleBackup(SmsBackupRequest requestBody) throws IOException {
		try {
			if(requestBody.getDataArray().length() == 0){
				Log.d(TAG, "requestBody里面没有data数据，直接返回true");
				return true;
			}
            long backupStart = System.currentTimeMillis();
			SmsBackupResponse backupResponse = doSmsBackup(requestBody);
			Log.d(TAG, "想要上传："+requestBody.getDataArray().length()+"个,实际备份了："+backupResponse.getAddNum()+"个，"+requestBody);
            LogUtil.devDebug(TAG,"singleBackup cost:" + (System.currentTimeMillis() - backupStart));

			int result = backupResponse.getResult();
			if(result == 0){
				this.countOfAdd += backupResponse.getAddNum();
				this.countOfUpdate += backupResponse.getUpdateNum();
				
				// Overwritten on every accepted batch, so the value from the last accepted batch
				// is what stays.
				SettingTools.saveLong("SMS_BACKUP_SERVER_TIME", backupResponse.getUpdateTime());
				// States are saved only when the server accounts for every message sent: a batch
				// of 1000 with 998 added and 1 updated saves nothing for that batch.
				if(backupResponse.getAddNum() + backupResponse.getUpdateNum() == requestBody.getRequestSmsList().size()){
					IncrementalBackupManage.getInstance().
						batchSaveSmsState(requestBody.getRequestSmsList());
				}			
			}else{ 
				this.result = -2;
				return false;
			}
		} finally{
			// removeDate runs even when doSmsBackup throws, so an IOException still leaves the
			// request empty.
			requestBody.removeDate();
		}
		return true;
	}
	
	/**
	 * Posts the serialized request to the backup path resolved through SmsUtil's URI roller and
	 * parses the text reply; a network failure surfaces as IOException.
	 */
	private SmsBackupResponse doSmsBackup(SmsBackupRequest requestBody) throws IOException {
		String bckupUrl = "pcs/v3/backup?ys=true";
		URIRoller roller = SmsUtil.getSmsURIRoller(bckupUrl);
		String respStr = postForText(roller,requestBody.toBytes(), true);
		return new SmsBackupResponse(respStr);
	}

	/**
	 * Below the limit it returns true without sending, so messages pile up: after the 999th add it
	 * returns true, and the 1000th triggers singleBackup and returns its result.
	 */
	protected boolean batchUploadSms(SmsBackupRequest requestBody)
			throws IOException {
		if(requestBody.getDataArray().length() >= MAX_UPLOAD_SMS_SIZE){
			return singleBackup(requestBody);
		}
		return true;
	}
	@Override
	protected String getDefaultTrackType() {
		return "V1_SMS_BACKUP_DEFAULT_FINISH";
	}
}
