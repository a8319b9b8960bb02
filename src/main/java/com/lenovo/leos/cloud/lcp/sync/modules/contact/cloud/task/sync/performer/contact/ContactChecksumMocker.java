package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.task.sync.performer.contact;

import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.sync.SyncChecksumResponse;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.manager.vo.LocalChange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The contact checksum answer worked out on the phone when the cloud has not changed since the
 * last sync: only the local changes count (new "c_add", changed "c_diff", deleted "c_del").
 */
public class ContactChecksumMocker {

	public SyncChecksumResponse checksum(LocalChange change) {
		try {
			JSONObject ct = new JSONObject().put("c_add", new JSONArray(change.caddList))
					.put("c_diff", new JSONArray(change.diffList)).put("c_del", new JSONArray(change.delList));
			return new SyncChecksumResponse(new JSONObject().put("result", 0).put("ct", ct).toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
