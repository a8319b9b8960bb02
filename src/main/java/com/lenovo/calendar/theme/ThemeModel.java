/*
 * Carries one theme's full state between the network item, the unpacked XML config and the
 * database row. ThemeManager.toThemeModel fills the id, status, link, network name, introduction,
 * rank and times from a ThemeItem. parseThemeConfig adds the colours, top image name, owner and ad
 * fields. saveTheme writes every getter into one ContentValues row whose columns mirror these
 * fields, with color0 going to the theme_color column. clearInvalidThemes reads the link, name and
 * theme id to find the files and rows to delete.
 */
package com.lenovo.calendar.theme;

public class ThemeModel {
	
	//color
	private int color0;
	private int color1;
	private int color2;
	private int color3;
	private int color4;
	//theme id in net
	private int themeId;
	private int rank;
	private long startTime;
	private long endTime;
	//file name
	private String name;
	private String link;
	private int status;
	private int size;
	private String introduction;
	private String netName;
	private String owner;
	private String flashAdvJson;
	private String weekviewAdvJson;
	/**
	 * isAdv is 0 when the config has no is_adv value.
	 */
	private int isAdv;
	
	public void setColor0(int themeColor) {
		this.color0 = themeColor;
	}
	public int getColor0() {
		return color0;
	}
	public void setColor1(int color1) {
		this.color1 = color1;
	}
	public int getColor1() {
		return color1;
	}
	public void setColor2(int color2) {
		this.color2 = color2;
	}
	public int getColor2() {
		return color2;
	}
	public void setColor3(int color3) {
		this.color3 = color3;
	}
	public int getColor3() {
		return color3;
	}
	public void setColor4(int color4) {
		this.color4 = color4;
	}
	public int getColor4() {
		return color4;
	}
	public void setThemeId(int themeId) {
		this.themeId = themeId;
	}
	public int getThemeId() {
		return themeId;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public int getRank() {
		return rank;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public long getStartTime() {
		return startTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public long getEndTime() {
		return endTime;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String getLink() {
		return link;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getStatus() {
		return status;
	}
	public int getSize() {
		return size;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public String getIntroduction() {
		return introduction;
	}
	public void setNetName(String netName) {
		this.netName = netName;
	}
	public String getNetName() {
		return netName;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public String getOwner() {
		return owner;
	}
	public String getFlashAdvJson() {
		return flashAdvJson;
	}
	public void setFlashAdvJson(String flash_adv_json) {
		this.flashAdvJson = flash_adv_json;
	}
	public String getWeekviewAdvJson() {
		return weekviewAdvJson;
	}
	public void setWeekviewAdvJson(String weekview_adv_json) {
		this.weekviewAdvJson = weekview_adv_json;
	}
	public int getIsAdv() {
		return isAdv;
	}
	public void setIsAdv(int is_adv) {
		this.isAdv = is_adv;
	}

}
