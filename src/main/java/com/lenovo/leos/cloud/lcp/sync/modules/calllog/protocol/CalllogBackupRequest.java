package com.lenovo.leos.cloud.lcp.sync.modules.calllog.protocol;

import com.lenovo.leos.cloud.lcp.sync.modules.calllog.CalllogProtocol;
import com.lenovo.leos.cloud.lcp.sync.modules.calllog.dao.po.Calllog;

import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backup body: "data" holds one object per call with the keys CalllogRestoreResponse reads back.
 */
public class CalllogBackupRequest implements CalllogProtocol {
	private JSONObject requestBody = new JSONObject();
	private JSONArray data = new JSONArray();

	public CalllogBackupRequest(String deviceId) {
		try {
			requestBody.put("device_id", deviceId);
			requestBody.put("pid", "-1");
			requestBody.put("data", data);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public void addCalllog(Calllog calllog) {
		try {
			JSONObject item = new JSONObject();
			item.put("number", calllog.number);
			item.put("date", calllog.date);
			item.put("type", calllog.type);
			item.put("duration", calllog.duration);
			item.put("new", calllog.isNew);
			item.put("is_read", calllog.isRead);
			item.put("presentation", calllog.presentation);
			data.put(item);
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
