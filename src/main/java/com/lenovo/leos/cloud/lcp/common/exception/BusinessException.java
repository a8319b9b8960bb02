package com.lenovo.leos.cloud.lcp.common.exception;

/**
 * A failure the server's answer or the task's own rules report; getResultCode is the task result.
 */
public class BusinessException extends Exception {

	private static final long serialVersionUID = 1L;

	protected int resultCode = -2;

	public BusinessException() {
		super();
	}

	public BusinessException(String message) {
		super(message);
	}

	public BusinessException(Throwable cause) {
		super(cause);
	}

	public BusinessException(String message, Throwable cause) {
		super(message, cause);
	}

	public int getResultCode() {
		return resultCode;
	}
}
