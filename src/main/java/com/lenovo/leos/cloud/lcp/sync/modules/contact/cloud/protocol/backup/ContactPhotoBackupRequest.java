/*
 * Builds the JSON body of a contact photo backup: "device_id", "pid" and a "pt" array whose
 * entries either upload an image for a server id or delete one. Entries are appended through
 * getPortraitArray, which creates "pt" on demand. JSON errors are printed and that entry or field
 * is dropped instead of thrown.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.backup;

import com.lenovo.leos.cloud.lcp.sync.modules.contact.ContactProtocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactPhotoBackupRequest extends ContactProtocol{
	JSONObject requestBody  = new JSONObject();

	public ContactPhotoBackupRequest(){
		super();
	}
	
	public ContactPhotoBackupRequest(String devId, String pid){
		setDeviceId(devId);
		setPid(pid);
	}
	
	/**
	 * Uses "-1" as the pid.
	 */
	public ContactPhotoBackupRequest(String devId) {
		this(devId,"-1");
	}
	
	/**
	 * Tests only whether the key exists, so this stays true after clearOperations leaves an empty
	 * "pt".
	 */
	public boolean hasBackupData(){
		return requestBody.opt("pt") != null;
	}
	
	public int operationCount(){
		JSONArray ops = requestBody.optJSONArray("pt");
		return (ops==null)?0:ops.length();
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
	 * Removing the key and then fetching the array leaves an empty "pt" array rather than no key.
	 */
	public void clearOperations() {
		try {
			requestBody.remove("pt");
			getPortraitArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Upload entries have no "op" key; only delete entries set one. The sid stays a string here.
	 */
	public void addPortrait(String sid, String imgString) {
		try {
			JSONObject portrait = new JSONObject();
			portrait.put("sid",sid);
			portrait.put("img",imgString);
			getPortraitArray().put(portrait);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void delPortrait(String sid) {
		try {
			JSONObject portrait = new JSONObject();
			portrait.put("sid",sid);
			portrait.put("op","delete");
			getPortraitArray().put(portrait);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private JSONArray getPortraitArray() throws JSONException {
		JSONArray portraits = requestBody.optJSONArray("pt");
		if(portraits == null){
			portraits = new JSONArray();
			requestBody.put("pt", portraits );
		}
		return portraits;
	}
	
	public String toString() {
		return requestBody.toString();
	}

}
