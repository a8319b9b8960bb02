/*
 * Keeps the server-issued auto-sync settings for the contact, SMS, calendar and bookmark modules
 * in SettingTools storage. A single shared instance comes from getInstance, and PosterDownloadRun
 * passes each fetched server reply to resolveJson. resolveJson first erases all twelve stored keys
 * through clearSetting, then writes the enable flag, interval and network strategy for each module
 * listed in the reply. Because the erase comes first, a module missing from the reply, or a reply
 * whose result is not OK, is left with no stored server setting.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.autosync.service.config;

import com.lenovo.leos.cloud.lcp.sync.modules.common.auto.configure.service.ConfigBaseService;
import android.content.Context;

import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.lenovo.leos.cloud.lcp.sync.modules.autosync.util.AutoBackupConstants;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoTaskService extends ConfigBaseService {

	/**
	 * Taken from ContextUtil when the instance is built; the context passed to getInstance is not
	 * used.
	 */
	private Context context = ContextUtil.getContext();
	
	/**
	 * Shared instance, created lazily under the class lock in getInstance.
	 */
	private static ConfigBaseService selfTaskService;
	
	private AutoTaskService() {
		assert (context != null);
	}

	/**
	 * A null reply returns before anything is cleared, so the stored settings survive. Example:
	 * {"result":0,"auto_config":[{"module":"SMS","interval":30}]} stores SMS enable true (the
	 * default), interval 30 and strategy 0, while the other three modules stay cleared.
	 */
	public void resolveJson(JSONObject jsonObj) {
		if (jsonObj == null) return;
		
		clearSetting();
		// optInt yields 0 when the key is missing, and 0 equals VALUE_RESULT_OK, so a reply
		// without a result field is treated as OK.
		int result = jsonObj.optInt(Protocol.KEY_RESULT);
		if (result == Protocol.VALUE_RESULT_OK) {
			JSONArray configArray = jsonObj.optJSONArray(Protocol.KEY_AUTO_CONFIG);
			if (configArray != null && configArray.length() > 0) {
				for (int i = 0; i < configArray.length(); i++) {
					JSONObject config = configArray.optJSONObject(i);
					String mod = config.optString(Protocol.KEY_AUTO_MODULE);
					boolean enable = config.optBoolean(Protocol.KEY_AUTO_ENABLE, true);
					int internal = config.optInt(Protocol.KEY_AUTO_INTERNAL, 0);
					// A missing strategy yields 0, which NetworkStrategyEnum.getEnum reads as
					// WIFI.
					Integer networkStrategyInt = config.optInt(Protocol.KEY_NETWORK_STRATEGY);
					// Module names match case-insensitively and unknown names are skipped. A later
					// entry for the same module overwrites an earlier one.
					if (Protocol.VAL_MODULE_CONTACT.equalsIgnoreCase(mod)) {
						SettingTools.saveBoolean(AutoBackupConstants.CONTACT_IS_AUTO_SYNC_SERVER_CONFIG, enable);
						SettingTools.saveInt(AutoBackupConstants.CONTACT_AUTO_SYNC_INTERNAL_SERVER_CONFIG, internal);
						SettingTools.saveInt(AutoBackupConstants.CONTACT_AUTO_SYNC_NETWORK_STRATEGY_CONFIG, networkStrategyInt);
					} else if (Protocol.VAL_MODULE_SMS.equalsIgnoreCase(mod)) {
						SettingTools.saveBoolean(AutoBackupConstants.SMS_IS_AUTO_SYNC_SERVER_CONFIG, enable);
						SettingTools.saveInt(AutoBackupConstants.SMS_AUTO_SYNC_INTERNAL_SERVER_CONFIG, internal);
						SettingTools.saveInt(AutoBackupConstants.SMS_AUTO_SYNC_NETWORK_STRATEGY_CONFIG, networkStrategyInt);
					} else if (Protocol.VAL_MODULE_CALENDAR.equalsIgnoreCase(mod)) {
						SettingTools.saveBoolean(AutoBackupConstants.CALENDAR_IS_AUTO_SYNC_SERVER_CONFIG, enable);
						SettingTools.saveInt(AutoBackupConstants.CALENDAR_AUTO_SYNC_INTERNAL_SERVER_CONFIG, internal);
						SettingTools.saveInt(AutoBackupConstants.CALENDAR_AUTO_SYNC_NETWORK_STRATEGY_CONFIG, networkStrategyInt);
					} else if (Protocol.VAL_MODULE_BOOKMARK.equalsIgnoreCase(mod)) {
						SettingTools.saveBoolean(AutoBackupConstants.BOOKMARK_IS_AUTO_SYNC_SERVER_CONFIG, enable);
						SettingTools.saveInt(AutoBackupConstants.BOOKMARK_AUTO_SYNC_INTERNAL_SERVER_CONFIG, internal);
						SettingTools.saveInt(AutoBackupConstants.BOOKMARK_AUTO_SYNC_NETWORK_STRATEGY_CONFIG, networkStrategyInt);
					}
				}	
			}
		}
	}

	private void clearSetting() {
		SettingTools.remove(AutoBackupConstants.CONTACT_IS_AUTO_SYNC_SERVER_CONFIG);
		SettingTools.remove(AutoBackupConstants.CONTACT_AUTO_SYNC_INTERNAL_SERVER_CONFIG);
		SettingTools.remove(AutoBackupConstants.CONTACT_AUTO_SYNC_NETWORK_STRATEGY_CONFIG);
		SettingTools.remove(AutoBackupConstants.SMS_IS_AUTO_SYNC_SERVER_CONFIG);
		SettingTools.remove(AutoBackupConstants.SMS_AUTO_SYNC_INTERNAL_SERVER_CONFIG);
		SettingTools.remove(AutoBackupConstants.SMS_AUTO_SYNC_NETWORK_STRATEGY_CONFIG);
		SettingTools.remove(AutoBackupConstants.CALENDAR_IS_AUTO_SYNC_SERVER_CONFIG);
		SettingTools.remove(AutoBackupConstants.CALENDAR_AUTO_SYNC_INTERNAL_SERVER_CONFIG);
		SettingTools.remove(AutoBackupConstants.CALENDAR_AUTO_SYNC_NETWORK_STRATEGY_CONFIG);
		SettingTools.remove(AutoBackupConstants.BOOKMARK_IS_AUTO_SYNC_SERVER_CONFIG);
		SettingTools.remove(AutoBackupConstants.BOOKMARK_AUTO_SYNC_INTERNAL_SERVER_CONFIG);
		SettingTools.remove(AutoBackupConstants.BOOKMARK_AUTO_SYNC_NETWORK_STRATEGY_CONFIG);
	}

	public static ConfigBaseService getInstance(Context context){
		synchronized (AutoTaskService.class) {
			// The check and the creation both run inside the lock, so concurrent callers get one
			// instance.
			if (null == selfTaskService) {
				selfTaskService = new AutoTaskService();
			}
		}
		return selfTaskService;
	}
	
}
