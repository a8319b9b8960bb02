package com.lenovo.leos.cloud.lcp.sync.modules.mms.exception;

/**
 * A message that cannot be uploaded as it is; code is the result code it stands for.
 */
public class ValidateErrorException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private final int code;

	public ValidateErrorException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
