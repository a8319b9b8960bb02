package com.lenovo.leos.cloud.lcp.sync.modules.calllog.cloud.protocol;

import com.lenovo.leos.cloud.lcp.sync.modules.calllog.CalllogProtocol;

import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the calls of the listed months and phones: "data" holds the checksum reply's
 * {"month","phone":[..]} entries.
 */
public class CalllogRestoreRequest implements CalllogProtocol {
	private JSONObject requestBody = new JSONObject();
	private JSONArray data = new JSONArray();

	public CalllogRestoreRequest(String deviceId) {
		try {
			requestBody.put("device_id", deviceId);
			requestBody.put("pid", "-1");
			requestBody.put("data", data);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public void addRestoreBody(JSONArray months) throws JSONException {
		if (months == null) {
			return;
		}
		for (int i = 0; i < months.length(); i++) {
			data.put(months.getJSONObject(i));
		}
	}

	public boolean hasRestoreData() {
		return data.length() > 0;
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
