/*
 * Backs up a user-chosen set of SMS messages to the cloud. A run first shows timed mock progress
 * steps. It then takes the selection from the constructor or from the task parameters, calls
 * checkIncremental on the incremental-backup manager and then clears the manager. Next it queues
 * messages into one request, which SmsBackupTaskAdapter.batchUploadSms sends every 1000 messages.
 * With select-all on, every message matching the time/keyword filter is sent except those in the
 * selection's list; otherwise exactly the listed messages are sent.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.task.backup;

import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.protocol.SmsBackupRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.po.Sms;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.util.SmsChooseResult;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.util.SmsUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.util.SmsVisitor;

import java.io.IOException;
import java.util.List;

public class SelectedSmsBackupTask extends SmsBackupTaskAdapter {

	public SelectedSmsBackupTask(TaskID taskId) {
		super(taskId);
	}
	public SelectedSmsBackupTask(){
		super(TaskID.BackupTaskID.SMS);
	}
	/**
	 * A selection passed here is used as is; resolveChooseResultData only looks in the task
	 * parameters while this field is still null.
	 */
	public SelectedSmsBackupTask(SmsChooseResult chooser){
		this(TaskID.BackupTaskID.SMS);
		this.chooseResult = chooser;
	}

	
	/**
	 * The order matters: the selection must be resolved before backupOtherMode reads it, and
	 * mockProgress leaves the step at ONGOING_BACKUP_NET so upload progress lands in the
	 * cloud-backup range. cost ends up holding the wall-clock milliseconds of the whole run.
	 */
	@Override
	protected void startTaskWithSmoothProgress() throws BusinessException, IOException{
		start = System.currentTimeMillis();
        mockProgressStep(STEP_ONGOING);
		mockProgressStep(102);
		resolveChooseResultData();
        mockProgress();
        IncrementalBackupManage.getInstance().checkIncremental();
        checkCancelOperation();
        IncrementalBackupManage.clear();
        backupOtherMode();
        cost = System.currentTimeMillis() - start;
	}
	
	protected void resolveChooseResultData() throws UserCancelException {
		checkCancelOperation();
		if(chooseResult == null){
			Object param = getParamList("PROBLEM_GET_SMS_CHOOSE_RESULT");
			if(param instanceof SmsChooseResult){
				chooseResult = (SmsChooseResult)param;
			}
		}
		// Failing here with an unchecked exception stops the task before any request is built or
		// sent.
		if(chooseResult == null){
			throw new IllegalArgumentException("Cant find chooseResult, can't do backup task!");
		}
	}
	private void backupOtherMode() throws UserCancelException, IOException {
		checkCancelOperation();
		SmsBackupRequest requestBody = getDefSmsBackupRequest();
		checkCancelOperation();
		if(chooseResult.isSelectedAll()){
			doBackupSelectedAllSms(requestBody);
		}else{
			doBackupBySmsList(requestBody);
		}
		// Both branches send only full batches of 1000, so the final singleBackup flushes the
		// remaining 0 to 999 messages; an empty request returns without a network call.
		checkCancelOperation();
		//还有一部分需要补上
		singleBackup(requestBody);
	}

	private void doBackupSelectedAllSms(final SmsBackupRequest requestBody){
		//按时间、关键字查询，没指定则返回所有
		final String where = getSelectWhereByTimeOrKeyword();
		String[] whereArgs = getWhereArgs();
		//总数
		final int allTotal = dao.getSmsSize(where, null);
		SmsVisitor visitor = new SmsVisitor(){
			// When everything is selected, the selection's list holds the messages to leave out;
			// the contains check relies on Sms equality.
			List<Sms> excludedSms = chooseResult.getSmsList();
			@Override
			public boolean onVisit(Sms sms, int cur, int total, int offset) throws IOException {
				// The visitor's own total and cur are replaced, so progress is the absolute
				// position (cur plus offset) over the filtered total, e.g. position 250 of 1000
				// reports 0.25.
				total = allTotal;
				cur += offset;
				notifyStepProgress(cur*1.0f/total);
				if(sms != null){
					if(excludedSms == null || !excludedSms.contains(sms)){
						requestBody.addSms(sms);
					}
				}
				// Returns false once a full batch is rejected or the task is cancelled.
				return batchUploadSms(requestBody) && !SelectedSmsBackupTask.this.isCancelled();
			}
			
		};
		
		dao.traverseSms(visitor, where, whereArgs, null
				, -1, 0);
	}
	private String getSelectWhereByTimeOrKeyword(){
		Long startTime = chooseResult.getStartTime();
		Long endTime = chooseResult.getEndTime();
		String keyword = chooseResult.getKeyword();
		return SmsUtil.buildTimeAndKeywordWhere(startTime, endTime, keyword);
	}
	/**
	 * Messages are queued in list order. If a full batch fails, singleBackup has failed the task
	 * and the loop stops, and the caller still sends the remainder. Progress inside the loop peaks
	 * at (n-1)/n. A null or empty list queues nothing.
	 */
	private void doBackupBySmsList(SmsBackupRequest requestBody) throws UserCancelException, IOException {
        Log.e("doBackupBySmsList:start",System.currentTimeMillis()+"'");
		List<Sms> smsList = chooseResult.getSmsList();
		if(smsList != null){
			int allTotal = smsList.size();
			for (int i = 0; i < allTotal; i++) {
				// A cancel throws UserCancelException out of the loop before the next message is
				// queued.
				checkCancelOperation();
				notifyStepProgress(i*1.0f/allTotal);
				Sms sms = smsList.get(i);
				requestBody.addSms(sms);
				if(!batchUploadSms(requestBody)){
					return;
				}
			}
            Log.e("doBackupBySmsList:end",System.currentTimeMillis()+"'");
		}
		
	}
	
}
