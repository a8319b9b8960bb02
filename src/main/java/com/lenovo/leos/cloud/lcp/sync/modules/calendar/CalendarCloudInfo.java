package com.lenovo.leos.cloud.lcp.sync.modules.calendar;

/**
 * What the cloud holds for the user: the event version and the counts of events, reminders and birthdays.
 */
public class CalendarCloudInfo {

	private long version;
	private int eventCount;
	private int reminderCount;
	private int birthdayCount;

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	public int getEventCount() {
		return eventCount;
	}

	public void setEventCount(int eventCount) {
		this.eventCount = eventCount;
	}

	public int getReminderCount() {
		return reminderCount;
	}

	public void setReminderCount(int reminderCount) {
		this.reminderCount = reminderCount;
	}

	public int getBirthdayCount() {
		return birthdayCount;
	}

	public void setBirthdayCount(int birthdayCount) {
		this.birthdayCount = birthdayCount;
	}
}
