/*
 * Builds the JSON body that asks the server for contact photos: "device_id", "pid" and a "pt"
 * array of numeric server ids, as in the sample above. getPortraitArray creates the array on
 * demand for adding, counting and clearing, and errors are printed rather than thrown.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.restore;

import com.lenovo.leos.cloud.lcp.sync.modules.contact.ContactProtocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
{
	"device_id":"100",
	"pt":[1]
}
 */
public class ContactPhotoRestoreRequest extends ContactProtocol{
	JSONObject requestBody  = new JSONObject();

	public ContactPhotoRestoreRequest(){
		super();
	}
	
	public ContactPhotoRestoreRequest(String devId, String pid){
		setDeviceId(devId);
		setPid(pid);
	}
	
	public ContactPhotoRestoreRequest(String devId) {
		this(devId,"-1");
	}
	
	public boolean hasRestoreData(){
		return requestBody.opt("pt") != null;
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
	 * The string id is parsed to a long, e.g. "17" becomes 17. A null or non-numeric id throws
	 * NumberFormatException, which is caught and printed, so nothing is added.
	 */
	public void addPortrait(String sid) {
		try {
			getPortraitArray().put(Long.valueOf(sid));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates "pt" as a side effect, so calling this on an empty request makes hasRestoreData
	 * return true.
	 */
	public int getPortraitSize(){
		int length = 0;
		try {
			length = getPortraitArray().length();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return length;
	}
	
	/**
	 * Leaves an empty "pt" array in place.
	 */
	public void clearPortraits(){
		try {
			requestBody.remove("pt");
			getPortraitArray();
		} catch (Exception e) {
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
