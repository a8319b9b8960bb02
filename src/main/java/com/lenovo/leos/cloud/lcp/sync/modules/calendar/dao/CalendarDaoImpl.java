package com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import com.lenovo.leos.cloud.lcp.common.util.DBUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.privatedata.PrivateDBHelper;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.vo.Attendee;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.vo.Calendar;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.vo.Event;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.vo.Reminder;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Reads and writes the system calendar (CalendarContract). Events carry their attendees and
 * reminders (never null) and the server id the current user's sync linked them to.
 */
public class CalendarDaoImpl implements CalendarDao {

	private static final String[] EVENT_COLUMNS = { Events._ID, Events.TITLE, Events.EVENT_LOCATION, Events.DESCRIPTION,
			Events.DTSTART, Events.DTEND, Events.DURATION, Events.HAS_ATTENDEE_DATA, Events.ACCESS_LEVEL,
			Events.AVAILABILITY, Events.STATUS, Events.ALL_DAY, Events.ORGANIZER, Events.EVENT_TIMEZONE, Events.RRULE,
			Events.CALENDAR_ID, Events.ORIGINAL_ID };

	private final ContentResolver resolver = ContextUtil.getContext().getContentResolver();

	/**
	 * Null when the calendars can't be read.
	 */
	@Override
	public List<Calendar> queryCalendars() {
		Cursor c = null;
		try {
			c = resolver.query(Calendars.CONTENT_URI, new String[] { Calendars._ID, Calendars.NAME,
					Calendars.CALENDAR_DISPLAY_NAME, Calendars.ACCOUNT_NAME, Calendars.ACCOUNT_TYPE }, null, null, null);
			if (c == null) {
				return null;
			}
			List<Calendar> list = new ArrayList<Calendar>();
			while (c.moveToNext()) {
				Calendar cal = new Calendar();
				cal.set_id(c.getLong(0));
				cal.setName(c.getString(1));
				cal.setDisplayName(c.getString(2));
				cal.setAccountName(c.getString(3));
				cal.setAccountType(c.getString(4));
				list.add(cal);
			}
			return list;
		} catch (Exception e) {
			LogUtil.e(e);
			return null;
		} finally {
			DBUtil.close(c);
		}
	}

	/**
	 * Inserts as the calendar's own sync adapter, as a local account's calendar must be.
	 */
	@Override
	public Long insertCalendar(Calendar calendar) {
		Uri uri = Calendars.CONTENT_URI.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
				.appendQueryParameter(Calendars.ACCOUNT_NAME, calendar.getAccountName())
				.appendQueryParameter(Calendars.ACCOUNT_TYPE, calendar.getAccountType()).build();
		ContentValues cv = new ContentValues();
		cv.put(Calendars.ACCOUNT_NAME, calendar.getAccountName());
		cv.put(Calendars.ACCOUNT_TYPE, calendar.getAccountType());
		cv.put(Calendars.NAME, calendar.getName());
		cv.put(Calendars.CALENDAR_DISPLAY_NAME, calendar.getDisplayName());
		cv.put(Calendars.OWNER_ACCOUNT, calendar.getAccountName());
		cv.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
		cv.put(Calendars.VISIBLE, 1);
		cv.put(Calendars.SYNC_EVENTS, 1);
		long id = ContentUris.parseId(resolver.insert(uri, cv));
		calendar.set_id(id);
		return id;
	}

	@Override
	public List<Event> queryEvents() {
		return query(Events.DELETED + "=0", null);
	}

