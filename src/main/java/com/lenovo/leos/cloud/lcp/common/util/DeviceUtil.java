package com.lenovo.leos.cloud.lcp.common.util;

import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;

import java.util.Locale;

public final class DeviceUtil {

	private DeviceUtil() {
	}

	public static boolean isEnglishLanguage() {
		return "en".equals(Locale.getDefault().getLanguage());
	}

	/**
	 * The id the sign-in service knows this device by.
	 */
	public static String getDeviceId() {
		return LsfWrapper.getDeviceId();
	}
}
