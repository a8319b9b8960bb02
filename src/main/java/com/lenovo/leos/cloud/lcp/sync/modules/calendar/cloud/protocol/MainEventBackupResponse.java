package com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer to an event backup: for each item sent, its local id, server id and what was done.
 */
public class MainEventBackupResponse extends BaseCalendarProtocol {

	JSONObject root = null;

	public MainEventBackupResponse(String jsonResp) throws JSONException {
		root = new JSONObject(jsonResp);
	}

	public static interface EventBackupVisitor {
		boolean onVisit(Long cid, Long sid, String op);
	}

	public int getResult() {
		return root.optInt("result", 2);
	}

	/**
	 * Returning false from the visitor stops the loop.
	 */
	public void tranverseResponse(EventBackupVisitor visitor) {
		JSONArray data = root.optJSONArray("data");
		for (int i = 0; data != null && i < data.length(); i++) {
			JSONObject json = data.optJSONObject(i);
			if (!visitor.onVisit(json.optLong("cid"), json.optLong("sid"), json.optString("op"))) {
				break;
			}
		}
	}

	@Override
	protected Object getProtocolRoot() {
		return root;
	}
}
