package com.lenovo.leos.cloud.lcp.common.httpclient.exception;

public class HttpStatus401Exception extends HttpStatus40XException {

	private static final long serialVersionUID = 1L;

	public HttpStatus401Exception() {
		super(401);
	}
}
