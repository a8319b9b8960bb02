package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.backup;

import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.CommonSyncResponse;

import org.json.JSONException;

/**
 * The contact backup reply: for each sent contact its op, cid and the sid the server gave it.
 */
public class ContactBackupResponse extends CommonSyncResponse {
	public ContactBackupResponse(String json) throws JSONException {
		super(json);
	}
}
