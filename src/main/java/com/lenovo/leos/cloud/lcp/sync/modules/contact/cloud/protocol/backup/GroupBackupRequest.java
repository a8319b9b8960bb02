/*
 * Builds the JSON body of a contact group backup: "device_id", "pid" and a "cg" array of add,
 * update and delete operations. The three public mutators all pass through addOp, which writes
 * only the ids it is given. So adds carry a cid, deletes carry a sid, and updates carry both.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.backup;

import com.lenovo.leos.cloud.lcp.sync.modules.contact.ContactProtocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupBackupRequest extends ContactProtocol{
	JSONObject requestBody  = new JSONObject();

	public GroupBackupRequest() {
		super();
	}
	
	public GroupBackupRequest(String devId, String pid){
		setDeviceId(devId);
		setPid(pid);
	}
	
	public GroupBackupRequest(String devId){
		this(devId,"-1");
	}

	/**
	 * True once any group operation has been added.
	 */
	public boolean hasBackupData(){
		return requestBody.opt("cg") != null;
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
	
	public void addGroup(int cid,String title) {
		this.addOp(cid, null, title,"add" );
	}

	/**
	 * Passes a null cid, so the entry holds only "sid", "n" and "op".
	 */
	public void delGroup(long sid,String title) {
		this.addOp(null, sid, title,"delete" );
	}

	/**
	 * A null sid keeps "op" as "update" and just omits "sid"; unlike the contact request, it is
	 * not turned into an add.
	 */
	public void updateGroup(int cid,Long sid,String title){
		this.addOp(cid, sid, title,"update" );
	}

	/**
	 * Boxed parameters let null mean "leave the key out". A JSON error is printed and that group
	 * is skipped.
	 */
	private void addOp(Integer cid,Long sid,String title,String op) {
		try {
			JSONArray groups = getGroupArray();
			JSONObject g = new JSONObject();
			if(cid!=null)
				g.put("cid", cid);
			if(sid!=null)
				g.put("sid", sid);
			g.put("n", title);
			g.put("op", op);
			groups.put(g);
		} catch (JSONException e) {
			e.printStackTrace();
		}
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
