package com.lenovo.leos.cloud.lcp.sync.modules.mms.util;

public final class StringUtils {
	private StringUtils() {
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotBlank(String s) {
		return s != null && s.trim().length() > 0;
	}
}
