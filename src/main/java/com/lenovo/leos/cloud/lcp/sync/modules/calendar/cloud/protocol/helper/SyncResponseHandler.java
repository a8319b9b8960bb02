package com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.helper;

import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.BaseCalendarProtocol;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.manager.vo.TaskResult;

/**
 * Applies the server's backup or restore answer to the local calendar.
 */
public interface SyncResponseHandler {

	TaskResult handleBackupResponse(BaseCalendarProtocol response, StepProgressListener listener) throws Exception;

	TaskResult handleRestoreResponse(BaseCalendarProtocol response, StepProgressListener listener) throws Exception;
}
