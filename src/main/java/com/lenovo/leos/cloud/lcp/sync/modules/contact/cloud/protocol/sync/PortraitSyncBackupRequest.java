/*
 * Builds a backup request whose "pt" array, created and attached in the constructor, receives one
 * sid/path/photolength object per backed-up portrait, appended in call order with no duplicate
 * check.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.sync;

import com.lenovo.leos.cloud.lcp.sync.modules.contact.ContactProtocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortraitSyncBackupRequest extends ContactProtocol {
	
	JSONArray pt;
	
	public PortraitSyncBackupRequest() throws JSONException {
		pt = new JSONArray();
		this.root.put("pt", pt);
	}
	
	public void addBackupedPortrait(Long sid,String path,int length) throws JSONException {
		JSONObject portrait = new JSONObject();
		portrait.put("sid", sid);
		portrait.put("path", path);
		portrait.put("photolength", length);
		pt.put(portrait);
	}
	
	@Override
	public String toString() {
		return this.root.toString();
	}

}
