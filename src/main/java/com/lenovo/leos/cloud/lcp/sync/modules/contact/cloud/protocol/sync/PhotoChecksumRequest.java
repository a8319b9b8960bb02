/*
 * Builds a checksum request body in which server portraits go into a "pt" array as sid/adler pairs
 * and client portraits go into a "cpt" array as cid/adler pairs, with an optional "version" number
 * beside them. Each array is created on first use and attached to the inherited root object, so
 * adds can come in any order, and toString serializes that root.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.sync;

import com.lenovo.leos.cloud.lcp.sync.modules.contact.ContactProtocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoChecksumRequest extends ContactProtocol {
	
	JSONArray cpt;
	JSONArray pt;
	
	public void checkInitContactGroupReq() {
		try {
			if(cpt == null) {
				cpt = new JSONArray();
				root.put("cpt", cpt);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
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
	
	public void addPortrait(String sid,String adler) {
		try {
			this.checkInitPortraitReq();
			JSONObject json = new JSONObject();
			json.put("sid", sid);
			json.put("adler", adler);
			pt.put(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Also creates the "pt" array, so the body carries an empty "pt" key even when only client
	 * portraits are added.
	 */
	public void addClientPortrait(Integer cid,String adler) {
		try {
			this.checkInitPortraitReq();
			this.checkInitContactGroupReq();
			JSONObject json = new JSONObject();
			json.put("cid", cid);
			json.put("adler", adler);
			cpt.put(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	
	public void setVersion(Long version) {
		try {
			this.root.put("version", version);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return this.root.toString();
	}
}
