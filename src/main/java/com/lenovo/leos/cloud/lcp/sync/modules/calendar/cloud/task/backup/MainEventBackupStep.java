/*
 * Backs up main calendar events to the cloud in three stages whose types chain together.
 * doCheckSum builds a checksum request from the task and posts it, and its EventChecksumResponse
 * is the input of doAction. doAction builds the backup request and posts it only when it holds
 * entries, and the resulting MainEventBackupResponse is the input of handleResult, which hands it
 * to a response handler to get the TaskResult. Each stage first reports a status code to
 * subListener, from 2001 through 2005 in order.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.task.backup;

import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.EventChecksumRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.EventChecksumResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.MainEventBackupRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.MainEventBackupResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.helper.ChecksumBuilder;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.helper.SyncRequestBuilder;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.helper.SyncResponseHandler;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.helper.impl.MainEventChecksumBuilder;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.helper.impl.MainEventSyncRequestBuilder;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.helper.impl.MainEventSyncResponseHandler;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.task.BaseStep;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.task.listener.SubTaskStepListener;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.utils.CalendarUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.common.Task;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.manager.vo.TaskResult;

import java.io.IOException;

/**
 * Handle the backup process of  MainEvent sub task 
 */
public class MainEventBackupStep extends BaseStep<EventChecksumResponse,MainEventBackupResponse,TaskResult>{

	private static final String TAG = "LcpCalendarTask";
	
	public MainEventBackupStep(Task task, String userName,
			SubTaskStepListener subTaskStepListener) {
		super(task, userName, subTaskStepListener);
	}

	@Override
	public EventChecksumResponse doCheckSum() throws BusinessException,
			IOException {
		// 2001 is reported before the builder runs and 2002 only after the request is built, so a
		// failure while building leaves the listener at 2001.
		subListener.setCurrentStauts(2001);
		//日程：生成校验码请求并执行校验操作
		ChecksumBuilder checksumBuilder = new MainEventChecksumBuilder(task);
		try{
			EventChecksumRequest checksumRequest = checksumBuilder.buildChecksumRequest(subListener);
			subListener.setCurrentStauts(2002);//正在进行日程的校验
			BizURIRoller uriRoller = CalendarUtil.buildURIRoller("v3/checksum.action");
			String result = this.postForText(uriRoller,checksumRequest.toBytes(),true);
			return new EventChecksumResponse(result);
		}catch(IOException e){
			throw e;
		}catch(Exception e){
			// Checked failures other than I/O, and runtime errors from the builder or response
			// parsing, reach callers only as a BusinessException wrapping the cause; IOExceptions
			// pass through unchanged.
			throw new BusinessException(e);
		}
	}

	@Override
	public MainEventBackupResponse doAction(EventChecksumResponse value)
			throws BusinessException, IOException {
		subListener.setCurrentStauts(2003);
		SyncRequestBuilder requestBuilder = new MainEventSyncRequestBuilder(context,task);
		//开始日程备份操作
		try{
			// The cast relies on the main-event builder returning a MainEventBackupRequest; any
			// other type throws ClassCastException, which the generic catch below wraps as
			// BusinessException.
			MainEventBackupRequest backupRequest = (MainEventBackupRequest)requestBuilder.buildBackupRequest(value, subListener);
			MainEventBackupResponse response = null;
			// With zero entries no request is sent, the status stays at 2003 and null is returned;
			// that null becomes the response handed to handleResult.
			if(backupRequest.getBackupReqSize()>0){
				subListener.setCurrentStauts(2004);//发送日程备份请求
				BizURIRoller uriRoller = CalendarUtil.buildURIRoller("v3/eventbackup.action");
				String result = this.postForText(uriRoller, backupRequest.toBytes(), true);
				// The raw server reply is logged in full before it is parsed.
				LogUtil.d(TAG, "日程备份返回结果:"+result);
				response = new MainEventBackupResponse(result);
			}else{
				LogUtil.d(TAG, "日程没有需要备份的数据");
			}
			return response;
		}catch(IOException e){
			Log.d(TAG, "日程备份请求IO异常",e);
			throw e;
		}catch(Exception e){
			Log.d(TAG, "日程备份请求异常",e);
			throw new BusinessException(e);
		}
	}

	@Override
	public TaskResult handleResult(MainEventBackupResponse response)
			throws BusinessException, IOException {
		// 2005 is reported even when doAction returned null, before the handler is built.
		subListener.setCurrentStauts(2005);
		//日程处理结果
		try{
			SyncResponseHandler respHandler = new MainEventSyncResponseHandler(context,task);
			return respHandler.handleBackupResponse(response, subListener);
		}catch(IOException e){
			Log.d(TAG, "日程处理备份结果IO异常",e);
			throw e;
		}catch(Exception e){
			Log.d(TAG, "日程处理备份结果异常",e);
			throw new BusinessException(e);
		}
	}

}
