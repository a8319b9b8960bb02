package com.lenovo.calendar.birthday;

/**
 * 生日年龄类
 */
public class BirthdayAgeInfo {
	/**
	 * Holds plain values only; callers compute the age and days left and set them here.
	 */
	private int age;       //年龄
	private String date;   //日期
	private int lunar;     //公历或农历
	private int daysLeft;  //距生日天数
	
	/**
	 * 获取年龄
	 */
	public int getAge() {
		return age;
	}
	
	/**
	 * 设置年龄
	 * @param age
	 */
	public void setAge(int age) {
		this.age = age;
	}
	
	/**
	 * 获取公历或农历
	 */
	public int getLunar() {
		return lunar;
	}
	
	/**
	 * 设置公历或农历
	 * @param islunar
	 */
	public void setLunar(int islunar) {
		this.lunar = islunar;
	}
	
	/**
	 * 获取距生日天数;
	 */
	public int getDaysLeft() {
		return daysLeft;
	}
	
	/**
	 * 设置距生日天数;
	 * @param leftday
	 */
	public void setDaysLeft(int leftday) {
		this.daysLeft = leftday;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
}
