package com.lenovo.leos.cloud.lcp.common.exception;

/**
 * An unchecked exception for a missing-data condition, optionally with a message; callers need not
 * declare it.
 */
public class NoneDataRuntimrException extends RuntimeException {

	private static final long serialVersionUID = 7634213896116845337L;

	public NoneDataRuntimrException() {
	}

	public NoneDataRuntimrException(String detailMessage) {
		super(detailMessage);
	}
}
