/*
 * Reads and writes named system settings through Settings.System, using the content resolver of
 * the context that ContextUtil supplies at construction. Each getter forwards to the matching
 * platform call, and each put returns the platform's success flag.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.settings.dao.impl;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lenovo.leos.cloud.lcp.sync.modules.settings.dao.SettingDao;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

public class SettingDaoImpl implements SettingDao{
	private Context context;
	public SettingDaoImpl() {
		context = ContextUtil.getContext();
		// The assert only runs when assertions are enabled, so otherwise a null context is not
		// caught here.
		assert (context != null);
	}

	@Override
	public String getString(String keyName, String defaultValue) {
		// defaultValue is ignored, so a missing key yields null.
		return Settings.System.getString(context.getContentResolver(), keyName);
	}

	@Override
	public float getFloat(String keyName, float defaultValue) {
		// Returns defaultValue when the key is absent.
		return Settings.System.getFloat(context.getContentResolver(), keyName, defaultValue);
	}

	@Override
	public int getInt(String keyName, int defaultValue) {
		return Settings.System.getInt(context.getContentResolver(),
				keyName, defaultValue);
	}
	
	@Override
	public int getInt(String keyName){
		// Without a default the platform throws for a missing key. Here the exception is printed
		// and turned into 0, so a stored 0 and a missing key look the same to callers.
		int temp;
		try {
			temp = Settings.System.getInt(context.getContentResolver(), keyName);
		} catch (Settings.SettingNotFoundException e) {
			ThrowableExtension.printStackTrace(e);
			temp = 0;
		}
		return temp;
	}

	@Override
	public long getLong(String keyName, long defaultValue) {
		// Follows the same default rule as getFloat: an absent key yields defaultValue.
		return Settings.System.getLong(context.getContentResolver(), keyName, defaultValue);
	}

	@Override
	public Uri getUriFor(String keyName, Uri defaultValue) {
		// Ignores defaultValue and builds the URI from the key alone.
		return Settings.System.getUriFor(keyName);
	}

	/**
	 * Writing Settings.System values needs the WRITE_SETTINGS permission. The boolean is the
	 * platform's report of whether the write was stored, and the other put methods share both
	 * points.
	 */
	@Override
	public boolean putString(String keyName, String value) {
		return Settings.System.putString(context.getContentResolver(), keyName, value);
	}

	@Override
	public boolean putFloat(String keyName, float value) {
		return Settings.System.putFloat(context.getContentResolver(), keyName, value);
	}

	@Override
	public boolean putInt(String keyName, int value) {
		return Settings.System.putInt(context.getContentResolver(), keyName, value);
	}

	
	@Override
	public boolean putLong(String keyName, long value) {
		return Settings.System.putLong(context.getContentResolver(), keyName, value);
	}

}
