package com.lenovo.leos.cloud.lcp.common.exception;

/**
 * The user is not signed in or the ticket was refused.
 */
public class AuthenticationException extends BusinessException {

	private static final long serialVersionUID = 1L;

	public AuthenticationException() {
		resultCode = 4;
	}
}