	@Override
	public List<Event> queryEvents(int offset, int limit) {
		List<Event> all = queryEvents();
		return all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size()));
	}

	@Override
	public Event queryEventById(long id) {
		List<Event> list = query(Events._ID + "=?", new String[] { String.valueOf(id) });
		return list.isEmpty() ? null : list.get(0);
	}

	private List<Event> query(String where, String[] args) {
		List<Event> list = new ArrayList<Event>();
		String user = LsfWrapper.getUserName();
		Cursor c = resolver.query(Events.CONTENT_URI, EVENT_COLUMNS, where, args, Events._ID);
		try {
			while (c != null && c.moveToNext()) {
				Event e = new Event();
				e.set_id(c.getLong(0));
				e.setTitle(c.getString(1));
				e.setEventLocation(c.getString(2));
				e.setDescription(c.getString(3));
				e.setDtStart(c.isNull(4) ? null : c.getLong(4));
				e.setDtEnd(c.isNull(5) ? null : c.getLong(5));
				e.setDuration(c.getString(6));
				e.setHasAttendeeData(c.isNull(7) ? null : c.getInt(7));
				e.setAccessLevel(c.isNull(8) ? null : c.getInt(8));
				e.setAvailability(c.isNull(9) ? null : c.getInt(9));
				e.setEventStatus(c.isNull(10) ? null : c.getInt(10));
				e.setAllDay(c.isNull(11) ? null : c.getInt(11));
				e.setOrganizer(c.getString(12));
				e.setEventTimezone(c.getString(13));
				e.setrRule(c.getString(14));
				e.setCalendarId(c.isNull(15) ? null : c.getLong(15));
				e.setOriginalId(c.getString(16));
				e.setAttendees(queryAttendees(e.get_id()));
				e.setReminders(queryReminders(e.get_id()));
				e.setSid(PrivateDBHelper.getEventSID(user, e.get_id()));
				list.add(e);
			}
		} finally {
			DBUtil.close(c);
		}
		return list;
	}

	private List<Attendee> queryAttendees(long eventId) {
		List<Attendee> list = new ArrayList<Attendee>();
		Cursor c = resolver.query(Attendees.CONTENT_URI, new String[] { Attendees._ID, Attendees.ATTENDEE_NAME,
				Attendees.ATTENDEE_EMAIL, Attendees.ATTENDEE_STATUS, Attendees.ATTENDEE_RELATIONSHIP,
				Attendees.ATTENDEE_TYPE }, Attendees.EVENT_ID + "=?", new String[] { String.valueOf(eventId) }, null);
		try {
			while (c != null && c.moveToNext()) {
				Attendee a = new Attendee();
				a.set_id(c.getLong(0));
				a.setAttendeeName(c.getString(1));
				a.setAttendeeEmail(c.getString(2));
				a.setAttendeeStatus(c.isNull(3) ? null : c.getInt(3));
				a.setAttendeeRelationship(c.isNull(4) ? null : c.getInt(4));
				a.setAttendeeType(c.isNull(5) ? null : c.getInt(5));
				list.add(a);
			}
		} finally {
			DBUtil.close(c);
		}
		return list;
	}

	private List<Reminder> queryReminders(long eventId) {
		List<Reminder> list = new ArrayList<Reminder>();
		Cursor c = resolver.query(Reminders.CONTENT_URI, new String[] { Reminders._ID, Reminders.MINUTES, Reminders.METHOD },
				Reminders.EVENT_ID + "=?", new String[] { String.valueOf(eventId) }, null);
		try {
			while (c != null && c.moveToNext()) {
				Reminder r = new Reminder();
				r.set_id(c.getLong(0));
				r.setMinute(c.isNull(1) ? null : c.getInt(1));
				r.setMethod(c.isNull(2) ? null : c.getInt(2));
				list.add(r);
			}
		} finally {
			DBUtil.close(c);
		}
		return list;
	}

	private ContentValues toValues(Event e) {
		ContentValues cv = new ContentValues();
		cv.put(Events.TITLE, e.getTitle());
		cv.put(Events.EVENT_LOCATION, e.getEventLocation());
		cv.put(Events.DESCRIPTION, e.getDescription());
		cv.put(Events.DTSTART, e.getDtStart());
		cv.put(Events.DTEND, e.getDtEnd());
		cv.put(Events.DURATION, e.getDuration());
		cv.put(Events.HAS_ATTENDEE_DATA, e.getHasAttendeeData());
		cv.put(Events.ACCESS_LEVEL, e.getAccessLevel());
		cv.put(Events.AVAILABILITY, e.getAvailability());
		cv.put(Events.STATUS, e.getEventStatus());
		cv.put(Events.ALL_DAY, e.getAllDay());
		cv.put(Events.ORGANIZER, e.getOrganizer());
		String tz = e.getEventTimezone();
		cv.put(Events.EVENT_TIMEZONE, tz == null || tz.length() == 0 ? TimeZone.getDefault().getID() : tz);
		cv.put(Events.RRULE, e.getrRule() == null || e.getrRule().length() == 0 ? null : e.getrRule());
		cv.put(Events.CALENDAR_ID, e.getCalendarId());
		if (e.getOriginalId() != null && e.getOriginalId().length() > 0) {
			cv.put(Events.ORIGINAL_ID, e.getOriginalId());
		}
		return cv;
	}

	private void insertChildren(long eventId, Event e) {
		if (e.getAttendees() != null) {
			for (Attendee a : e.getAttendees()) {
				ContentValues cv = new ContentValues();
				cv.put(Attendees.EVENT_ID, eventId);
				cv.put(Attendees.ATTENDEE_NAME, a.getAttendeeName());
				cv.put(Attendees.ATTENDEE_EMAIL, a.getAttendeeEmail());
				cv.put(Attendees.ATTENDEE_STATUS, a.getAttendeeStatus());
				cv.put(Attendees.ATTENDEE_RELATIONSHIP, a.getAttendeeRelationship());
				cv.put(Attendees.ATTENDEE_TYPE, a.getAttendeeType());
				resolver.insert(Attendees.CONTENT_URI, cv);
			}
		}
		if (e.getReminders() != null) {
			for (Reminder r : e.getReminders()) {
				if (r != null) {
					ContentValues cv = new ContentValues();
					cv.put(Reminders.EVENT_ID, eventId);
					cv.put(Reminders.MINUTES, r.getMinute());
					cv.put(Reminders.METHOD, r.getMethod());
					resolver.insert(Reminders.CONTENT_URI, cv);
				}
			}
		}
	}

	private void deleteChildren(long eventId) {
		String[] args = { String.valueOf(eventId) };
		resolver.delete(Attendees.CONTENT_URI, Attendees.EVENT_ID + "=?", args);
		resolver.delete(Reminders.CONTENT_URI, Reminders.EVENT_ID + "=?", args);
	}

	@Override
	public Long insertEvent(Event event) {
		Uri uri = resolver.insert(Events.CONTENT_URI, toValues(event));
		long id = ContentUris.parseId(uri);
		insertChildren(id, event);
		return id;
	}

	@Override
	public void updateEvent(Event event) {
		long id = event.get_id();
		resolver.update(ContentUris.withAppendedId(Events.CONTENT_URI, id), toValues(event), null, null);
		deleteChildren(id);
		insertChildren(id, event);
	}

	@Override
	public void deleteEventById(Long id) {
		deleteChildren(id);
		resolver.delete(ContentUris.withAppendedId(Events.CONTENT_URI, id), null, null);
	}

	@Override
	public int getEventCount() {
		Cursor c = resolver.query(Events.CONTENT_URI, new String[] { Events._ID }, Events.DELETED + "=0", null, null);
		try {
			return c == null ? 0 : c.getCount();
		} finally {
			DBUtil.close(c);
		}
	}
}
