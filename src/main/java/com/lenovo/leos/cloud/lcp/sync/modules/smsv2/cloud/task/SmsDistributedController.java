/*
 * Picks one concrete SMS task for a backup or restore TaskID and runs it, forwarding its progress
 * listener, problem resolver, cancel and HTTP hooks to that task. The constructor sets a default
 * operation type from the kind of TaskID. startTask may replace that type with an Integer from the
 * resolver, then creates the matching sub task and starts it. The notify overrides are empty, and
 * notifyStart only records the thread id, so the controller reports nothing itself. cancel can
 * arrive before or after the sub task exists, so subTask and cancelRequested are volatile and
 * cancel checks both.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.task;

import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.common.task.CloudTask;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.task.backup.SelectedConversationBackupTask;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.task.backup.SelectedSmsBackupTask;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.task.restore.SelectedConversationRestoreTask;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.task.restore.SelectedSmsRestoreTask;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

public class SmsDistributedController extends CloudTask {
	public final static String PROBLEM_GET_SMS_OPERATE_TYPE = "PROBLEM_GET_SMS_OPERATE_TYPE";
	//批量备份
	public final static int OPERATE_TYPE_BACKUP_CONVERSATION = 1;
	//选择性备份
	public final static int OPERATE_TYPE_BACKUP_ITEMS = 2;
	//批量恢复
	public final static int OPERATE_TYPE_RESTORE_CONVERSATION = 3;
	//选择性恢复
	public final static int OPERATE_TYPE_RESTORE_ITEMS = 4;
	/**
	 * Holds one of the OPERATE_TYPE codes 1 to 4; other values leave findSmsTask returning null.
	 */
	private Integer smsType;
	private volatile CloudTask subTask;
	private volatile boolean cancelRequested;
	
	public SmsDistributedController(TaskID taskId) {
		super(taskId);
		// A BackupTaskID defaults to conversation backup (1); every other TaskID defaults to
		// conversation restore (3).
		if(taskId instanceof TaskID.BackupTaskID){
			smsType = OPERATE_TYPE_BACKUP_CONVERSATION;
		}else{
			smsType = OPERATE_TYPE_RESTORE_CONVERSATION;
		}
	}
	@Override
	protected void startTask() throws BusinessException, IOException {
		resolveSmsData();
		runSmsTask();
	}
	
	private void runSmsTask() {
		subTask = findSmsTask();
		// This is reached only when the resolver supplied an Integer outside 1 to 4, for example
		// 7.
		if (subTask == null) {
			throw new IllegalArgumentException("PROBLEM_GET_SMS_BACKUP_TYPE parameter is error.");
		}
		// The sub task gets the controller's own listener and resolver, so its progress and its
		// parameter lookups go through the same objects.
		subTask.setProgressListener(progressListener);
		subTask.setProblemResolver(problemResolver);
		if (cancelRequested) {
			// Started anyway, so it ends at its first cancel check and still reports its finish.
			subTask.cancel();
		}
		subTask.start();
	}
	private CloudTask findSmsTask() {
		CloudTask task=null;
		if( OPERATE_TYPE_BACKUP_CONVERSATION == smsType){
			task = new SelectedConversationBackupTask();
		}else if( OPERATE_TYPE_BACKUP_ITEMS == smsType){
			task = new SelectedSmsBackupTask();
		}else if( OPERATE_TYPE_RESTORE_CONVERSATION == smsType){
			task = new SelectedConversationRestoreTask();
		}else if( OPERATE_TYPE_RESTORE_ITEMS == smsType){
			task = new SelectedSmsRestoreTask();
		}
		return task;
	}
	private void resolveSmsData(){
		Object param = getParamList(PROBLEM_GET_SMS_OPERATE_TYPE);
		// A missing or non-Integer parameter keeps the constructor's default.
		if (param instanceof Integer) {
			smsType = (Integer)param;
		}
		// The constructor always sets 1 or 3 and instanceof rules out null, so only a resolver
		// value of 0 reaches this throw.
		if (smsType == null || smsType == 0) {
			throw new IllegalArgumentException("PROBLEM_GET_SMS_BACKUP_TYPE is empty.");
		}
		
	}
	protected Object getParamList(String problemKey) {
		return problemResolver != null ? problemResolver.resolve(problemKey, null) : null;
	}
	
	@Override
	public void cancel() {
		// The flag is set before subTask is read, so a sub task created after this point still
		// sees the cancel in runSmsTask.
		cancelRequested = true;
		super.cancel();
		// subTask stays null until runSmsTask, which forwards an earlier cancel to it.
		if (subTask != null) {
			subTask.cancel();
		}
	}
	@Override
	public void afterRequest(HttpRequestBase httpRequest,HttpResponse httpResponse) {
		super.afterRequest(httpRequest, httpResponse);
		if (subTask != null) {
			subTask.afterRequest(httpRequest, httpResponse);
		}
	}
	@Override
	public boolean beforeRequest(HttpRequestBase httpRequest,Exception retryReasonException) {
		// The sub task's return value is ignored, and only the controller's own beforeRequest
		// decides whether the request goes ahead.
		if (subTask != null) {
			subTask.beforeRequest(httpRequest, retryReasonException);
		}
		return super.beforeRequest(httpRequest, retryReasonException);
	}
	/**
	 * Left empty so the controller adds no start, progress or finish events of its own on top of
	 * the sub task's.
	 */
	@Override
	protected void notifyFinish() {
	}
	@Override
	protected void notifyStart() {
		currentThreadId = Thread.currentThread().getId();
	}
	@Override
	protected void notifyProgress(float current) {
	}
	@Override
	protected void notifySubProgress(int progress, int total) {
	}
}
