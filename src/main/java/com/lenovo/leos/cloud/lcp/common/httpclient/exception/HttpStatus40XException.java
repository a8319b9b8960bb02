package com.lenovo.leos.cloud.lcp.common.httpclient.exception;

/**
 * A 4xx answer: the server was reached and refused the request.
 */
public class HttpStatus40XException extends HttpStatusXXXException {

	private static final long serialVersionUID = 1L;

	public HttpStatus40XException(int statusCode) {
		super(statusCode);
	}
}
