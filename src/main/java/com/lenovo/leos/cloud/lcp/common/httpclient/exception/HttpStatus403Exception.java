package com.lenovo.leos.cloud.lcp.common.httpclient.exception;

public class HttpStatus403Exception extends HttpStatus40XException {

	private static final long serialVersionUID = 1L;

	public HttpStatus403Exception() {
		super(403);
	}
}
