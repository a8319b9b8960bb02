package com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.vo;

import org.json.JSONObject;

/**
 * An attendee of an event.
 */
public class Attendee {

	private Long _id;
	private String attendeeName;
	private String attendeeEmail;
	private Integer attendeeStatus;
	private Integer attendeeRelationship;
	private Integer attendeeType;

	public Long get_id() {
		return _id;
	}

	public void set_id(Long _id) {
		this._id = _id;
	}

	public String getAttendeeName() {
		return attendeeName;
	}

	public void setAttendeeName(String attendeeName) {
		this.attendeeName = attendeeName;
	}

	public String getAttendeeEmail() {
		return attendeeEmail;
	}

	public void setAttendeeEmail(String attendeeEmail) {
		this.attendeeEmail = attendeeEmail;
	}

	public Integer getAttendeeStatus() {
		return attendeeStatus;
	}

	public void setAttendeeStatus(Integer attendeeStatus) {
		this.attendeeStatus = attendeeStatus;
	}

	public Integer getAttendeeRelationship() {
		return attendeeRelationship;
	}

	public void setAttendeeRelationship(Integer attendeeRelationship) {
		this.attendeeRelationship = attendeeRelationship;
	}

	public Integer getAttendeeType() {
		return attendeeType;
	}

	public void setAttendeeType(Integer attendeeType) {
		this.attendeeType = attendeeType;
	}

	public static Attendee parse(JSONObject json) {
		Attendee a = new Attendee();
		a.set_id(json.optLong("cid"));
		a.setAttendeeName(json.optString("name"));
		a.setAttendeeEmail(json.optString("email"));
		a.setAttendeeStatus(json.optInt("status"));
		a.setAttendeeRelationship(json.optInt("relationship"));
		a.setAttendeeType(json.optInt("type"));
		return a;
	}

	@Override
	public String toString() {
		return attendeeName + "|" + attendeeEmail + "|" + attendeeStatus + "|" + attendeeRelationship + "|" + attendeeType;
	}

}
