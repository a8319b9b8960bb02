/*
 * Builds the JSON body of a contact backup upload: an object holding "device_id", "pid" and a "ct"
 * array of per-contact operations. Callers append add, update and delete entries through the
 * public methods, each of which gets "ct" through getContactArray, which creates it on first use.
 * Callers can then read the entry count and send the result of toString(). JSON errors from the
 * org.json calls are rethrown as IllegalStateException rather than swallowed.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.contact.cloud.protocol.backup;

import com.lenovo.leos.cloud.lcp.sync.modules.contact.ContactProtocol;
import com.lenovo.leos.cloud.lcp.sync.modules.contact.dao.po.field.Field;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactBackupRequest extends ContactProtocol {
	/**
	 * Every method reads or changes this one object, and entries build up in it until
	 * clearContactArray replaces "ct".
	 */
	JSONObject requestBody = new JSONObject();

	/**
	 * The no-argument form sets neither "device_id" nor "pid".
	 */
	public ContactBackupRequest() {
		super();
	}
	
	public ContactBackupRequest(String devId, String pid){
		setDeviceId(devId);
		setPid(pid);
	}
	
	/**
	 * Uses "-1" as the pid.
	 */
	public ContactBackupRequest(String devId) {
		this(devId,"-1");
	}
	
	/**
	 * Tests only whether the key exists, so after clearContactArray or a bare getContactArray call
	 * this returns true with zero entries.
	 */
	public boolean hasBackupData(){
		return requestBody.opt("ct") != null;
	}

	public int queryBackupSize() {
		JSONArray ja= requestBody.optJSONArray("ct");
		return (ja==null)?0:ja.length();
	}
	
	private void setDeviceId(String devId) {
		try {
			requestBody.put("device_id",devId);
		} catch (JSONException e) {
			throw new IllegalStateException("Unexcepted JSONException occured",e);
		}
	}
	
	private void setPid(String pid){
		try {
			requestBody.put("pid",pid);
		} catch (JSONException e) {
			throw new IllegalStateException("Unexcepted JSONException occured",e);
		}
	}

	public void addContact(int cid, boolean starred, List<Field> fields, List<Long> cgids) {
		try {
			buildOperatin(cid,starred,fields, cgids, null, "add");
		} catch (JSONException e) {
			throw new IllegalStateException("Unexcepted JSONException occured",e);
		}
	}
	
	/**
	 * Delete entries carry only "op" and "sid", with no cid, star flag or fields.
	 */
	public void delContact(long sid) {
		try {
			JSONArray contacts = getContactArray();
			JSONObject operation = new JSONObject();
			operation.put("op","delete");
			operation.put("sid",sid);
			contacts.put(operation);
		} catch (JSONException e) {
			throw new IllegalStateException("Unexcepted JSONException occured",e);
		}
	}

	public void updateContact(int cid, boolean starred, List<Field> fields, List<Long> cgids, String sid) {
		try {
			buildOperatin(cid,starred,fields, cgids, sid, "update");
		} catch (JSONException e) {
			throw new IllegalStateException("Unexcepted JSONException occured",e);
		}
	}
	
	/**
	 * Writes one entry with "op", optional "cg" group ids, optional "fs" fields, an optional
	 * numeric "sid", then "cid" and "st". A sid of "42" becomes the number 42; a non-numeric sid
	 * throws NumberFormatException, which the callers' JSONException handlers do not catch.
	 */
	private void buildOperatin(int cid, boolean starred, List<Field> fields, List<Long> cgids, String sid,String op) throws JSONException {
		JSONArray contacts = getContactArray();
		JSONObject operation = new JSONObject();
		
		// an update without a server id is sent as an add
		op = (sid==null&&"update".equals(op))?"add":op;
		
		operation.put("op", op);
		if(cgids!=null){
			operation.put("cg",new JSONArray(cgids));
		}
		if(fields!=null){
			operation.put("fs",buildFieldArray(fields));
		}
		if(sid!=null){
			operation.put("sid",Long.valueOf(sid));
		}
		operation.put("cid",cid);
		operation.put("st",starred);
		contacts.put(operation);
	}
	
	private JSONArray buildFieldArray(List<Field> fields) throws JSONException {
		JSONArray ret = new JSONArray();
		for(Field field : fields){
			ret.put(toJSONObj(field));
		}
		return ret;
	}
	
	/**
	 * Each field becomes {"t": mimetype, "f": flag, "v": value}.
	 */
	private JSONObject toJSONObj(Field field) throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("t",field.mimetype);
		obj.put("f",field.flag);
		obj.put("v",field.value);
		return obj;
	}

	

	/**
	 * Returns the live array stored in the body and creates an empty one on first use, so callers
	 * that put into it change the request directly.
	 */
	public JSONArray getContactArray() {
		JSONArray contacts = requestBody.optJSONArray("ct");
		if(contacts==null){
			contacts = new JSONArray();
			try {
				requestBody.put("ct",contacts);
			} catch (JSONException e) {
				throw new IllegalStateException("Unexcepted JSONException occured",e);
			}
		}
		return contacts;
	}
	
	/**
	 * Stores a new empty array, so arrays handed out earlier by getContactArray are no longer part
	 * of the body.
	 */
	public void clearContactArray(){
		JSONArray contacts = new JSONArray();
		try {
			requestBody.put("ct",contacts);
		} catch (JSONException e) {
			throw new IllegalStateException("Unexcepted JSONException occured",e);
		}
	}

	public String toString() {
		return requestBody.toString();
	}
}
