package com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.protocol;

import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.po.Sms;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A restore page: "result", "data" (messages) and "is_continue" while more pages follow.
 */
public class SmsRestoreResponse implements SmsProtocol {
	private JSONObject root;

	public SmsRestoreResponse(String body) {
		try {
			root = new JSONObject(body);
		} catch (JSONException e) {
			throw new IllegalStateException("Unexcepted JSONException occured", e);
		}
	}

	public int getResult() {
		return root.has("result") ? root.optInt("result") : -1;
	}

	public List<Sms> getAllSms() {
		List<Sms> list = new ArrayList<Sms>();
		JSONArray data = root.optJSONArray("data");
		for (int i = 0; data != null && i < data.length(); i++) {
			JSONObject item = data.optJSONObject(i);
			if (item != null) {
				list.add(Sms.fromJson(item));
			}
		}
		return list;
	}

	public boolean isContinue() {
		return root.optBoolean("is_continue");
	}

	@Override
	public String toString() {
		return root.toString();
	}

	@Override
	public byte[] toBytes() {
		return toString().getBytes(Charset.forName("UTF-8"));
	}
}
