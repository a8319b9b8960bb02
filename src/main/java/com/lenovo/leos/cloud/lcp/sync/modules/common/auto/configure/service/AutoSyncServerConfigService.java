/*
 * Turns a server auto-sync configuration response into stored settings for the contact, SMS, call
 * log and calendar modules. resolveJson first removes all twelve stored keys (three per module)
 * through clearSetting, then writes new values from the response. For each matching "auto_config"
 * entry it saves an enable flag, an interval and a network strategy with SettingTools. Callers
 * reach the one instance through getInstance, which creates it lazily under a class lock.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.common.auto.configure.service;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.lenovo.leos.cloud.lcp.sync.modules.common.auto.configure.AutoSyncConstants;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AutoSyncServerConfigService extends ConfigBaseService {
	private static final String TAG = "CalendarAutoSyncTask";
	
	public static final String KEY_AUTO_MODULE = "module";
	public static final String KEY_AUTO_ENABLE = "enable";
	public static final String KEY_AUTO_INTERNAL = "interval";
	public static final String KEY_NETWORK_STRATEGY = "network_strategy";
	public static final String VAL_MODULE_CONTACT = "contact";
	public static final String VAL_MODULE_SMS = "sms";
	public static final String VAL_MODULE_CALLLOG = "callhistory";
	public static final String VAL_MODULE_CALENDAR = "calendar";
	
	/**
	 * Lazily created single instance; getInstance is its only writer, and the private constructor
	 * keeps other code from making more.
	 */
	private static ConfigBaseService selfTaskService;
	
	private AutoSyncServerConfigService() {
	}

	@Override
	public void resolveJson(JSONObject jo) {
		String mod = null;
		boolean enable = true;
		int internal = 0;
		Integer networkStrategyInt = null;
		// A null response leaves the stored settings untouched; any other response clears them
		// first.
		if (jo != null) {
			// 开始清除历史设置
			clearSetting();
			// 清除结束
			
			Integer result = jo.optInt("result");
			// A non-zero result still clears the settings above, so a failure response leaves all
			// four modules with no stored server config.
			if (result == 0) {
				JSONArray ja = jo.optJSONArray("auto_config");

				if (ja != null) {
					int len = ja.length();
					for (int i = 0; i < len; i++) {
						JSONObject obj = ja.optJSONObject(i);
						mod = obj.optString(KEY_AUTO_MODULE);
						//没有取到boolean时候，此处默认为自动同步可用的开启
						enable = obj.optBoolean(KEY_AUTO_ENABLE, true);
						// A missing interval is stored as 0.
						internal = obj.optInt(KEY_AUTO_INTERNAL, 0);
						// optInt without a default yields 0 when "network_strategy" is absent, so
						// 0 is saved for that module.
						networkStrategyInt = obj.optInt(KEY_NETWORK_STRATEGY);
						LogUtil.d(TAG, "mod:" + mod + ",enable:" + enable + ",internal:" + internal
								+ ",networkStrategyInt:" + networkStrategyInt);
						// Module names match ignoring case. An unknown name is skipped. If a
						// module appears twice, the later entry overwrites the earlier one.
						if (VAL_MODULE_CONTACT.equalsIgnoreCase(mod)) {
							SettingTools.saveBoolean(AutoSyncConstants.CONTACT_IS_AUTO_SYNC_SERVER_CONFIG, enable);
							SettingTools.saveInt(AutoSyncConstants.CONTACT_AUTO_SYNC_INTERNAL_SERVER_CONFIG, internal);
							SettingTools.saveInt(AutoSyncConstants.CONTACT_AUTO_SYNC_NETWORK_STRATEGY_CONFIG, networkStrategyInt);
						} else if (VAL_MODULE_SMS.equalsIgnoreCase(mod)) {
							SettingTools.saveBoolean(AutoSyncConstants.SMS_IS_AUTO_SYNC_SERVER_CONFIG, enable);
							SettingTools.saveInt(AutoSyncConstants.SMS_AUTO_SYNC_INTERNAL_SERVER_CONFIG, internal);
							SettingTools.saveInt(AutoSyncConstants.SMS_AUTO_SYNC_NETWORK_STRATEGY_CONFIG, networkStrategyInt);
						} else if (VAL_MODULE_CALLLOG.equalsIgnoreCase(mod)) {
							SettingTools.saveBoolean(AutoSyncConstants.CALLLOG_IS_AUTO_SYNC_SERVER_CONFIG, enable);
							SettingTools.saveInt(AutoSyncConstants.CALLLOG_AUTO_SYNC_INTERNAL_SERVER_CONFIG, internal);
							SettingTools.saveInt(AutoSyncConstants.CALLLOG_AUTO_SYNC_NETWORK_STRATEGY_CONFIG, networkStrategyInt);
						} else if (VAL_MODULE_CALENDAR.equalsIgnoreCase(mod)) {
							SettingTools.saveBoolean(AutoSyncConstants.CALENDAR_IS_AUTO_SYNC_SERVER_CONFIG, enable);
							SettingTools.saveInt(AutoSyncConstants.CALENDAR_AUTO_SYNC_INTERNAL_SERVER_CONFIG, internal);
							SettingTools.saveInt(AutoSyncConstants.CALENDAR_AUTO_SYNC_NETWORK_STRATEGY_CONFIG, networkStrategyInt);
						}
					}
				}
			}
		}
	}

	private void clearSetting() {
		SettingTools.remove(AutoSyncConstants.CONTACT_IS_AUTO_SYNC_SERVER_CONFIG);
		SettingTools.remove(AutoSyncConstants.CONTACT_AUTO_SYNC_INTERNAL_SERVER_CONFIG);
		SettingTools.remove(AutoSyncConstants.CONTACT_AUTO_SYNC_NETWORK_STRATEGY_CONFIG);

		SettingTools.remove(AutoSyncConstants.SMS_IS_AUTO_SYNC_SERVER_CONFIG);
		SettingTools.remove(AutoSyncConstants.SMS_AUTO_SYNC_INTERNAL_SERVER_CONFIG);
		SettingTools.remove(AutoSyncConstants.SMS_AUTO_SYNC_NETWORK_STRATEGY_CONFIG);

		SettingTools.remove(AutoSyncConstants.CALLLOG_IS_AUTO_SYNC_SERVER_CONFIG);
		SettingTools.remove(AutoSyncConstants.CALLLOG_AUTO_SYNC_INTERNAL_SERVER_CONFIG);
		SettingTools.remove(AutoSyncConstants.CALLLOG_AUTO_SYNC_NETWORK_STRATEGY_CONFIG);

		SettingTools.remove(AutoSyncConstants.CALENDAR_IS_AUTO_SYNC_SERVER_CONFIG);
		SettingTools.remove(AutoSyncConstants.CALENDAR_AUTO_SYNC_INTERNAL_SERVER_CONFIG);
		SettingTools.remove(AutoSyncConstants.CALENDAR_AUTO_SYNC_NETWORK_STRATEGY_CONFIG);
	}

	public static ConfigBaseService getInstance() {
		// The null check and the construction sit under one class lock, so concurrent first calls
		// create only one instance.
		synchronized (AutoSyncServerConfigService.class) {
			if (selfTaskService == null) {
				selfTaskService = new AutoSyncServerConfigService();
			}
		}
		return selfTaskService;
	}
}
