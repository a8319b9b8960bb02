package com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.vo;

import java.util.List;

/**
 * An event of the system calendar, with its attendees and reminders and its server id.
 */
public class Event {

	private Long _id;
	private Long sid;
	private String title;
	private String eventLocation;
	private String description;
	private Long dtStart;
	private Long dtEnd;
	private String duration;
	private Integer hasAttendeeData;
	private Integer accessLevel;
	private Integer availability;
	private Integer eventStatus;
	private Integer allDay;
	private String organizer;
	private String eventTimezone;
	private String rRule;
	private Long calendarId;
	private String originalId;
	private long src_sid;
	private String src_time;
	private List<Attendee> attendees;
	private List<Reminder> reminders;

	public Long get_id() {
		return _id;
	}

	public void set_id(Long _id) {
		this._id = _id;
	}

	public Long getSid() {
		return sid;
	}

	public void setSid(Long sid) {
		this.sid = sid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getEventLocation() {
		return eventLocation;
	}

	public void setEventLocation(String eventLocation) {
		this.eventLocation = eventLocation;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Long getDtStart() {
		return dtStart;
	}

	public void setDtStart(Long dtStart) {
		this.dtStart = dtStart;
	}

	public Long getDtEnd() {
		return dtEnd;
	}

	public void setDtEnd(Long dtEnd) {
		this.dtEnd = dtEnd;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public Integer getHasAttendeeData() {
		return hasAttendeeData;
	}

	public void setHasAttendeeData(Integer hasAttendeeData) {
		this.hasAttendeeData = hasAttendeeData;
	}

	public Integer getAccessLevel() {
		return accessLevel;
	}

	public void setAccessLevel(Integer accessLevel) {
		this.accessLevel = accessLevel;
	}

	public Integer getAvailability() {
		return availability;
	}

	public void setAvailability(Integer availability) {
		this.availability = availability;
	}

	public Integer getEventStatus() {
		return eventStatus;
	}

	public void setEventStatus(Integer eventStatus) {
		this.eventStatus = eventStatus;
	}

	public Integer getAllDay() {
		return allDay;
	}

	public void setAllDay(Integer allDay) {
		this.allDay = allDay;
	}

	public String getOrganizer() {
		return organizer;
	}

	public void setOrganizer(String organizer) {
		this.organizer = organizer;
	}

	public String getEventTimezone() {
		return eventTimezone;
	}

	public void setEventTimezone(String eventTimezone) {
		this.eventTimezone = eventTimezone;
	}

	public String getrRule() {
		return rRule;
	}

	public void setrRule(String rRule) {
		this.rRule = rRule;
	}

	public Long getCalendarId() {
		return calendarId;
	}

	public void setCalendarId(Long calendarId) {
		this.calendarId = calendarId;
	}

	public String getOriginalId() {
		return originalId;
	}

	public void setOriginalId(String originalId) {
		this.originalId = originalId;
	}

	public long getSrc_sid() {
		return src_sid;
	}

	public void setSrc_sid(long src_sid) {
		this.src_sid = src_sid;
	}

	public String getSrc_time() {
		return src_time;
	}

	public void setSrc_time(String src_time) {
		this.src_time = src_time;
	}

	public List<Attendee> getAttendees() {
		return attendees;
	}

	public void setAttendees(List<Attendee> attendees) {
		this.attendees = attendees;
	}

	public List<Reminder> getReminders() {
		return reminders;
	}

	public void setReminders(List<Reminder> reminders) {
		this.reminders = reminders;
	}
}
