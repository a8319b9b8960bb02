package com.lenovo.leos.cloud.lcp.common.httpclient.exception;

import java.io.IOException;

/**
 * The server answered with a status other than 2xx.
 */
public class HttpStatusXXXException extends IOException {

	private static final long serialVersionUID = 1L;

	private final int statusCode;

	public HttpStatusXXXException(int statusCode) {
		super("HTTP status " + statusCode);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * The exception for a status, the 4xx ones as their own types.
	 */
	public static HttpStatusXXXException of(int statusCode) {
		switch (statusCode) {
		case 401:
			return new HttpStatus401Exception();
		case 403:
			return new HttpStatus403Exception();
		case 404:
			return new HttpStatus404Exception();
		default:
			return statusCode >= 400 && statusCode < 500 ? new HttpStatus40XException(statusCode)
					: new HttpStatusXXXException(statusCode);
		}
	}
}
