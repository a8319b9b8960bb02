package com.lenovo.leos.cloud.lcp.sync.modules.calendar.calendarsupport.cloud.protocol;

/**
 * A request or answer body of the reminder/birthday sync.
 */
public interface CalendarSupportProtocol {

	byte[] toBytes();

	@Override
	String toString();
}
