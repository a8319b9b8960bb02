package com.lenovo.leos.cloud.lcp.sync.exception;

/**
 * A task with the same id is already running.
 */
public class DuplicateTaskException extends Exception {

	private static final long serialVersionUID = 1L;
}
