package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.backup;

import android.os.Bundle;

import com.lenovo.leos.cloud.lcp.sync.modules.contact.ContactProtocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The group backup reply: "cg" lists {op, cid, sid}, visited with "cid" as int and "sid" as long.
 */
public class GroupBackupResponse extends ContactProtocol {

	public GroupBackupResponse(String json) throws JSONException {
		root = new JSONObject(json);
	}

	public void traverseGroup(Visitor visitor) {
		JSONArray array = root.optJSONArray("cg");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			Bundle b = new Bundle();
			b.putString("op", item.optString("op"));
			b.putInt("cid", item.optInt("cid"));
			b.putLong("sid", item.optLong("sid"));
			if (!visitor.onVisit(b)) {
				break;
			}
		}
	}
}
