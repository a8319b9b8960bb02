/*
 * Holds one theme entry as read from the sync response JSON by ThemeSync.parseTheme: id, status,
 * download URL, display name, intro text, start and end times, and a rank.
 * ThemeManager.toThemeModel copies every field into a ThemeModel. Fields whose key is absent from
 * the JSON keep Java defaults, 0 for numbers and null for strings.
 */
package com.lenovo.calendar.theme;

public class ThemeItem {

	private int id;
	private int status;
	private String themeUrl;
	private String name;
	private String intro;
	private long startTime;
	private long endTime;
	private int rank;

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setThemeUrl(String themeUrl) {
		this.themeUrl = themeUrl;
	}

	public String getThemeUrl() {
		return themeUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getIntro() {
		return intro;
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

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getRank() {
		return rank;
	}

}
