package com.lenovo.leos.cloud.lcp.common.exception;

/**
 * The server answered with something the client can't use.
 */
public class ServerRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ServerRuntimeException(Throwable cause) {
		super(cause);
	}
}
