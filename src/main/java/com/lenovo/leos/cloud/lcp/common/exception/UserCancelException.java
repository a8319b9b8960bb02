package com.lenovo.leos.cloud.lcp.common.exception;

/**
 * The user cancelled the task.
 */
public class UserCancelException extends BusinessException {

	private static final long serialVersionUID = 1L;

	public UserCancelException() {
		resultCode = 1;
	}
}
