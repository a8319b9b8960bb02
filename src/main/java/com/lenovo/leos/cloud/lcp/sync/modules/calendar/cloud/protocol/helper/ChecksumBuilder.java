package com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.helper;

import com.lenovo.leos.cloud.lcp.common.StepProgressListener;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol.EventChecksumRequest;

import org.json.JSONException;

/**
 * Adds the checksums of local events to a checksum request (a new one when none is given).
 */
public interface ChecksumBuilder {

	EventChecksumRequest buildChecksumRequest(StepProgressListener listener) throws JSONException;

	EventChecksumRequest buildChecksumRequest(StepProgressListener listener, EventChecksumRequest checksum) throws JSONException;
}
