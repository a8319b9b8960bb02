/*
 * Builds a restore request whose JSON root holds one array under "sid"; addSID appends to that
 * same array instance, and getRestoreReqSize reports its length.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonRestoreRequest extends BaseCalendarProtocol  {
	JSONObject root = null;
	JSONArray data = null;
	

	public CommonRestoreRequest() throws JSONException {
		root = new JSONObject();
		data = new JSONArray();
		root.put("sid", data);
	}
	
	
	public void addSID(Long sid) {
		data.put(sid);
	}
	
	
	public int getRestoreReqSize() {
		return data.length();
	}


	@Override
	protected Object getProtocolRoot() {
		return root;
	}
	
	
	
}
