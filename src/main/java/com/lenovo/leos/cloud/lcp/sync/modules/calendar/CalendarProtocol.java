package com.lenovo.leos.cloud.lcp.sync.modules.calendar;

/**
 * A request or answer body of the calendar sync.
 */
public interface CalendarProtocol {

	byte[] toBytes();

	@Override
	String toString();
}
