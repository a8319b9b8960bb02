/*
 * Restores main calendar events from the cloud in three phases that fill in BaseStep's generic
 * contract. doCheckSum builds a checksum request for the task, posts it to the checksum endpoint
 * and wraps the reply. doAction needs that reply, so doCheckSum's result type is doAction's input;
 * it turns the reply into a restore request and downloads the matching server records.
 * handleResult passes the download to MainEventSyncResponseHandler, which produces the TaskResult.
 * Each phase first reports its own status code to the shared subListener. Each phase rethrows
 * IOException unchanged and wraps any other failure in BusinessException.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.task.restore;

import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.exception.BusinessException;
import com.lenovo.leos.cloud.lcp.common.httpclient.BizURIRoller;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.CommonRestoreRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.EventChecksumRequest;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.EventChecksumResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.MainEventRestoreResponse;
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
 * 日程恢复阶段（核心日程数据）
 */
public class MainEventRestoreStep extends
        BaseStep<EventChecksumResponse, MainEventRestoreResponse, TaskResult> {

    private static final String TAG = "LcpCalendarTask";

    public MainEventRestoreStep(Task task, String userId, SubTaskStepListener subListener) {
        super(task, userId, subListener);
    }

    @Override
    public EventChecksumResponse doCheckSum() throws BusinessException, IOException {
        // Status is reported before the builder runs, so the listener already shows this phase if
        // building the request fails.
        subListener.setCurrentStauts(2001);

        ChecksumBuilder builder = new MainEventChecksumBuilder(task);

        try {
            EventChecksumRequest checksumRequest = builder
                    .buildChecksumRequest(subListener);

            subListener.setCurrentStauts(2002);

            // 接口v3/checksum.action主子事件通用
            BizURIRoller uriRoller = CalendarUtil.buildURIRoller("v3/checksum.action");

            // The body is the checksum request serialized by toBytes. The raw reply text is parsed
            // only when the EventChecksumResponse constructor runs.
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
    public MainEventRestoreResponse doAction(EventChecksumResponse response) throws BusinessException, IOException {
        subListener.setCurrentStauts(2006);

        // The builder takes the context and task inherited from BaseStep. The checksum reply
        // decides which cloud records the restore request will ask for.
        SyncRequestBuilder reqBuilder = new MainEventSyncRequestBuilder(context, task);

        try {

            // The cast assumes this builder returns a CommonRestoreRequest. If it does not, the
            // ClassCastException is caught below and surfaces as a BusinessException.
            CommonRestoreRequest restoreReq = (CommonRestoreRequest) reqBuilder
                    .buildRestoreRequest(response, subListener);

            // Stays null when the request lists nothing to restore; in that case doAction returns
            // null without contacting the server.
            MainEventRestoreResponse result = null;
            if (restoreReq.getRestoreReqSize() > 0) {//请求中有需要恢复的云端数据存在
                subListener.setCurrentStauts(2007);
                // 接口v1/eventrevert.action用于主事件恢复
                BizURIRoller uriRoller = CalendarUtil.buildURIRoller("v1/eventrevert.action");
                String respData = postForText(uriRoller, restoreReq.toBytes(), true);

                LogUtil.d(TAG, "日程恢复数据已下载");

                result = new MainEventRestoreResponse(respData);
            } else {
                LogUtil.d(TAG, "日程没有需要恢复的数据");
            }
            return result;
        } catch (IOException e) {
            Log.d(TAG, "日程恢复接口IO异常", e);
            throw e;
        } catch (Exception e) {
            Log.d(TAG, "日程恢复接口异常", e);
            throw new BusinessException(e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public TaskResult handleResult(MainEventRestoreResponse response) throws BusinessException, IOException {

        subListener.setCurrentStauts(2008);

        try {
            // A new handler is created on every call. It turns the restore response into this
            // step's TaskResult, reporting progress through the same subListener.
            SyncResponseHandler respHandler =
                    new MainEventSyncResponseHandler(context, task);

            return respHandler.handleRestoreResponse(response, subListener);
        } catch (IOException e) {
            Log.d(TAG, "日程处理恢复数据时IO异常", e);
            throw e;
        } catch (Exception e) {
            Log.d(TAG, "日程处理恢复数据时异常", e);
            throw new BusinessException(e);
        }
    }

}
