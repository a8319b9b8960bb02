package com.lenovo.leos.cloud.lcp.common.exception;

import java.io.IOException;

/**
 * Signals a compression failure as a checked IOException, so it travels through existing I/O error
 * handling.
 */
public class CompressException extends IOException {

	private static final long serialVersionUID = -3391767160416436020L;

	public CompressException() {}

	public CompressException(String message) {
		super(message);
	}
}
