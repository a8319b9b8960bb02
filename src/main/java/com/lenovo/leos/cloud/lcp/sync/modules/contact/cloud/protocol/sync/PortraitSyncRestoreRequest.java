/*
 * Builds a restore request whose "pt" array, attached in the constructor, receives server ids as
 * plain numbers; addSidList appends them in list order and can be called repeatedly.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.sync;

import com.lenovo.leos.cloud.lcp.sync.modules.contact.ContactProtocol;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PortraitSyncRestoreRequest extends ContactProtocol {
	
	JSONArray pt;
	
	public PortraitSyncRestoreRequest() throws JSONException {
		pt = new JSONArray();
		this.root.put("pt", pt);
	}
	
	public void addSidList(List<Long> sids) {
		for(Long ele: sids) {
			pt.put(ele);
		}
	}
	
	@Override
	public String toString() {
		return this.root.toString();
	}
}
