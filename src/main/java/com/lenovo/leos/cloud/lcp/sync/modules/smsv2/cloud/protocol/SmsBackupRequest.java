package com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.protocol;

import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.po.Sms;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backup body: device id, pid and "data", one object per message (Sms.toJson).
 */
public class SmsBackupRequest implements SmsProtocol {
	private JSONObject requestBody = new JSONObject();
	private List<Sms> smsList = new ArrayList<Sms>();

	public SmsBackupRequest(String deviceId, String pid) {
		try {
			requestBody.put("device_id", deviceId);
			requestBody.put("pid", pid);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		removeDate();
	}

	public void addSms(Sms sms) {
		try {
			getDataArray().put(sms.toJson());
			smsList.add(sms);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public JSONArray getDataArray() {
		return requestBody.optJSONArray("data");
	}

	public List<Sms> getRequestSmsList() {
		return smsList;
	}

	/**
	 * Empties the queued messages once a batch has been sent.
	 */
	public void removeDate() {
		try {
			requestBody.put("data", new JSONArray());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		smsList = new ArrayList<Sms>();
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
