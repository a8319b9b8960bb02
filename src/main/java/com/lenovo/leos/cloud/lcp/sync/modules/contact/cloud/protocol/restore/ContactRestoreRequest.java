/*
 * Builds the JSON body that asks the server for contacts: "device_id", "pid" and a "ct" array of
 * ids to restore. Ids can be added one at a time, or in bulk from a JSONArray or a List.
 * getRequestBody exposes the live body for direct edits.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.restore;

import com.lenovo.leos.cloud.lcp.sync.modules.contact.ContactProtocol;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactRestoreRequest extends ContactProtocol{
	JSONObject requestBody  = new JSONObject();
	
	public ContactRestoreRequest() {
		super();
	}
	
	public ContactRestoreRequest(String devId, String pid){
		setDeviceId(devId);
		setPid(pid);
	}
	
	public ContactRestoreRequest(String devId) {
		this(devId,"-1");
	}
	
	/**
	 * Unlike the photo and group requests, this needs a non-empty "ct"; an empty array left by
	 * clearContactArray counts as no data.
	 */
	public boolean hasRestoreData(){
		return requestBody.optJSONArray("ct") != null && requestBody.optJSONArray("ct").length()>0;
	}

	public int queryRestoreSize() {
		JSONArray ja= requestBody.optJSONArray("ct");
		return (ja==null)?0:ja.length();
	}
	
	private void setDeviceId(String devId) {
		try {
			requestBody.put("device_id",devId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void setPid(String pid){
		try {
			requestBody.put("pid",pid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the id as the given string, not parsed to a number.
	 */
	public void addRawContact(String sid) {
		try {
			getContactArray().put(sid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private JSONArray getContactArray() throws JSONException {
		JSONArray groups = requestBody.optJSONArray("ct");
		if(groups == null){
			groups = new JSONArray();
			requestBody.put("ct", groups );
		}
		return groups;
	}
	
	/**
	 * With no "ct" yet, the caller's array itself becomes "ct", so later additions also show up in
	 * it; otherwise its elements are copied onto the end of the existing array.
	 */
	public void addContactArray(JSONArray contact){
		JSONArray groups = requestBody.optJSONArray("ct");
		try {
			if (groups == null) {
				requestBody.put("ct", contact);
			} else {
				for (int i = 0; i < contact.length(); i++) {
					groups.put(contact.get(i));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Elements are appended as they are, with no type conversion; putting the array back just
	 * rewrites the same key when it already was "ct".
	 */
	public void addContactArray(List contact){
		JSONArray groups = requestBody.optJSONArray("ct");
		if (groups == null) {
			groups = new JSONArray();
		}
		for (int i=0;i<contact.size();i++) {
			groups.put(contact.get(i));
		}
		try {
			requestBody.put("ct", groups);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void clearContactArray(){
		try {
			requestBody.put("ct",new JSONArray());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String toString() {
		return requestBody.toString();
	}
	
	/**
	 * Returns the live body, not a copy.
	 */
	public JSONObject getRequestBody(){
		return  requestBody;
	}
}
