/*
 * Stand-in for the deputy app's settings service: switches Wi-Fi through WifiManager and keeps
 * the always-scan switch in Settings.Global, as the platform does.
 */
package com.lenovo.leos.cloud.deputy.setting;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.provider.Settings;

public class SettingService extends Service {

	private static final String SCAN_ALWAYS = "wifi_scan_always_enabled";

	@Override
	public IBinder onBind(Intent intent) {
		return new ILcpSettings.Stub() {
			private WifiManager wifi() {
				return (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			}

			@Override
			public boolean getWifiScanAlwaysEnabled() {
				return Settings.Global.getInt(getContentResolver(), SCAN_ALWAYS, 0) == 1;
			}

			@Override
			public void setWifiScanAlwaysEnabled(boolean enabled) {
				Settings.Global.putInt(getContentResolver(), SCAN_ALWAYS, enabled ? 1 : 0);
			}

			@Override
			public boolean getWifiOn() {
				return wifi().isWifiEnabled();
			}

			@Override
			@SuppressWarnings("deprecation")
			public void setWifiOn(boolean on) {
				wifi().setWifiEnabled(on);
			}
		};
	}
}
