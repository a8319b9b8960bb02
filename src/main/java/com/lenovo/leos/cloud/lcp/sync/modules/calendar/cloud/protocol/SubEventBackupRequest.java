/*
 * Turns a sub event, one whose original id points to a main event, into the JSON item sent in a
 * backup request. toJson looks up the main event's server id through PrivateDBHelper for the
 * current user and drops the sub event when none is found. Otherwise it sends that id and the main
 * event's local start time along with the sub event's own fields.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol;

import android.content.Context;

import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.CalendarDao;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.CalendarDaoImpl;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.privatedata.PrivateDBHelper;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.vo.Attendee;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.vo.Event;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.vo.Reminder;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.utils.CalendarUtil;
import com.lenovo.leos.cloud.lcp.wrap.ContextUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubEventBackupRequest extends MainEventBackupRequest {
	Context context = ContextUtil.getContext();

	public SubEventBackupRequest() throws JSONException {
	}
	CalendarDao calendarDao = new CalendarDaoImpl();

	@Override
	protected JSONObject toJson(Event event, String op) throws JSONException {
		JSONObject jsonEvent = new JSONObject();
		jsonEvent.put("cid", event.get_id());

		jsonEvent.put("state", "update");
		// getOriginalId must hold the main event's local id as a decimal number, because it is
		// parsed here for the server-id lookup and again below for the local query.
		Long sid = PrivateDBHelper.getEventSID(LsfWrapper.getUserName(), Long.parseLong(event.getOriginalId()));
		if (sid == null) {// the original event has no server id
			// Returning null leaves this sub event out, because src_sid cannot be filled without
			// the main event's server id.
			return null;
		}
		Event mainEvent = calendarDao.queryEventById(Long.parseLong(event.getOriginalId()));
		jsonEvent.put("src_sid", sid);
		// src_time falls back to 0 when the main event is no longer in the local calendar, but
		// src_sid is still sent.
		jsonEvent.put("src_time", mainEvent == null ? 0 : mainEvent.getDtStart());

		jsonEvent.put("title", CalendarUtil.replaceNullStr(event.getTitle()));
		jsonEvent.put("location", CalendarUtil.replaceNullStr(event.getEventLocation()));
		jsonEvent.put("start", event.getDtStart());
		jsonEvent.put("end", event.getDtEnd());
		jsonEvent.put("desc", CalendarUtil.replaceNullStr(event.getDescription()));
		jsonEvent.put("duration", CalendarUtil.replaceNullStr(event.getDuration()));

		jsonEvent.put("has_attendee_data", event.getHasAttendeeData());
		jsonEvent.put("access_level", event.getAccessLevel());
		jsonEvent.put("availability", event.getAvailability());
		jsonEvent.put("event_status", event.getEventStatus());
		jsonEvent.put("organizer", CalendarUtil.replaceNullStr(event.getOrganizer()));

		String timezoneId = event.getEventTimezone();
		// An event with no time zone is sent as Asia/Shanghai, so tz is never omitted.
		if (timezoneId == null) {
			timezoneId = "Asia/Shanghai";
		}
		jsonEvent.put("tz", timezoneId);
		jsonEvent.put("all_day", event.getAllDay());

		List<Attendee> attendies = event.getAttendees();

		// A null or empty attendee list still produces an empty array, so the attendee key is
		// always present. alert_ahead below follows the same rule.
		JSONArray jsonAttendies = new JSONArray();
		if (attendies != null && !attendies.isEmpty()) {
			for (Attendee attendee : attendies) {
				jsonAttendies.put(toJsonAttendee(attendee));
			}
		}

		jsonEvent.put("attendee", jsonAttendies);

		// A missing recurrence rule is sent as an empty string rather than left out.
		jsonEvent.put("rrule", event.getrRule() != null ? event.getrRule() : "");

		List<Reminder> reminders = event.getReminders();
		JSONArray jsonReminders = new JSONArray();
		if (reminders != null && !reminders.isEmpty()) {
			for (Reminder rem : reminders) {
				jsonReminders.put(toJsonReminder(rem));
			}
		}
		jsonEvent.put("alert_ahead", jsonReminders);

		jsonEvent.put("op", op);
		return jsonEvent;
	}

	/**
	 * These three overrides only delegate, so each operation behaves exactly as it does in
	 * MainEventBackupRequest.
	 */
	@Override
	public void addEvent(Event event) throws JSONException {
		super.addEvent(event);
	}

	@Override
	public void modifyEvent(Long sid, Event event) throws JSONException {
		super.modifyEvent(sid, event);
	}

	@Override
	public void deleteEvent(Long sid) throws JSONException {
		super.deleteEvent(sid);
	}
}
