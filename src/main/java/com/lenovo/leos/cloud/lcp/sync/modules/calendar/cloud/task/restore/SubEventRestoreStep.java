/*
 * Restores calendar sub-event data, the counterpart of the main-event step, through the same three
 * BaseStep phases. doCheckSum builds a sub-event checksum request and posts it to the checksum
 * endpoint that main events also use, so only the builder decides which data is compared. doAction
 * consumes that checksum reply, builds a restore request and posts it to the sub-event revert
 * endpoint. handleResult hands the result to SubEventSyncResponseHandler for the TaskResult.
 * Status codes go to the shared subListener at the start of each phase. IOException is rethrown as
 * is, and any other exception becomes a BusinessException.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.task.restore;

import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.CommonRestoreRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.EventChecksumRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.EventChecksumResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.SubEventRestoreResponse;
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
 * 日程恢复阶段（子事件数据）
 */
public class SubEventRestoreStep extends
        BaseStep<EventChecksumResponse, SubEventRestoreResponse, TaskResult> {

    private static final String TAG = "LcpCalendarTask";

    public SubEventRestoreStep(Task task, String userId, SubTaskStepListener subListener) {
        super(task, userId, subListener);
    }

    @Override
    public EventChecksumResponse doCheckSum() throws BusinessException, IOException {

        // The code is set before the SubEventChecksumBuilder is created, so a failure while
        // building still leaves this phase visible to the listener.
        subListener.setCurrentStauts(2001);

        ChecksumBuilder builder = new SubEventChecksumBuilder(task);

        try {
            // The listener is passed into the builder, which lets it report progress while it
            // gathers local sub-event data.
            EventChecksumRequest checksumRequest = builder
                    .buildChecksumRequest(subListener);

            subListener.setCurrentStauts(2002);

            //接口v3/checksum.action主子事件通用
            BizURIRoller uriRoller = CalendarUtil.buildURIRoller("v3/checksum.action");

            // The serialized request is posted, and the returned text is parsed by the
            // EventChecksumResponse constructor. A parse failure there is wrapped by the generic
            // catch below.
            String respData = postForText(uriRoller, checksumRequest.toBytes(), true);

            return new EventChecksumResponse(respData);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new BusinessException(e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public SubEventRestoreResponse doAction(EventChecksumResponse response) throws BusinessException, IOException {
        subListener.setCurrentStauts(2006);

        // Uses the context and task inherited from BaseStep. The request built from the checksum
        // reply lists only the cloud sub-events to fetch.
        SyncRequestBuilder reqBuilder = new SubEventSyncRequestBuilder(context, task);

        try {
            // If the builder returns another request type, the cast throws ClassCastException,
            // which the generic catch turns into a BusinessException.
            CommonRestoreRequest restoreReq = (CommonRestoreRequest) reqBuilder
                    .buildRestoreRequest(response, subListener);

            // Remains null when nothing is listed for restore. Then no revert call is made and
            // null is returned.
            SubEventRestoreResponse result = null;
            if (restoreReq.getRestoreReqSize() > 0) {//请求中有需要恢复的云端数据存在
                subListener.setCurrentStauts(2007);
                // 接口v1/partrevert.action用于子事件恢复
                BizURIRoller uriRoller = CalendarUtil.buildURIRoller("v1/partrevert.action");
                // The response text is parsed by the SubEventRestoreResponse constructor. Network
                // errors leave this method as IOException after being logged.
                String respData = postForText(uriRoller, restoreReq.toBytes(), true);

                LogUtil.d(TAG, "子事件恢复数据已下载");

                result = new SubEventRestoreResponse(respData);
            } else {
                LogUtil.d(TAG, "子事件没有需要恢复的数据");
            }
            return result;
        } catch (IOException e) {
            Log.d(TAG, "子事件恢复请求IO异常", e);
            throw e;
        } catch (Exception e) {
            Log.d(TAG, "子事件恢复请求异常", e);
            throw new BusinessException(e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public TaskResult handleResult(SubEventRestoreResponse response) throws BusinessException, IOException {

        subListener.setCurrentStauts(2008);

        try {
            // A fresh handler is built per call from context and task. It converts the downloaded
            // response into the TaskResult and reports through subListener.
            SyncResponseHandler respHandler =
                    new SubEventSyncResponseHandler(context, task);
            return respHandler.handleRestoreResponse(response, subListener);
        } catch (IOException e) {
            Log.d(TAG, "子事件处理恢复数据IO异常", e);
            throw e;
        } catch (Exception e) {
            Log.d(TAG, "子事件处理恢复数据异常", e);
            throw new BusinessException(e);
        }
    }

}
