package com.lenovo.leos.cloud.lcp.common.track;

/**
 * The exception the current thread's task failed with, for the task's track event.
 */
public final class TrackExceptionUtil {

	private static final ThreadLocal<Throwable> CURRENT = new ThreadLocal<Throwable>();

	private TrackExceptionUtil() {
	}

	public static void currentTaskException(Exception e) {
		CURRENT.set(e);
	}

	private static Throwable rootCause() {
		Throwable t = CURRENT.get();
		while (t != null && t.getCause() != null && t.getCause() != t) {
			t = t.getCause();
		}
		return t;
	}

	public static String getRootCauseMessage() {
		Throwable t = rootCause();
		return t == null ? "" : String.valueOf(t.getMessage());
	}

	public static String getRootCauseException() {
		Throwable t = rootCause();
		return t == null ? "" : t.getClass().getSimpleName();
	}
}
