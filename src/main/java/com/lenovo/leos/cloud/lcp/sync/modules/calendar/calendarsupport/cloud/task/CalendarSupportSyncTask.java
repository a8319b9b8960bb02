/*
 * Runs one calendar-support sync round in three steps: a checksum exchange with the server, a
 * modify exchange, then local handling of the server's reply. startCalendarSupportTask calls these
 * in that order because the modify request is built from checksumResponse and handleResult reads
 * syncResponse, which doSyncModify leaves non-null whenever it returns normally. Failures set the
 * inherited result field to -2 or 699 before throwing. getParams then packs that code, the
 * progress step, traffic totals and the per-type operation counts from taskResult into a Bundle.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.cloud.task;

import android.os.Bundle;

import com.lenovo.leos.cloud.lcp.common.ProblemResolver;
import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.CalendarSupportTaskCache;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.CalendarSupportUtils;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.cloud.protocol.BaseSyncResponseHandler;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.cloud.protocol.ContentCheckSumRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.cloud.protocol.ContentCheckSumResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.cloud.protocol.ContentSyncCheckSumBuilder;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.cloud.protocol.ContentSyncRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.cloud.protocol.ContentSyncRequestBuilder;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.cloud.protocol.ContentSyncResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.cloud.protocol.ContentSyncResponseHandler;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.SyncMetadataDao;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.SyncMetadataDaoImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.vo.SyncMetadata;
import com.lenovo.leos.cloud.lcp.sync.modules.common.util.NetWorkUtil;

import java.io.IOException;

import org.json.JSONException;

public class CalendarSupportSyncTask extends AbsCalendarSupportSyncTask{
	private ContentCheckSumResponse checksumResponse;
	private ContentSyncResponse syncResponse;
	private ContentTaskResult taskResult;

	/**
	 * Stays null unless the resolver supplied a track type; getDefaultTrackType then falls back to
	 * a fixed name.
	 */
	private String supportTrackType;
	
	public CalendarSupportSyncTask(StepProgressListener stepProgressListener, ProblemResolver mainProblemResolver) {
		this.stepProgressListener = stepProgressListener;
		findLesyncTrackType(mainProblemResolver);				
	}

	/**
	 * Suffixes the resolver's answer, so a track type "X" becomes "X_SUPPORT"; a null resolver or
	 * a null answer leaves the field null, and a non-String answer fails the cast with
	 * ClassCastException.
	 */
	private void findLesyncTrackType(ProblemResolver mainProblemResolver) {
		if (mainProblemResolver !=null){
			Object lesyncTrackTypeObj = mainProblemResolver.resolve(PROBLEM_RESOVLER_TRACK_TYPE, null);
			if (lesyncTrackTypeObj != null){
				String lesyncTrackType = (String)lesyncTrackTypeObj;
				supportTrackType = lesyncTrackType +"_SUPPORT";
			}
		}		
	}

	@Override
	protected void startCalendarSupportTask() throws IOException, BusinessException{
		// Any exception from either step propagates, so handleResult runs only after both
		// exchanges succeed and taskResult stays null otherwise.
		try{
			doSyncChecksum();
			doSyncModify();	
		}catch (JSONException e){
			// A malformed JSON reply counts as the same -2 failure as a server rejection and is
			// rethrown as BusinessException.
			result = -2;
			throw new BusinessException(e);
		}
		handleResult();
	}

	private void doSyncChecksum() throws IOException, JSONException, BusinessException{
		setProgressStatus(ONGOING_CHECKSUM);
		
		//===========build request========//
		long requestStartTime = System.currentTimeMillis();
		//本地获取，核对后获得增量数据
		ContentSyncCheckSumBuilder builder = new ContentSyncCheckSumBuilder();
		ContentCheckSumRequest checksumRequest = builder.buildChecksumRequest(this);
		//==================================//
		long requestEndTime = System.currentTimeMillis();
		LogUtil.d("LcpCalendarTask","buildSupportChecksumRequest, cost:" + (requestEndTime - requestStartTime));	
		
		//===========send request==========//
		BizURIRoller uriRoller = CalendarSupportUtils.buildURIRoller("v3/synchecksum");
		// The body is the serialized checksum request; the reply text is kept for the error
		// messages below.
		String responseStr = postForText(uriRoller, checksumRequest.toBytes(), false);
		//================================//
		
		//===========parse response==========//
		checksumResponse = new ContentCheckSumResponse(responseStr);
		
		// A nonzero result code is a failure, and server reachability picks its kind: reachable
		// gives -2 with BusinessException, unreachable gives 699 with IOException, so callers can
		// tell a rejection from a network problem.
		if (checksumResponse == null || checksumResponse.getResult() != 0){
			if(NetWorkUtil.isServerReachable()){
			result = -2;
			throw new BusinessException("syncChecksum response:" + responseStr);
			}
			else{
				result = 699;
				throw new IOException("syncChecksum response:" + responseStr);				
			}
		}
		
		//======================================//	
		long responseEndTime = System.currentTimeMillis();
		LogUtil.d("LcpCalendarTask","responseSupportChecksum，cost：" + (responseEndTime - requestEndTime));	
	}
	
	private void doSyncModify() throws JSONException, IOException, BusinessException{
		setProgressStatus(ONGOING_DOACTION);
		
		//===========build request==========//
		long requestStartTime = System.currentTimeMillis();
		ContentSyncRequestBuilder requestBuilder = new ContentSyncRequestBuilder(this);
		// Depends on checksumResponse from doSyncChecksum, which is why that step must run first.
		ContentSyncRequest modifyRequest  = (ContentSyncRequest)requestBuilder.buildModifyRequest(checksumResponse, this);
		//==================================//
		long requestEndTime = System.currentTimeMillis();
		LogUtil.d("LcpCalendarTask","buildSyncModifyRequest, cost:" + (requestEndTime - requestStartTime));
			
		// An empty request skips the network call, but an empty ContentSyncResponse is still
		// stored so handleResult gets a non-null response.
		if (modifyRequest.isEmpty()){
			LogUtil.d("LcpCalendarTask","生日提醒两端一致，不需要同步数据");
			syncResponse = new ContentSyncResponse();
		}else{
			//===========send request==========//
			BizURIRoller uriRoller = CalendarSupportUtils.buildURIRoller("v3/syncmodify");
			String responseStr = postForText(uriRoller, modifyRequest.toBytes(), false);
			//================================//
			
			//===========parse response==========//
			syncResponse = new ContentSyncResponse(responseStr);
			// Same failure rule as the checksum step: -2 with BusinessException if the server is
			// reachable, 699 with IOException if not.
			if (syncResponse == null || syncResponse.getResult() != 0){
				if(NetWorkUtil.isServerReachable()){
				result = -2;
				throw new BusinessException("syncModify response:" + responseStr);
				}
				else{
					result = 699;
					throw new IOException("syncModify response:" + responseStr);
				}
			}
			// This runs only after the result check passes, so a failed round leaves the stored
			// metadata untouched; the shared static list is read here but not cleared.
			if(CalendarSupportTaskCache.UpdateEx3List.size() > 0){
				//备份成功后更新本地元数据的ex3字段
				SyncMetadataDao syncMetadataDao = new SyncMetadataDaoImpl();
				for(SyncMetadata syncData : CalendarSupportTaskCache.UpdateEx3List){
					syncMetadataDao.update(syncData);
				}
				LogUtil.d("LcpCalendarTask", "本地有变化数据在成功备份以后，数据库ex3字段已修改为当前crc");
			}
			
			// Hands the request's birthday photo upload list to the response so the handler sees
			// which photos went with this round.
			syncResponse.setUploadBirthPhotoList(modifyRequest.getUploadBirthPhotoList());
			//======================================//
			long responseEndTime = System.currentTimeMillis();
			LogUtil.d("LcpCalendarTask","responseSyncModify，cost：" + (responseEndTime - requestEndTime));
		}
	}
	
	private void handleResult(){
		setProgressStatus(ONGOING_HANDLERESULT);
		
		//===========handle response==========//
		long startTime = System.currentTimeMillis();
		BaseSyncResponseHandler responseHandler = new ContentSyncResponseHandler(this);
		// The returned counts are what getParams later publishes.
		taskResult = responseHandler.handleSyncResponse(syncResponse, this);
		//=======================================//
		LogUtil.d("LcpCalendarTask","handleResult，cost：" + (System.currentTimeMillis() - startTime));
	}
	
	@Override
	public Bundle getParams() {
		// The base bundle supplies the real_flow and gzip_flow totals; Bundle.getLong yields 0 for
		// a missing key.
		Bundle params = super.getParams();
		Bundle serviceParams = new Bundle();
		//任务全局信息
		serviceParams.putInt(ContentTaskResult.KEY_CS_TASK_RESULT, result);
		serviceParams.putInt(ContentTaskResult.KEY_CS_PROGRESS_STATE, getProgressStep());
		
		serviceParams.putLong(ContentTaskResult.KEY_CS_RESULT_REAL_FLOW, params.getLong("real_flow"));
		serviceParams.putLong(ContentTaskResult.KEY_CS_RESULT_GZIP_FLOW, params.getLong("gzip_flow"));
		// taskResult is null when a step threw, and then only the result code, progress step and
		// flow totals are returned.
		if (taskResult != null){
			serviceParams.putInt(ContentTaskResult.KEY_CS_REMINDER_ADD, taskResult.opLeReminderAdd);
			serviceParams.putInt(ContentTaskResult.KEY_CS_REMINDER_UPDATE, taskResult.opLeReminderUpdate);
			serviceParams.putInt(ContentTaskResult.KEY_CS_REMINDER_DELETE, taskResult.opLeReminderDelete);
			
			serviceParams.putInt(ContentTaskResult.KEY_CS_BIRTHDAY_ADD, taskResult.opBirthdayAdd);
			serviceParams.putInt(ContentTaskResult.KEY_CS_BIRTHDAY_UPDATE, taskResult.opBirthdayUpdate);
			serviceParams.putInt(ContentTaskResult.KEY_CS_BIRTHDAY_DELETE, taskResult.opBirthdayDelete);
			
			serviceParams.putInt(ContentTaskResult.KEY_CS_SCHEDULE_ADD, taskResult.opScheduleAdd);
			serviceParams.putInt(ContentTaskResult.KEY_CS_SCHEDULE_UPDATE, taskResult.opScheduleUpdate);
			serviceParams.putInt(ContentTaskResult.KEY_CS_SCHEDULE_DELETE, taskResult.opScheduleDelete);
		}
		return serviceParams;
	}

	@Override
	protected boolean isTrackEvent() {
		return bNeedToSync;
	}

	@Override
	protected String getDefaultTrackType() {
		// Uses the derived "_SUPPORT" name when one was resolved, otherwise a fixed default.
		return supportTrackType != null ?supportTrackType : "V1_CALENDAR_SYNC_SUPPORT_DEFAULT_FINISH" ;
	}

}
