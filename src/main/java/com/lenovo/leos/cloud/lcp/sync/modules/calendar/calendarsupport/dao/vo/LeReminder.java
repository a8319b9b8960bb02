package com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.vo;

import com.lenovo.leos.cloud.lcp.common.util.CrcAdlerUtil;

/**
 * A reminder of the calendar's provider.
 */
public class LeReminder {

	private long id;
	private long sid;
	private String title;
	private long startDate;
	private int dayOfMonth;
	private int hasAlarm;
	private String description;
	private String otherDescription;
	private int cardReminders;
	private int alarmTime;
	private int alarmtype;
	private int type;
	private int skipCount;
	private long smsId;
	private String flightId;
	private String fromLocation;
	private String toLocation;
	private int state;
	private long nextAlarmTime;
	private String org;
	private long lastModifyTime;
	private int alertType;
	private String tag;
	private String data1;
	private String data2;
	private String data3;
	private String data4;
	private String data5;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getSid() {
		return sid;
	}

	public void setSid(long sid) {
		this.sid = sid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public int getDayOfMonth() {
		return dayOfMonth;
	}

	public void setDayOfMonth(int dayOfMonth) {
		this.dayOfMonth = dayOfMonth;
	}

	public int getHasAlarm() {
		return hasAlarm;
	}

	public void setHasAlarm(int hasAlarm) {
		this.hasAlarm = hasAlarm;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getOtherDescription() {
		return otherDescription;
	}

	public void setOtherDescription(String otherDescription) {
		this.otherDescription = otherDescription;
	}

	public int getCardReminders() {
		return cardReminders;
	}

	public void setCardReminders(int cardReminders) {
		this.cardReminders = cardReminders;
	}

	public int getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(int alarmTime) {
		this.alarmTime = alarmTime;
	}

	public int getAlarmtype() {
		return alarmtype;
	}

	public void setAlarmtype(int alarmtype) {
		this.alarmtype = alarmtype;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSkipCount() {
		return skipCount;
	}

	public void setSkipCount(int skipCount) {
		this.skipCount = skipCount;
	}

	public long getSmsId() {
		return smsId;
	}

	public void setSmsId(long smsId) {
		this.smsId = smsId;
	}

	public String getFlightId() {
		return flightId;
	}

	public void setFlightId(String flightId) {
		this.flightId = flightId;
	}

	public String getFromLocation() {
		return fromLocation;
	}

	public void setFromLocation(String fromLocation) {
		this.fromLocation = fromLocation;
	}

	public String getToLocation() {
		return toLocation;
	}

	public void setToLocation(String toLocation) {
		this.toLocation = toLocation;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getNextAlarmTime() {
		return nextAlarmTime;
	}

	public void setNextAlarmTime(long nextAlarmTime) {
		this.nextAlarmTime = nextAlarmTime;
	}

	public String getOrg() {
		return org;
	}

	public void setOrg(String org) {
		this.org = org;
	}

	public long getLastModifyTime() {
		return lastModifyTime;
	}

	public void setLastModifyTime(long lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}

	public int getAlertType() {
		return alertType;
	}

	public void setAlertType(int alertType) {
		this.alertType = alertType;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getData1() {
		return data1;
	}

	public void setData1(String data1) {
		this.data1 = data1;
	}

	public String getData2() {
		return data2;
	}

	public void setData2(String data2) {
		this.data2 = data2;
	}

	public String getData3() {
		return data3;
	}

	public void setData3(String data3) {
		this.data3 = data3;
	}

	public String getData4() {
		return data4;
	}

	public void setData4(String data4) {
		this.data4 = data4;
	}

	public String getData5() {
		return data5;
	}

	public void setData5(String data5) {
		this.data5 = data5;
	}

	/**
	 * Checksum of what tells two reminders apart (title, start and type), to find copies.
	 */
	public String getMainFieldChecksum() {
		return CrcAdlerUtil.crc32((title + "|" + startDate + "|" + type).getBytes());
	}

	/**
	 * Checksum of all that is synced, to tell a local change.
	 */
	public String getContentCrcValue() {
		return CrcAdlerUtil.crc32((getMainFieldChecksum() + dayOfMonth + hasAlarm + description + otherDescription + cardReminders
				+ alarmTime + alarmtype + skipCount + smsId + flightId + fromLocation + toLocation + state + org + alertType + tag
				+ data1 + data2 + data3 + data4 + data5).getBytes());
	}

}
