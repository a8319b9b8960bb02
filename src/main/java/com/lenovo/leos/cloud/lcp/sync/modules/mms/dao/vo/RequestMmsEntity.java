package com.lenovo.leos.cloud.lcp.sync.modules.mms.dao.vo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One MMS as the cloud knows it: address, date, box type (msg_box) and lock flag. A message is
 * told apart by its address, date and type.
 */
public class RequestMmsEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String pduId;
	private String address;
	private long date;
	private int type;
	private int locked;
	private String tmpFilepath;

	public RequestMmsEntity() {
	}

	public RequestMmsEntity(String pduId, String address, long date, int type, int locked) {
		this.pduId = pduId;
		this.address = address;
		this.date = date;
		this.type = type;
		this.locked = locked;
	}

	public String getPduId() { return pduId; }
	public String getAddress() { return address; }
	public long getDate() { return date; }
	public int getType() { return type; }
	public int getLocked() { return locked; }
	public String getTmpFilepath() { return tmpFilepath; }
	public void setTmpFilepath(String tmpFilepath) { this.tmpFilepath = tmpFilepath; }

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("address", address);
		json.put("date", date);
		json.put("type", type);
		json.put("locked", locked);
		return json;
	}

	public void parse(JSONObject json) {
		address = json.optString("address", null);
		date = json.optLong("date");
		type = json.optInt("type");
		locked = json.optInt("locked");
	}

	/**
	 * The cloud's message list ("phonelist") uses the same keys.
	 */
	public void parseFromPhoneList(JSONObject json) {
		parse(json);
	}
}
