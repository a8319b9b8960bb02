/*
 * Field names and values of the server's auto-sync configuration reply, read by
 * AutoTaskService.resolveJson.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.autosync.service.config;

public interface Protocol {
	
	String KEY_RESULT = "result";
	String KEY_AUTO_CONFIG = "auto_config";
	String KEY_AUTO_MODULE = "module";
	String KEY_AUTO_ENABLE= "enable";
	String KEY_AUTO_INTERNAL = "interval";
	String KEY_NETWORK_STRATEGY = "network_strategy";
	
	String VAL_MODULE_CONTACT = "contact";
	String VAL_MODULE_SMS = "sms";
	String VAL_MODULE_CALENDAR = "calendar";
	String VAL_MODULE_BOOKMARK = "bookmark";

	/**
	 * resolveJson compares only against VALUE_RESULT_OK; every other result skips the module
	 * settings.
	 */
	int VALUE_RESULT_OK = 0;
	int VALUE_RESULT_ERROR = 1;
}
