/*
 * Collects portrait identifier strings into a "pt" array inside the inherited root object and
 * serializes that object; the array is created on first use and can be reset to empty.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.sync;

import com.lenovo.leos.cloud.lcp.sync.modules.contact.ContactProtocol;

import org.json.JSONArray;
import org.json.JSONException;

public class PhotoBatchRestoreRequest extends ContactProtocol {
	
	JSONArray psid;
	
	public void checkInitPortraitReq() {
		try {
			if(this.psid == null) {
				this.psid = new JSONArray();
				this.root.put("pt", this.psid);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void addPortrait(String psidStr) {
		this.checkInitPortraitReq();
		this.psid.put(psidStr);
	}
	
	@Override
	public String toString() {
		return this.root.toString();
	}
	
	public int getPortraitSize() {
		return this.psid == null ? 0 : this.psid.length() == 0 ? 0 : this.psid.length();
	}

	public void clearPortraits() {
		this.root.remove("pt");
		this.psid = null;
		// Re-creates an empty "pt" entry, so the serialized body still carries the key after
		// clearing.
		this.checkInitPortraitReq();
	}

}
