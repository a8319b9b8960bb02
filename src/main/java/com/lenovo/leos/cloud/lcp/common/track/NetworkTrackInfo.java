package com.lenovo.leos.cloud.lcp.common.track;

/**
 * The result of the last network check, with when it was made.
 */
public class NetworkTrackInfo {

	private final String type;
	private final String status;
	private final long time = System.currentTimeMillis();

	public NetworkTrackInfo(String type, String status) {
		this.type = type;
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public String getStatus() {
		return status;
	}

	public long getTime() {
		return time;
	}
}
