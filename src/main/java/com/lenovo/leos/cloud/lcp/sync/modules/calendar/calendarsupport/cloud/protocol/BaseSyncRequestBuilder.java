package com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.cloud.protocol;

import com.lenovo.leos.cloud.lcp.common.StepProgressListener;

/**
 * Builds the modify request from the server's checksum answer.
 */
public interface BaseSyncRequestBuilder {

	BaseCalendarSupportProtocol buildModifyRequest(ContentCheckSumResponse response, StepProgressListener listener);
}
