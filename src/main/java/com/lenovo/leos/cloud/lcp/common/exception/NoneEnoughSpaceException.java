package com.lenovo.leos.cloud.lcp.common.exception;

import java.io.IOException;

/**
 * The device has no room left for what the task must write.
 */
public class NoneEnoughSpaceException extends IOException {

	private static final long serialVersionUID = 1L;

	public NoneEnoughSpaceException(String message) {
		super(message);
	}
}
