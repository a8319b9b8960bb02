package com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.cloud.protocol;

import com.lenovo.leos.cloud.lcp.common.StepProgressListener;

import org.json.JSONException;

/**
 * Builds the checksum request of the local reminders and birthdays.
 */
public interface BaseSyncCheckSumBuilder {

	ContentCheckSumRequest buildChecksumRequest(StepProgressListener listener) throws JSONException;
}
