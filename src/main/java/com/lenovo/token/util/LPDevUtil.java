/*
 * Reads device identifiers (the IMEI through TelephonyManager and the Android ID from secure
 * settings) and joins them into one MD5-hashed device id.
 */
package com.lenovo.token.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备相关工具
 */
public class LPDevUtil {

	public static String getDevid(Context context) {
		String imei = getImei(context);
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(imei)) {
			sb.append(imei);
		}
		String androidId = getAndroidId(context);
		if (!TextUtils.isEmpty(androidId)) {
			sb.append(androidId);
		}
		// With neither identifier available a random UUID is hashed instead, so the id then
		// differs on every call.
		if (sb.length() == 0) {
			sb.append(UUID.randomUUID().toString());
		}
		return LPMD5Util.encode(sb.toString());
	}

	public static String getImei(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = null;
		if (tm != null) {
			try {
				imei = tm.getDeviceId();
			} catch (Exception e) {
				// 缺少 android.permission.READ_PHONE_STATE 时会抛出 SecurityException
				LPLogUtil.error(LPDevUtil.class, "no imei");
			}
		}
		// Null when the telephony service is missing or reading the id throws.
		return imei;
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}
}
