package com.lenovo.leos.cloud.lcp.sync.modules.settings.dao;

import android.net.Uri;

/**
 * Access to the system settings.
 */
public interface SettingDao {

	String getString(String keyName, String defaultValue);

	float getFloat(String keyName, float defaultValue);

	int getInt(String keyName, int defaultValue);

	int getInt(String keyName);

	long getLong(String keyName, long defaultValue);

	Uri getUriFor(String keyName, Uri defaultValue);

	boolean putString(String keyName, String value);

	boolean putFloat(String keyName, float value);

	boolean putInt(String keyName, int value);

	boolean putLong(String keyName, long value);
}
