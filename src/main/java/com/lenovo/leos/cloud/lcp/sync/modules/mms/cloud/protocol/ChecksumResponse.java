package com.lenovo.leos.cloud.lcp.sync.modules.mms.cloud.protocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The checksum reply: "c_add" (only on the phone), "s_add" (only in the cloud) and "diff" (lock
 * flag differs), each a list of {address, date, type}.
 */
public class ChecksumResponse {
	private JSONObject root;

	public ChecksumResponse(String body) {
		try {
			root = new JSONObject(body);
		} catch (JSONException e) {
			throw new IllegalStateException("Unexcepted JSONException occured", e);
		}
	}

	public int getResult() {
		return root.has("result") ? root.optInt("result") : -1;
	}

	public boolean hasCAdd() {
		return getClientAdd().length() > 0;
	}

	public boolean hasDiff() {
		return getDiff().length() > 0;
	}

	public boolean hasSAdd() {
		return getServerAdd().length() > 0;
	}

	public JSONArray getClientAdd() {
		return array("c_add");
	}

	public JSONArray getDiff() {
		return array("diff");
	}

	public JSONArray getServerAdd() {
		return array("s_add");
	}

	private JSONArray array(String key) {
		JSONArray array = root.optJSONArray(key);
		return array == null ? new JSONArray() : array;
	}
}
