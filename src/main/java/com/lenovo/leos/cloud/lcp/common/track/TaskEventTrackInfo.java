package com.lenovo.leos.cloud.lcp.common.track;

/**
 * One finished task's event, queued for reporting.
 */
public class TaskEventTrackInfo {

	private final String event;
	private final int resultCode;
	private final int cost;
	private final int number;
	private final String urlStr;
	private final String rootCauseMsg;
	private final long time = System.currentTimeMillis();

	public TaskEventTrackInfo(String event, int resultCode, int cost, int number, String urlStr, String rootCauseMsg) {
		this.event = event;
		this.resultCode = resultCode;
		this.cost = cost;
		this.number = number;
		this.urlStr = urlStr;
		this.rootCauseMsg = rootCauseMsg;
	}

	public String getEvent() {
		return event;
	}

	public int getResultCode() {
		return resultCode;
	}

	public int getCost() {
		return cost;
	}

	public String getNumber() {
		return String.valueOf(number);
	}

	public String getUrlStr() {
		return urlStr;
	}

	public String getRootCauseMsg() {
		return rootCauseMsg;
	}

	public long getTime() {
		return time;
	}
}
