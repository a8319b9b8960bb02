package com.lenovo.leos.cloud.lcp.common.util;

/**
 * String tests.
 */
public final class StringUtil {

	private StringUtil() {
	}

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

	public static String trim(String s) {
		return s == null ? null : s.trim();
	}
}
