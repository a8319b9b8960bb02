package com.lenovo.leos.cloud.lcp.sync.modules.mms.cloud.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The revert body: device id, pid and "data", the {address, date, type} of one message.
 */
public class MmsRestoreRequest {
	private JSONObject requestBody = new JSONObject();

	public MmsRestoreRequest(String deviceId, String pid) {
		try {
			requestBody.put("device_id", deviceId);
			requestBody.put("pid", pid);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public void addRestoreBody(JSONObject message) throws JSONException {
		requestBody.put("data", message);
	}

	public JSONObject getRequestBody() {
		return requestBody;
	}
}
