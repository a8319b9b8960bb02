package com.lenovo.leos.cloud.lcp.sync.modules.settings.service;

import android.provider.Settings;

import com.lenovo.leos.cloud.lcp.sync.modules.settings.dao.SettingDao;
import com.lenovo.leos.cloud.lcp.sync.modules.settings.dao.impl.SettingDaoImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.settings.pack.SettingPackageFileReader;
import com.lenovo.leos.cloud.lcp.sync.modules.settings.pack.SettingPackageFileWriter;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks the system settings that are backed up, and puts them back. The values travel as a JSON
 * object of key to text, both as the record's data and as the package's settings.json.
 */
public class SettingService {

	static final String PACKAGE_ENTRY = "settings.json";

	static final String[] KEYS = { Settings.System.SCREEN_BRIGHTNESS, Settings.System.SCREEN_BRIGHTNESS_MODE,
			Settings.System.SCREEN_OFF_TIMEOUT, Settings.System.ACCELEROMETER_ROTATION,
			Settings.System.HAPTIC_FEEDBACK_ENABLED, Settings.System.SOUND_EFFECTS_ENABLED,
			Settings.System.DTMF_TONE_WHEN_DIALING, Settings.System.TIME_12_24, Settings.System.FONT_SCALE,
			Settings.System.VIBRATE_WHEN_RINGING };

	private final SettingDao settingDao = new SettingDaoImpl();

	public JSONObject buildAllSettingKey(SettingPackageFileWriter writer) throws IOException {
		JSONObject all = new JSONObject();
		try {
			for (String key : KEYS) {
						String value = settingDao.getString(key, null);
				if (value != null) {
					all.put(key, value);
				}
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		writer.putEntry(PACKAGE_ENTRY, all.toString().getBytes("UTF-8"));
		return all;
	}

	/**
	 * The package's copy is used when there is one. Keys this version doesn't back up are skipped.
	 */
	public void putSettingValue(JSONObject allSetting, SettingPackageFileReader reader) throws IOException {
		JSONObject values = allSetting;
		byte[] packed = reader == null ? null : reader.getEntry(PACKAGE_ENTRY);
		try {
			if (packed != null) {
				values = new JSONObject(new String(packed, "UTF-8"));
			}
			for (String key : KEYS) {
				if (values.has(key)) {
					settingDao.putString(key, values.getString(key));
				}
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
