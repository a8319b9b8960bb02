package com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol;

import org.json.JSONException;

/**
 * The server's answer to a sub-event backup.
 */
public class SubEventBackupResponse extends MainEventBackupResponse {

	public SubEventBackupResponse(String jsonResp) throws JSONException {
		super(jsonResp);
	}
}
