/*
 * Builds the JSON body that asks the server for contact groups: "device_id", "pid" and a "cg"
 * array of numeric server ids, as in the sample above. Ids are added one at a time through
 * getGroupArray, which creates the array on first use.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.restore;

import com.lenovo.leos.cloud.lcp.sync.modules.contact.ContactProtocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 {
 "device_id":"100",
 "cg":[1]
 }
 */
public class GroupRestoreRequest extends ContactProtocol{
	JSONObject requestBody  = new JSONObject();

	public GroupRestoreRequest() {
		super();
	}

	public GroupRestoreRequest(String devId, String pid){
		setDeviceId(devId);
		setPid(pid);
	}

	public GroupRestoreRequest(String devId) {
		this(devId,"-1");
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
	 * A null or non-numeric id throws NumberFormatException, which is caught and printed, so the
	 * group is skipped.
	 */
	public void addGroup(String sid) {
		try {
			getGroupArray().put(Long.valueOf(sid));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Also creates an empty "cg" if none exists, so a request that was only counted still sends
	 * "cg":[].
	 */
	public int getRestoreGroupSize(){
		int length = 0;
		try {
			length = getGroupArray().length();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return length;
	}

	private JSONArray getGroupArray() throws JSONException {
		JSONArray groups = requestBody.optJSONArray("cg");
		if(groups == null){
			groups = new JSONArray();
			requestBody.put("cg", groups );
		}
		return groups;
	}
	public String toString() {
		return requestBody.toString();
	}
}
