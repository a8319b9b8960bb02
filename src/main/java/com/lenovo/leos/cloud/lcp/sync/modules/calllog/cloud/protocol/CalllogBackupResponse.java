package com.lenovo.leos.cloud.lcp.sync.modules.calllog.cloud.protocol;

import com.lenovo.leos.cloud.lcp.sync.modules.calllog.CalllogProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backup reply: "result" and the number of calls the server added, "add_num".
 */
public class CalllogBackupResponse implements CalllogProtocol {
	private JSONObject root;

	public CalllogBackupResponse(String body) {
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

	@Override
	public byte[] toBytes() {
		return null;
	}
}
