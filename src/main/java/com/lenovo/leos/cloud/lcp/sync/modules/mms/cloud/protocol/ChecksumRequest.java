package com.lenovo.leos.cloud.lcp.sync.modules.mms.cloud.protocol;

import com.lenovo.leos.cloud.lcp.sync.modules.mms.dao.vo.RequestMmsEntity;

import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The checksum (and changelocked) body: device id, pid and "data", one entry per message.
 */
public class ChecksumRequest {
	private JSONObject requestBody = new JSONObject();

	public ChecksumRequest(String deviceId, String pid) {
		try {
			requestBody.put("device_id", deviceId);
			requestBody.put("pid", pid);
			requestBody.put("data", new JSONArray());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public void addMmsData(RequestMmsEntity entity) throws JSONException {
		requestBody.getJSONArray("data").put(entity.toJson());
	}

	public void putData(JSONArray data) throws JSONException {
		requestBody.put("data", data);
	}

	@Override
	public String toString() {
		return requestBody.toString();
	}

	public byte[] toBytes() {
		return toString().getBytes(Charset.forName("UTF-8"));
	}
}
