/*
 * Restores the SMS of chosen conversations from the cloud into the local store. Conversations come
 * from the constructor, then the task parameters, then a server query; excluded ids come only from
 * the constructor or the parameters. On KitKat and later, without SMS write permission, the task
 * sets result 10 and stops. Otherwise a checksum run yields server-added and differing entries,
 * and each set is downloaded in pages of 1000 and saved with saveSms2Db, added entries first. If
 * any message was added, SmsRestoreProcessor post-processes the inserted addresses, even when the
 * restore threw.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.task.restore;

import android.os.Build;
import android.os.Bundle;

import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.exception.UserCancelException;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.common.TaskID;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.protocol.ChecksumResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.protocol.SmsRestoreRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.protocol.SmsRestoreResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.po.Sms;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.po.SmsConversation;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.manage.SmsRestoreManageImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.util.SmsRestoreProcessor;
import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.util.SmsUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectedConversationRestoreTask extends SmsRestoreTaskAdapter {
    /**
     * Keys for timeRecorder; each start/end pair gives a duration that is logged.
     */
    static final String REC_PROCESS_START = "process_start";
    static final String REC_PROCESS_END = "process_end";
    static final String REC_ADD_START = "restore_add_start";
    static final String REC_DIFF_START = "restore_diff_start";
    static final String REC_ADD_END = "restore_add_end";
    static final String REC_DIFF_END = "restore_diff_end";
	private List<SmsConversation> conversationList;
	/**
	 * Passed to every saveSms2Db call; it stays null when neither the constructor nor a parameter
	 * supplies it.
	 */
	private List<Integer> excludeIds;
	public SelectedConversationRestoreTask(TaskID taskId) {
		super(taskId);
	}
	public SelectedConversationRestoreTask(){
		super(TaskID.RestoreTaskID.SMS);
	}
	public SelectedConversationRestoreTask(List<SmsConversation> conversationList, List<Integer> excludeIds){
		this(TaskID.RestoreTaskID.SMS);
		this.conversationList = conversationList;
		this.excludeIds = excludeIds;
	}
	@Override
	protected void startTaskWithSmoothProgress() throws BusinessException, IOException{
		resolveSmsData();
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT && !SmsUtil.checkWriteSmsPermission()){
			this.result = 10;
		}else{
			try {
				StepProgressListener checksumListener = new StepProgressListener() {
					@Override
					public boolean onStepProgress(int cur, int total, Bundle param) {
						notifyStepProgress(cur*1.0f/total);
						return !SelectedConversationRestoreTask.this.isCancelled();
					}
				};
				ChecksumResponse smsChecksumResp = startChecksumTask(conversationList,
						checksumListener, true);
				bactchRestoreSmsByChecksum(smsChecksumResp);
			} finally {
				if(countOfAdd > 0){
					timeRecorder.record(REC_PROCESS_START);
					SmsRestoreProcessor.processAfterRestore(insertSmsAddressSet, new SmsRestoreProcessor.Callback() {
						
						@Override
						public void progress(int step, int total) {
							if(total > 0){
								// step*0.1f/(total*0.1f) equals step/total, e.g. 3 of 12 gives
								// 0.25; a total of 0 reports 1.0 instead of dividing by zero.
								notifyStepProgress(step * 0.1f / (total *0.1f)); 
							}else{
								notifyStepProgress(1.0f); 
							}
						}
						
						@Override
						public boolean isCancelled() {
							return SelectedConversationRestoreTask.this.isCancelled();
						}
					});
					timeRecorder.record(REC_PROCESS_END);
					LogUtil.d("time_span", "processAfterRestore time cost:"+timeRecorder.span(REC_PROCESS_START, REC_PROCESS_END));
				}
			}
		}
	}

	
	private void resolveSmsData() throws UserCancelException, IOException{
		checkCancelOperation();
		// Only the List type of the parameter is checked, not the type of its elements.
		if(conversationList == null){
			Object param = getParamList("PROBLEM_GET_SMS_CONVERSATION");
			if(param instanceof List<?>){
				conversationList = (List<SmsConversation>)param;
			}
		}
		checkCancelOperation();
		if(conversationList == null){
			SmsRestoreManageImpl  manage = new SmsRestoreManageImpl(getHttpMachine());
			conversationList = manage.queryConversation(-1, 0);
		}
		checkCancelOperation();
		if(excludeIds == null){
			Object param = getParamList("PROBLEM_GET_SMS_EXCLUDE_IDS");
			if(param instanceof List<?>){
				excludeIds = (List<Integer>)param;
			}
		}
	}
	
	private void bactchRestoreSmsByChecksum(ChecksumResponse smsChecksumResp) throws IOException, BusinessException {
		// With nothing to add or update, the task reports success without mock steps or downloads.
		if(!smsChecksumResp.hasSAdd() && !smsChecksumResp.hasDiff()){
			//服务器没有需要恢复的短信
			this.result = 0;
		}else{
			mockProgress();
			batchRestoreSms(smsChecksumResp);
		}
	}
	
	private void batchRestoreSms(ChecksumResponse smsChecksumResp) throws IOException, BusinessException {
		checkCancelOperation();
		// One request object is reused for both passes; batchRestoreSms2Db clears its data after
		// each save.
		SmsRestoreRequest requestBody = getDefSmsRestoreRequest();
		setProgressStep(ONGOING_RESOTRE_SADD_NET);
		checkCancelOperation();
		 timeRecorder.record(REC_ADD_START);
		JSONArray sAddJson = smsChecksumResp.getSAdd();
		batchRestoreSms2Db(requestBody, sAddJson);
		 timeRecorder.record(REC_ADD_END);
		LogUtil.d("time_span", "batchRestoreSms2Db for server add timecost:"+timeRecorder.span(REC_ADD_START, REC_ADD_END));
		// A non-zero result after the added-entries pass skips the diff pass.
		if(result != 0){
			return;
		}
		notifyProgress(0.5f);//做了一半
		setProgressStep(ONGOING_RESOTRE_DIFF_NET);
		checkCancelOperation();
		timeRecorder.record(REC_DIFF_START);
		JSONArray diffJson = smsChecksumResp.getDiff();
		batchRestoreSms2Db(requestBody, diffJson);
		timeRecorder.record(REC_DIFF_END);
		LogUtil.d("time_span", "batchRestoreSms2Db for diff timecost:"+timeRecorder.span(REC_DIFF_START, REC_DIFF_END));
		setProgressStep(ONGOING_RESOTRE_AFT);
		notifyProgress(1f);//全做完了
	}
	
	/**
	 * A null or empty array sends nothing. Pages are requested at offsets 0, 1000, 2000 and so on
	 * while the server reports more, and the body is added again before each page. All pages are
	 * gathered in memory and saved in one saveSms2Db call; e.g. 2500 messages take three requests
	 * and one save.
	 */
	private void batchRestoreSms2Db(SmsRestoreRequest requestBody,
			JSONArray jsonArray) throws IOException, BusinessException {
		if(jsonArray == null || jsonArray.length() == 0){
			return;
		}
		checkCancelOperation();
		try {
			requestBody.addRestoreBody(jsonArray);
		} catch (JSONException e) {
			// A JSON error becomes an unchecked IllegalArgumentException rather than a
			// BusinessException.
			throw new IllegalArgumentException(e);
		}
		int offset = 0;
		requestBody.addRequestOffset(1000, offset);
		SmsRestoreResponse response = downloadSms(requestBody);
		checkCancelOperation();
		if(response != null){
			List<Sms> smsAllCloud = response.getAllSms();
			
			// A null page ends the loop, and what was gathered so far is still saved.
			while(response != null && response.isContinue()){
				checkCancelOperation();
				offset += 1000;
				try {
					requestBody.addRestoreBody(jsonArray);
				} catch (JSONException e) {
					throw new IllegalArgumentException(e);
				}
				requestBody.addRequestOffset(1000, offset);
				response = downloadSms(requestBody);
				checkCancelOperation();
				if(response != null){
					smsAllCloud.addAll(response.getAllSms());
				}
			}
			saveSms2Db(smsAllCloud, excludeIds, 0, 0);
			// 释放请求中的数据，节省内存
			requestBody.removeDate();
		}
	}
	/**
	 * Sends one request per month entry, asking only for up to 1000 messages at offset 0, and
	 * saves each month's messages at once. Sub-progress reports the month index i of total, so the
	 * last month reports total-1.
	 */
	private void oneMonthRestoreSms2Db(SmsRestoreRequest requestBody,
			JSONArray jsonArray) throws IOException, BusinessException {
		if(jsonArray == null || jsonArray.length() == 0){
			return;
		}
		int total = jsonArray.length();
		for (int i = 0; i < total; i++) {
			checkCancelOperation();
			JSONObject oneMonth = jsonArray.optJSONObject(i);
			requestBody.addRestoreBodyByMonth(oneMonth);
			int offset = 0;
			requestBody.addRequestOffset(1000, offset);
			SmsRestoreResponse response = downloadSms(requestBody);
			checkCancelOperation();
			if(response != null){
				List<Sms> smsAllCloud = response.getAllSms();
				saveSms2Db(smsAllCloud, excludeIds, 0, 0);
				requestBody.removeDate();
				notifySubProgress(i, total);
			}
		}
	}
	

	/**
	 * Removes every entry with a count of 1 or less from the shared cacheSmsKey2Count map, so
	 * after this call only keys seen more than once remain, and logs those.
	 */
	private void showSmsCount() {
		Iterator<Map.Entry<String, Integer>> iterator = this.cacheSmsKey2Count
				.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Integer> entry = iterator.next();
			Integer count = entry.getValue();
			if(count <= 1){
				iterator.remove();
				continue;
			}
			String key = entry.getKey();
			LogUtil.i("SmsTaskAdapter", "SmsTaskAdapter,key:"+ key +",count:"+count);
		}
		LogUtil.i("SmsTaskAdapter", "SmsTaskAdapter,cacheSmsKey2Count:"+this.cacheSmsKey2Count.size()+","
				+this.cacheSmsKey2Count);
		
	}

	
	/**
	 * A non-zero server result becomes a BusinessException carrying the response text; a null
	 * response is passed back, and callers treat it as no data.
	 */
	private SmsRestoreResponse downloadSms(SmsRestoreRequest requestBody) throws IOException, BusinessException {
		SmsRestoreResponse restoreResponse = singleRestore(requestBody);
		if(restoreResponse != null){
			int result = restoreResponse.getResult();
			if(result != 0){
				throw new BusinessException("服务器返回："+restoreResponse.toString());
			}
		}
		return restoreResponse;
	}
}
