package com.lenovo.calendar.reminder;

/**
 * Lead times of a reminder as stored in its alarm_time column: indices into
 * CalendarUris.AHEAD_TIMES (minutes), so each also indexes the reminder_minutes_labels array.
 */
public class AlertPreferenceHelp {
	public static final int FIVE_MINUTES = 2;
	public static final int FIFTEEN_MINUTES = 4;
	public static final int THIRTY_MINUTES = 7;
	public static final int ONE_HOUR = 9;
	public static final int TWO_HOURS = 10;
	public static final int THREE_HOURS = 11;
	public static final int ONE_DAY = 14;
	public static final int TWO_DAYS = 15;
	public static final int ONE_WEEK = 16;

	/** Row of reminder_minutes_labels2 (the lead-time picker) to its label in reminder_minutes_labels. */
	public static final int[] MINUTES_INDICES = {0, FIVE_MINUTES, FIFTEEN_MINUTES, THIRTY_MINUTES, ONE_HOUR, TWO_HOURS,
			THREE_HOURS, ONE_DAY, TWO_DAYS, ONE_WEEK};
}
