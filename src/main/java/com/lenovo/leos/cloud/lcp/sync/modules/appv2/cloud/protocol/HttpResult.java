package com.lenovo.leos.cloud.lcp.sync.modules.appv2.cloud.protocol;

import org.json.JSONObject;

/**
 * Reads the fields of a server answer, with a default for a missing one.
 */
public class HttpResult {

	protected int result = -1;
	protected String error;

	public static String getString(JSONObject json, String key, String def) {
		return json.has(key) ? json.optString(key, def) : def;
	}

	public static long getLong(JSONObject json, String key, long def) {
		return json.has(key) ? json.optLong(key, def) : def;
	}

	public static int getInt(JSONObject json, String key, int def) {
		return json.has(key) ? json.optInt(key, def) : def;
	}

	public HttpResult parse(JSONObject json) {
		result = getInt(json, AppProtocol.KEY_RESULT, -1);
		error = getString(json, AppProtocol.KEY_ERROR, null);
		return this;
	}

	public int getResult() {
		return result;
	}

	public String getError() {
		return error;
	}
}
