package com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.cloud.protocol;

import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.cloud.task.ContentTaskResult;

/**
 * Applies the server's modify answer to the local data.
 */
public interface BaseSyncResponseHandler {

	ContentTaskResult handleSyncResponse(BaseCalendarSupportProtocol response, StepProgressListener listener);
}
