package com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.dao.vo;

import com.lenovo.leos.cloud.lcp.common.util.CrcAdlerUtil;

/**
 * A birthday of the calendar's provider.
 */
public class BirthDay {

	private long id;
	private long sid;
	private String name;
	private String note;
	private long alertTime;
	private int birthdayReminders;
	private int isLunar;
	private int ignoreYear;
	private long localLastModifyTime;
	private long netLastModifyTime;
	private int hasAlarm;
	private int sex;
	private String photoUri;
	private long nextAlarmTime;
	private String phoneNumber;
	private long rawContactId;
	private int month;
	private int day;
	private int year;
	private int isDeleted;
	private int is_impored;
	private int isSystemHeadIcon;
	private int isLeapMonth;
	private int alertType;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public long getAlertTime() {
		return alertTime;
	}

	public void setAlertTime(long alertTime) {
		this.alertTime = alertTime;
	}

	public int getBirthdayReminders() {
		return birthdayReminders;
	}

	public void setBirthdayReminders(int birthdayReminders) {
		this.birthdayReminders = birthdayReminders;
	}

	public int getIsLunar() {
		return isLunar;
	}

	public void setIsLunar(int isLunar) {
		this.isLunar = isLunar;
	}

	public int getIgnoreYear() {
		return ignoreYear;
	}

	public void setIgnoreYear(int ignoreYear) {
		this.ignoreYear = ignoreYear;
	}

	public long getLocalLastModifyTime() {
		return localLastModifyTime;
	}

	public void setLocalLastModifyTime(long localLastModifyTime) {
		this.localLastModifyTime = localLastModifyTime;
	}

	public long getNetLastModifyTime() {
		return netLastModifyTime;
	}

	public void setNetLastModifyTime(long netLastModifyTime) {
		this.netLastModifyTime = netLastModifyTime;
	}

	public int getHasAlarm() {
		return hasAlarm;
	}

	public void setHasAlarm(int hasAlarm) {
		this.hasAlarm = hasAlarm;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getPhotoUri() {
		return photoUri;
	}

	public void setPhotoUri(String photoUri) {
		this.photoUri = photoUri;
	}

	public long getNextAlarmTime() {
		return nextAlarmTime;
	}

	public void setNextAlarmTime(long nextAlarmTime) {
		this.nextAlarmTime = nextAlarmTime;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public long getRawContactId() {
		return rawContactId;
	}

	public void setRawContactId(long rawContactId) {
		this.rawContactId = rawContactId;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(int isDeleted) {
		this.isDeleted = isDeleted;
	}

	public int getIs_impored() {
		return is_impored;
	}

	public void setIs_impored(int is_impored) {
		this.is_impored = is_impored;
	}

	public int getIsSystemHeadIcon() {
		return isSystemHeadIcon;
	}

	public void setIsSystemHeadIcon(int isSystemHeadIcon) {
		this.isSystemHeadIcon = isSystemHeadIcon;
	}

	public int getIsLeapMonth() {
		return isLeapMonth;
	}

	public void setIsLeapMonth(int isLeapMonth) {
		this.isLeapMonth = isLeapMonth;
	}

	public int getAlertType() {
		return alertType;
	}

	public void setAlertType(int alertType) {
		this.alertType = alertType;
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
	 * Checksum of what tells two birthdays apart (name and date), to find copies.
	 */
	public String getMainFieldChecksum() {
		return CrcAdlerUtil.crc32((name + "|" + year + "-" + month + "-" + day + "|" + isLunar + "|" + isLeapMonth).getBytes());
	}

	/**
	 * Checksum of all that is synced, to tell a local change.
	 */
	public String getContentCrcValue() {
		return CrcAdlerUtil.crc32((getMainFieldChecksum() + note + alertTime + birthdayReminders + ignoreYear + hasAlarm + sex
				+ photoUri + phoneNumber + isDeleted + alertType + data1 + data2 + data3 + data4 + data5).getBytes());
	}

}
