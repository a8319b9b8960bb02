/*
 * Orders day items by priority, higher first, and within equal priority by the time of day of
 * beginTime only, ignoring the calendar date.
 */
package com.lenovo.calendar.day;

import java.util.Date;

public class DayEventSortKey implements Comparable {
	public int priority;

	public long beginTime = -1;

	@Override
	public int compareTo(Object another) {
		// Any object that is not a DayEventSortKey causes a ClassCastException here.
		return compareWith((DayEventSortKey) another);
	}

	public long getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(long mBegin) {
		this.beginTime = mBegin;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int compareWith(DayEventSortKey another) {

		int result = 0;
		if (this.priority == another.priority) {
			Date date = new Date();
			date.setTime(another.beginTime);

			Date thisDate = new Date();
			thisDate.setTime(this.beginTime);
			// Setting day 1 first stops the month change from rolling over; for example, Jan 31
			// set to February would otherwise become March.
			thisDate.setDate(1);
			thisDate.setYear(date.getYear());
			thisDate.setMonth(date.getMonth());
			thisDate.setDate(date.getDate());
			result = thisDate.compareTo(date);
			if (result > 0) {
				result = 1;
			} else if (result < 0) {
				result = -1;
			}
		} else {
			// A higher priority on the other key gives a positive result, so this key sorts after
			// it; the result is clamped to 1 or -1.
			result = another.priority - this.priority;
			if (result > 0) {
				result = 1;
			} else if (result < 0) {
				result = -1;
			}
		}
		return result;
	}

}
