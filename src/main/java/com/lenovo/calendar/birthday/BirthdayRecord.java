/*
 * Holds one contact's birthday: name, phone number, a year/month/day triple, lunar and
 * unknown-year flags, and ids that link it to its contact and its stored event. The string-based
 * constructor fills the date from a birthday string and picks the parser by the lunar flag. The
 * other constructors take the date parts directly or keep the field defaults.
 */
package com.lenovo.calendar.birthday;

import java.util.Calendar;
import java.util.Date;

public class BirthdayRecord {

	private String name;
	/**
	 * The defaults of year 3333, month 1 and day 1 stay whenever a constructor leaves the date
	 * unset, including when a solar date string fails to parse.
	 */
	private int year = 3333;
	private int month = 1;
	private int day = 1; 
	private int unknownYear;
	private int isLunar;
	private String phoneNum;
	private int isDeleted;
	
	private int alertType;
	
	private long birthdayId;
	private long eventId;
	private long contactId;
	private long contactDbVersion;
	private String account;
	private boolean pending;
	private String birthStr;
	
	
	public BirthdayRecord() {
		name = "";
		phoneNum = "";
		year = 3333;
		month = 1;
		day = 1;
		
	}
		
	
	/**
	 * isLunar, unknownYear and alertType are not set here and keep 0; a null name or phone number
	 * becomes an empty string.
	 */
	public BirthdayRecord(String name, String phoneNum, int year, int month,
			int day, long contactId, int isDeleted, long birthdayId, String account) {
		this.name = name != null ? name : "";
		this.phoneNum = phoneNum != null ? phoneNum : "";
		this.year = year;
		this.month = month;
		this.day = day;	
		this.contactId = contactId;
		this.account = account;
		this.pending = false;
		this.isDeleted = isDeleted;
		this.birthdayId = birthdayId;
	}
	
	/**
	 * With isLunar 0 the string goes through BirthdayUtils.parseBirthDate and a Calendar and
	 * alertType becomes 2; with any other value the three BirthdayUtils getters read year, month
	 * and day from the string and alertType becomes 1.
	 */
	public BirthdayRecord(String name, String phoneNum, String dateString, long contactId,String account,int isLunar){
		this.name = name != null ? name : "";
		this.phoneNum =phoneNum != null ? phoneNum : "";
		this.birthStr = dateString;
		this.isLunar = isLunar;
		if(this.isLunar == 0){
			Date tmpDate = BirthdayUtils.parseBirthDate(dateString);
			if (tmpDate != null) {
				long birthdate = tmpDate.getTime();
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(birthdate);
				year = calendar.get(Calendar.YEAR);
				// Calendar months start at 0, so adding 1 gives 1 to 12; for example, a parsed
				// March date has MONTH 2 and gives month 3.
				month = calendar.get(Calendar.MONTH) + 1;
				day = calendar.get(Calendar.DAY_OF_MONTH);
			}
			unknownYear = 0;
			alertType = 2;
		}else {
			year = BirthdayUtils.getYearFromDate(birthStr);
			month = BirthdayUtils.getMonthFromDate(birthStr);
			day = BirthdayUtils.getDayFromDate(birthStr);
			alertType = 1;
		}
		// Sets unknownYear for both branches and overrides the 0 assigned above: a year of 0 marks
		// the year as unknown. A failed solar parse leaves year at 3333, so unknownYear stays 0.
		if(year ==0){
			unknownYear = 1;
		}
		else {
			unknownYear = 0;
		}
		
		this.contactId = contactId;
		this.account = account;
		this.pending = false;
	}
	
	public String getName() {
		return name;
	}
	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the phoneNum
	 */
	public String getPhoneNum() {
		return phoneNum;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}
	
	public int getIsDeleted() {
		return isDeleted;
	}

	public int getIsLunar(){
		return isLunar;
	}
	public int getUnknownYear(){
		return unknownYear;
	}
	/**
	 * 获取联系人生日最后更新的时间
	 */
	public long getContactDbVersion() {
		return contactDbVersion;
	}
	/**
	 * 设置联系人生日最后更新的时间
	 * @param versionOfContactDb
	 */
	public void setContactDbVersion(long versionOfContactDb) {
		this.contactDbVersion = versionOfContactDb;
	}
	/**
	 * get AlertType
	 */
	public int getAlertType() {
		return alertType;
	}
	/**
	 * set AlertType
	 * @param alertType
	 */
	public void setAlertType(int alertType) {
		this.alertType = alertType;
	}
	
	/**
	 * 获取生日在db中的ID号
	 */
	public long getBirthdayId() {
		return birthdayId;
	}
	/**
	 * 设置生日在db中的ID号
	 * @param id
	 */
	public void setBirthdayId(long id) {
		this.birthdayId = id;
	}
	
	/**
	 * 获取生日在calendar_event 中的id
	 */
	public long getEventId() {
		return eventId;
	}
	/**
	 * 设置生日在calendar_event中的id
	 * @param id
	 */
	public void setEventId(long id) {
		this.eventId = id;
	}
	
	/**
	 * 获取联系人id
	 */
	public long getContactId() {
		return contactId;
	}
	
	/**
	 * 设置此生日的正农历
	 * @param isLunar
	 */
 	public void setIsLunar(int isLunar) {
		this.isLunar = isLunar;
	}
}
