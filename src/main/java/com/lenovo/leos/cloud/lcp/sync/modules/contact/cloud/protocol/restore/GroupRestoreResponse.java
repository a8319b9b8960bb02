package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.restore;

import android.os.Bundle;

import com.lenovo.leos.cloud.lcp.sync.modules.contact.ContactProtocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The group revert reply: "cg" lists {op, sid, n (title)}, visited with "sid" as text.
 */
public class GroupRestoreResponse extends ContactProtocol {

	public GroupRestoreResponse(String json) throws JSONException {
		root = new JSONObject(json);
	}

	public void traverseGroup(Visitor visitor) {
		JSONArray array = root.optJSONArray("cg");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			Bundle b = new Bundle();
			b.putString("op", item.optString("op"));
			b.putString("sid", item.optString("sid"));
			b.putString("n", item.optString("n"));
			if (!visitor.onVisit(b)) {
				break;
			}
		}
	}
}
