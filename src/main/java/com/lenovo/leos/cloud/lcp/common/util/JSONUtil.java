package com.lenovo.leos.cloud.lcp.common.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON text helpers.
 */
public final class JSONUtil {

	private JSONUtil() {
	}

	/**
	 * True for null, JSON null, an empty string and an empty array or object.
	 */
	public static boolean isEmpty(Object value) {
		return value == null || value == JSONObject.NULL || "".equals(value)
				|| (value instanceof JSONArray && ((JSONArray) value).length() == 0)
				|| (value instanceof JSONObject && ((JSONObject) value).length() == 0);
	}

	public static String quote(String s) {
		return JSONObject.quote(s);
	}

	public static String valueToString(Object value) {
		try {
			return value instanceof String ? JSONObject.quote((String) value)
					: new JSONArray().put(value).toString(0).replaceAll("^\\[\\s*|\\s*\\]$", "");
		} catch (JSONException e) {
			return String.valueOf(value);
		}
	}
}
