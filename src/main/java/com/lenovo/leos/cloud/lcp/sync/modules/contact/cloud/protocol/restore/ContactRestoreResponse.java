package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.restore;

import com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.CommonSyncResponse;

import org.json.JSONException;

/**
 * The contact revert reply: each asked-for contact with its fields.
 */
public class ContactRestoreResponse extends CommonSyncResponse {
	public ContactRestoreResponse(String json) throws JSONException {
		super(json);
	}
}
