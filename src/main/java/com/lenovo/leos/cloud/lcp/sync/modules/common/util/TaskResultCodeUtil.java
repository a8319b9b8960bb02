package com.lenovo.leos.cloud.lcp.sync.modules.common.util;

/**
 * Classifies task result codes: 0 ok, 1 cancelled, 4 sign-in failed, others errors.
 */
public final class TaskResultCodeUtil {

	private TaskResultCodeUtil() {
	}

	public static boolean isResultOk(int result) {
		return result == 0;
	}

	public static boolean isBuzzError(int result) {
		return result != 0 && result != 1;
	}

	public static boolean isAuthError(int result) {
		return result == 4;
	}
}
