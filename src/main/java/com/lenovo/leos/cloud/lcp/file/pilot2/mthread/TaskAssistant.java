package com.lenovo.leos.cloud.lcp.file.pilot2.mthread;

import com.lenovo.leos.cloud.lcp.common.httpclient.HttpRequestMachine;
import com.lenovo.leos.cloud.lcp.common.httpclient.URIRoller;

import java.io.IOException;

/**
 * Supplies what each segment request of a transfer needs: its address, its headers and the check
 * of its answer.
 */
public interface TaskAssistant {

	void verifyResponse(Object response) throws IOException;

	HttpRequestMachine.RequestIntercepter requestIntercepter(long offset, long segmentLength);

	URIRoller requestURIRoller();
}
