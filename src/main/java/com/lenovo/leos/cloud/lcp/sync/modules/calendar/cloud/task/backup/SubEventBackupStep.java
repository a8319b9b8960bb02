/*
 * Backs up calendar sub-events in the same three chained stages as the main-event step, but with
 * sub-event builders and handler and a separate backup action path. The EventChecksumResponse from
 * doCheckSum is the input of doAction, and its SubEventBackupResponse, null when nothing needed
 * backing up, is the input of handleResult. Status codes 2001 to 2005 are reported to subListener
 * as the stages advance. IOExceptions propagate unchanged; any other exception is wrapped in a
 * BusinessException.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.task.backup;

import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.EventChecksumRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.EventChecksumResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.SubEventBackupRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.SubEventBackupResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.helper.ChecksumBuilder;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.helper.SyncRequestBuilder;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.helper.SyncResponseHandler;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.helper.impl.SubEventChecksumBuilder;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.helper.impl.SubEventSyncRequestBuilder;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.helper.impl.SubEventSyncResponseHandler;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.task.BaseStep;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.task.listener.SubTaskStepListener;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.utils.CalendarUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.common.Task;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.manager.vo.TaskResult;

import java.io.IOException;

/**
 * Handle Backup Step of SubEvent
 */
public class SubEventBackupStep extends BaseStep<EventChecksumResponse, SubEventBackupResponse, TaskResult> {

	private static final String TAG = "LcpCalendarTask";
	
	public SubEventBackupStep(Task task, String userName,
			SubTaskStepListener subTaskStepListener) {
		super(task, userName, subTaskStepListener);
	}

	@Override
	public EventChecksumResponse doCheckSum() throws BusinessException,
			IOException {
		// Reported before the checksum builder is created, so a listener sees 2001 even if
		// building fails.
		subListener.setCurrentStauts(2001);
		//子事件生成校验码请求并执行校验操作
		ChecksumBuilder checksumBuilder = new SubEventChecksumBuilder(task);
		try{
			EventChecksumRequest checksumRequest = checksumBuilder.buildChecksumRequest(subListener);
			subListener.setCurrentStauts(2002);//校验子事件备份数据
			BizURIRoller uriRoller = CalendarUtil.buildURIRoller("v3/checksum.action");
			// The checksum goes to the same action path as main events; only the request contents
			// built from the task differ.
			String result = this.postForText(uriRoller,checksumRequest.toBytes(),true);
			return new EventChecksumResponse(result);
		}catch(IOException e){
			throw e;
		}catch(Exception e){
			throw new BusinessException(e);
		}
	}

	@Override
	public SubEventBackupResponse doAction(EventChecksumResponse value)
			throws BusinessException, IOException {
		//子事件数据备份处理
		subListener.setCurrentStauts(2003);
		SyncRequestBuilder requestBuilder = new SubEventSyncRequestBuilder(context,task);
		try{
			// The cast relies on the sub-event builder returning a SubEventBackupRequest;
			// otherwise the ClassCastException is wrapped as BusinessException.
			SubEventBackupRequest backupRequest = (SubEventBackupRequest)requestBuilder.buildBackupRequest(value, subListener);
			SubEventBackupResponse response = null;
			// A request with zero entries skips the post, leaves the status at 2003 and returns
			// null.
			if(backupRequest.getBackupReqSize() > 0){
				subListener.setCurrentStauts(2004);//子事件开始备份
				// Sub-event entries are posted to a partial-backup path rather than the event
				// backup path the main-event step uses.
				BizURIRoller uriRoller = CalendarUtil.buildURIRoller("v1/partbackup.action");
				String result = this.postForText(uriRoller, backupRequest.toBytes(), true);
				// Only a completion message is logged; the reply itself is parsed into the
				// response, not written to the log.
				LogUtil.d(TAG, "子事件备份完成");
				response = new SubEventBackupResponse(result);
			}else{
				LogUtil.d(TAG, "子事件没有需要备份的数据");
			}
			return response;
		}catch(IOException e){
			Log.d(TAG, "子事件备份请求IO异常",e);
			throw e;
		}catch(Exception e){
			Log.d(TAG, "子事件备份请求异常",e);
			throw new BusinessException(e);
		}
	}

	@Override
	public TaskResult handleResult(SubEventBackupResponse value)
			throws BusinessException, IOException {
		// 2005 is reported before the handler runs, whether or not doAction produced a response.
		subListener.setCurrentStauts(2005);
		//备份返回结果的处理
		try{
			SyncResponseHandler respHandler = new SubEventSyncResponseHandler(context,task);
			return respHandler.handleBackupResponse(value, subListener);
		}catch(IOException e){
			Log.d(TAG, "子事件处理备份结果IO异常",e);
			throw e;
		}catch(Exception e){
			Log.d(TAG, "子事件处理备份结果异常",e);
			throw new BusinessException(e);
		}
	}

}
