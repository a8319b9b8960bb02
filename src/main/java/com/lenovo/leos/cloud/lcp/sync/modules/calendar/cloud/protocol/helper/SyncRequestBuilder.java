package com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.helper;

import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.BaseCalendarProtocol;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.EventChecksumResponse;

/**
 * Builds the backup (upload) or restore (download) request from the server's checksum answer.
 */
public interface SyncRequestBuilder {

	BaseCalendarProtocol buildBackupRequest(EventChecksumResponse checksumResp, StepProgressListener listener) throws Exception;

	BaseCalendarProtocol buildRestoreRequest(EventChecksumResponse checksumResp, StepProgressListener listener) throws Exception;
}
