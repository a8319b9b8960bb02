package com.lenovo.leos.cloud.lcp.sync.modules.smsv2.cloud.protocol;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backup reply: "result", "add_num", "update_num" and the server's "update_time".
 */
public class SmsBackupResponse implements SmsProtocol {
	private JSONObject root;

	public SmsBackupResponse(String body) {
		try {
			root = new JSONObject(body);
		} catch (JSONException e) {
			throw new IllegalStateException("Unexcepted JSONException occured", e);
		}
	}

	public int getResult() {
		return root.has("result") ? root.optInt("result") : -1;
	}

	public int getAddNum() {
		return root.optInt("add_num");
	}

	public int getUpdateNum() {
		return root.optInt("update_num");
	}

	public long getUpdateTime() {
		return root.optLong("update_time");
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
