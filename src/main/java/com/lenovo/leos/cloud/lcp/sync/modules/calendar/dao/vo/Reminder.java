package com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.vo;

import org.json.JSONObject;

/**
 * A reminder (alert before the start) of an event.
 */
public class Reminder {

	private Long _id;
	private Integer minute;
	private Integer method;

	public Long get_id() {
		return _id;
	}

	public void set_id(Long _id) {
		this._id = _id;
	}

	public Integer getMinute() {
		return minute;
	}

	public void setMinute(Integer minute) {
		this.minute = minute;
	}

	public Integer getMethod() {
		return method;
	}

	public void setMethod(Integer method) {
		this.method = method;
	}

	/**
	 * Null for an entry that is not an object.
	 */
	public static Reminder parse(JSONObject json) {
		if (json == null) {
			return null;
		}
		Reminder r = new Reminder();
		r.set_id(json.optLong("cid"));
		r.setMinute(json.optInt("minutes"));
		r.setMethod(json.optInt("method"));
		return r;
	}

	@Override
	public String toString() {
		return minute + "|" + method;
	}

}
