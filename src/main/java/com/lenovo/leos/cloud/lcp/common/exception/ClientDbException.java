package com.lenovo.leos.cloud.lcp.common.exception;

/**
 * Reading or writing the local database failed.
 */
public class ClientDbException extends Exception {

	private static final long serialVersionUID = 1L;

	public ClientDbException(String message) {
		super(message);
	}

	public ClientDbException(Throwable cause) {
		super(cause);
	}
}
