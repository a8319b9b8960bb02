/*
 * Builds a backup request that lists portraits as csid/psid pairs in a "pt" array on the inherited
 * root object, and skips any pair already present so each pair appears once. The array is created
 * on first use, including through getPortraits, which returns the same array the body holds.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.sync;

import com.lenovo.leos.cloud.lcp.sync.modules.contact.ContactProtocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoFastBackupRequest extends ContactProtocol {
	
	JSONArray pt;
	
	public void checkInitPortraitReq() {
		try {
			if(pt == null) {
				pt = new JSONArray();
				root.put("pt", pt);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	public void addPortrait(String csid,String psid) {
		try {
			checkInitPortraitReq();
			JSONObject json = new JSONObject();;
			json.put("psid", psid);
			json.put("csid", csid);
			if(!this.checkExistSameJson(json))
				pt.put(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Linear scan that compares both strings. For example, adding ("c1","p1") twice leaves one
	 * entry, while ("c1","p2") is kept as a separate entry; missing keys compare as empty strings.
	 */
	private boolean checkExistSameJson(JSONObject json) {
		boolean ret = false;
		for(int i=0;i<pt.length();i++) {
			JSONObject existJson = pt.optJSONObject(i);
			String existPsid = existJson.optString("psid");
			String existCsid = existJson.optString("csid");
			String psid = json.optString("psid");
			String csid = json.optString("csid");
			if(existPsid.equals(psid) && existCsid.equals(csid)) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	public JSONArray getPortraits() {
		this.checkInitPortraitReq();
		return pt;
	}
	
	public int getPortraitSize() {
		return this.pt == null ? 0 : this.pt.length() == 0 ? 0 : this.pt.length();
	}
	
	@Override
	public String toString() {
		return this.root.toString();
	}
}
