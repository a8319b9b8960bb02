package com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao;

import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.vo.Calendar;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.vo.Event;

import java.util.List;

/**
 * The calendars and events of the system calendar.
 */
public interface CalendarDao {

	List<Calendar> queryCalendars();

	Long insertCalendar(Calendar calendar);

	List<Event> queryEvents();

	List<Event> queryEvents(int offset, int limit);

	Event queryEventById(long id);

	Long insertEvent(Event event);

	void updateEvent(Event event);

	void deleteEventById(Long id);

	int getEventCount();
}
