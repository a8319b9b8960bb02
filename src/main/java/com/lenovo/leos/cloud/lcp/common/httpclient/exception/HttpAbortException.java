package com.lenovo.leos.cloud.lcp.common.httpclient.exception;

import java.io.IOException;

/**
 * A request stopped because its thread's requests were turned off (task cancelled).
 */
public class HttpAbortException extends IOException {

	private static final long serialVersionUID = 1L;

	public HttpAbortException(String message) {
		super(message);
	}
}
