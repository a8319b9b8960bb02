package com.lenovo.leos.cloud.lcp.sync.modules.smsv2.dao.po;

import com.lenovo.leos.cloud.lcp.sync.modules.smsv2.util.SmsUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message of content://sms, and its JSON form in backup and restore bodies.
 */
public class Sms implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private int threadId;
	private String address;
	private long date;
	private int read;
	private int status;
	private int type;
	private String subject;
	private String body;
	private String serviceCenter;
	private int locked;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getThreadId() { return threadId; }
	public void setThreadId(int threadId) { this.threadId = threadId; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public long getDate() { return date; }
	public void setDate(long date) { this.date = date; }
	public int getRead() { return read; }
	public void setRead(int read) { this.read = read; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public String getSubject() { return subject; }
	public void setSubject(String subject) { this.subject = subject; }
	public String getBody() { return body; }
	public void setBody(String body) { this.body = body; }
	public String getServiceCenter() { return serviceCenter; }
	public void setServiceCenter(String serviceCenter) { this.serviceCenter = serviceCenter; }
	public int getLocked() { return locked; }
	public void setLocked(int locked) { this.locked = locked; }

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", id);
		json.put("address", address);
		json.put("date", date);
		json.put("read", read);
		json.put("status", status);
		json.put("type", type);
		json.put("subject", subject);
		json.put("body", body);
		json.put("service_center", serviceCenter);
		json.put("locked", locked);
		return json;
	}

	public static Sms fromJson(JSONObject json) {
		Sms sms = new Sms();
		sms.id = json.optInt("id");
		sms.address = json.optString("address", null);
		sms.date = json.optLong("date");
		sms.read = json.optInt("read");
		sms.status = json.optInt("status");
		sms.type = json.optInt("type");
		sms.subject = json.optString("subject", null);
		sms.body = json.optString("body", null);
		sms.serviceCenter = json.optString("service_center", null);
		sms.locked = json.optInt("locked");
		return sms;
	}

	/**
	 * Two messages are equal when their dedup keys (SmsUtil.getSmsUid) are.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Sms && SmsUtil.getSmsUid(this).equals(SmsUtil.getSmsUid((Sms) o));
	}

	@Override
	public int hashCode() {
		return SmsUtil.getSmsUid(this).hashCode();
	}
}
