package com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.protocol;

import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The paged restore body: "data" lists the checksum reply's {"month","phone":[..]} entries, with
 * "limit" and "offset".
 */
public class SmsRestoreRequest implements SmsProtocol {
	private JSONObject requestBody = new JSONObject();

	public SmsRestoreRequest(String deviceId, String pid) {
		try {
			requestBody.put("device_id", deviceId);
			requestBody.put("pid", pid);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		removeDate();
	}

	public void addRestoreBody(JSONArray months) throws JSONException {
		JSONArray data = getDataArray();
		for (int i = 0; i < months.length(); i++) {
			data.put(months.getJSONObject(i));
		}
	}

	public void addRestoreBodyByMonth(JSONObject month) {
		removeDate();
		getDataArray().put(month);
	}

	public void addRequestOffset(int limit, int offset) {
		try {
			requestBody.put("limit", limit);
			requestBody.put("offset", offset);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public JSONArray getDataArray() {
		return requestBody.optJSONArray("data");
	}

	public void removeDate() {
		try {
			requestBody.put("data", new JSONArray());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public String toString() {
		return requestBody.toString();
	}

	@Override
	public byte[] toBytes() {
		return toString().getBytes(Charset.forName("UTF-8"));
	}
}
