/*
 * Parses a restore response and turns each object in its "data" array into an Event, handing them
 * one by one to an EventRestoreVisitor until it returns false. convertJson2Event reads the same
 * keys that MainEventBackupRequest writes, maps them onto Event setters, rebuilds the attendee and
 * reminder lists, and resolves the calendar id from the stored account name and type.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol;

import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.task.CalendarAccountManager;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.CalendarDao;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.vo.Attendee;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.vo.Event;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.vo.Reminder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainEventRestoreResponse extends BaseCalendarProtocol {

	JSONObject root = null;

	/**
	 * Throws JSONException when the response text is not a JSON object.
	 */
	public MainEventRestoreResponse(String jsonResp) throws JSONException {
		root = new JSONObject(jsonResp);
	}

	public static interface EventRestoreVisitor {
		boolean onVisit(Event event);
	}

	public int getResult() {
		return root.optInt("result", 2);
	}

	/**
	 * A non-object entry in "data" reaches the visitor as a null Event, so visitors must handle
	 * null.
	 */
	public void tranverseResponse(CalendarDao dao, EventRestoreVisitor visitor) {
		JSONArray data = root.optJSONArray("data");
		if (data == null) {
			return;
		}
		final int len = data.length();
		for (int i = 0; i < len; i++) {
			JSONObject json = data.optJSONObject(i);
			final Event event = convertJson2Event(json);
			if (!visitor.onVisit(event)) {
				break;
			}
		}
	}

	/**
	 * Missing keys fall back to optLong and optInt defaults of 0 and optString's empty string, so
	 * an absent "sid" becomes 0 rather than null.
	 */
	protected Event convertJson2Event(JSONObject json) {
		if (json == null) {
			return null;
		}
		Event event = new Event();
		event.set_id(json.optLong("cid"));
		event.setSid(json.optLong("sid"));
		event.setTitle(json.optString("title"));
		event.setEventLocation(json.optString("location"));
		event.setDescription(json.optString("desc"));
		Long dtend = json.optLong("end");
		// only set an end time when the server sent one
		if (dtend != 0) {
			event.setDtEnd(dtend);
		}
		event.setDtStart(json.optLong("start"));
		event.setDuration(json.optString("duration"));
		event.setHasAttendeeData(json.optInt("has_attendee_data"));
		event.setAccessLevel(json.optInt("access_level"));
		event.setAvailability(json.optInt("availability"));
		event.setEventStatus(json.optInt("event_status"));
		event.setOrganizer(json.optString("organizer"));
		event.setEventTimezone(json.optString("tz"));
		event.setAllDay(json.optInt("all_day"));
		event.setAttendees(convertAttendessList(json.optJSONArray("attendee")));
		event.setrRule(json.optString("rrule"));
		event.setReminders(convertReminderList(json.optJSONArray("alert_ahead")));

		// Missing account keys give empty strings, which are still passed to the lookup.
		String accountName = json.optString("account_name");
		String accountType = json.optString("account_type");
		Long calendarCid = CalendarAccountManager.getCid(accountName,
				accountType);
		event.setCalendarId(calendarCid);
		return event;
	}

	/**
	 * Always returns a list, empty when the array is null, and skips entries that are not objects.
	 */
	protected List<Attendee> convertAttendessList(JSONArray json) {

		final List<Attendee> allAttendees = new ArrayList<Attendee>();
		if (json != null) {
			for (int i = 0; i < json.length(); i++) {
				JSONObject j = json.optJSONObject(i);
				if (null != j) {
					Attendee attendee = Attendee.parse(j);
					allAttendees.add(attendee);
				}
			}
			return allAttendees;
		} else {
			return allAttendees;
		}
	}

	/**
	 * Unlike the attendee conversion, non-object entries are not skipped; Reminder.parse receives
	 * null for them.
	 */
	protected List<Reminder> convertReminderList(JSONArray json) {

		final List<Reminder> allReminders = new ArrayList<Reminder>();
		if (json != null) {
			for (int i = 0; i < json.length(); i++) {
				JSONObject j = json.optJSONObject(i);
				Reminder reminder = Reminder.parse(j);
				allReminders.add(reminder);
			}
			return allReminders;
		} else {
			return allReminders;
		}
	}

	@Override
	protected Object getProtocolRoot() {
		return root;
	}

}
