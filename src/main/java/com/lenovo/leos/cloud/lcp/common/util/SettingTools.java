package com.lenovo.leos.cloud.lcp.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

/**
 * The SDK's own settings, kept in the private preferences file "lcp_settings".
 */
public final class SettingTools {

	private SettingTools() {
	}

	private static SharedPreferences prefs() {
		return ContextUtil.getContext().getSharedPreferences("lcp_settings", Context.MODE_PRIVATE);
	}

	public static boolean readBoolean(String key, boolean def) {
		return prefs().getBoolean(key, def);
	}

	public static int readInt(String key, int def) {
		return prefs().getInt(key, def);
	}

	public static long readLong(String key, long def) {
		return prefs().getLong(key, def);
	}

	public static String readString(String key, String def) {
		return prefs().getString(key, def);
	}

	public static void saveBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}

	public static void saveInt(String key, int value) {
		prefs().edit().putInt(key, value).commit();
	}

	public static void saveLong(String key, long value) {
		prefs().edit().putLong(key, value).commit();
	}

	public static void saveString(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	public static void remove(String key) {
		prefs().edit().remove(key).commit();
	}
}
