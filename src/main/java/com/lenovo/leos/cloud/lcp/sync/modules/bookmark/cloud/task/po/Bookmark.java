package com.lenovo.leos.cloud.lcp.sync.modules.bookmark.cloud.task.po;

/**
 * One browser bookmark as synced.
 */
public class Bookmark {

	private String title;
	private String url;
	private String date;
	private String favicon;
	private String extend;
	private String sid;
	private int visits;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getFavicon() {
		return favicon;
	}

	public void setFavicon(String favicon) {
		this.favicon = favicon;
	}

	public String getExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public int getVisits() {
		return visits;
	}

	public void setVisits(int visits) {
		this.visits = visits;
	}
}
