package com.lenovo.leos.cloud.lcp.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Measures how long something took, with named marks in between.
 */
public final class TimeSpan {

	private final long start = System.currentTimeMillis();
	private long stop = -1;
	private final Map<String, Long> records = new HashMap<String, Long>();

	private TimeSpan() {
	}

	public static TimeSpan start() {
		return new TimeSpan();
	}

	public void stop() {
		stop = System.currentTimeMillis();
	}

	/**
	 * Milliseconds from start to stop (to now while not stopped).
	 */
	public long wholeSpan() {
		return (stop < 0 ? System.currentTimeMillis() : stop) - start;
	}

	public void record(String mark) {
		records.put(mark, System.currentTimeMillis());
	}

	public long span(String from, String to) {
		Long a = records.get(from);
		Long b = records.get(to);
		return a == null || b == null ? -1 : b - a;
	}
}
