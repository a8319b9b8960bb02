/*
 * Builds a backup request whose root holds one "data" array of operations. addEvent and
 * modifyEvent serialize an Event with toJson and tag it "add" or "update", with modify also
 * recording the given "sid", while deleteEvent appends only an "sid" and "delete". Entries keep
 * call order, and getBackupReqSize counts them all regardless of operation.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol;

import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.task.CalendarAccountManager;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.vo.Attendee;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.vo.Calendar;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.vo.Event;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.vo.Reminder;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.utils.CalendarUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainEventBackupRequest extends BaseCalendarProtocol {

	JSONObject root = null;
	JSONArray data = null;

	public MainEventBackupRequest() throws JSONException {
		root = new JSONObject();
		data = new JSONArray();
		root.put("data", data);
	}

	/**
	 * 添加一个待备份的Event
	 * 
	 * @param event
	 *            带备份的Event
	 * @throws JSONException
	 */
	public void addEvent(Event event) throws JSONException {
		// A null event is ignored, leaving the request size unchanged.
		if (event == null) {
			return;
		}
		JSONObject json = toJson(event, "add");
		if (json != null) {
			data.put(json);
		}
	}

	/**
	 * Copies event fields into a flat object under fixed keys; attendees and reminders always
	 * become arrays, empty when the list is null or empty, and the op string is stored as given.
	 */
	protected JSONObject toJson(Event event, String op) throws JSONException {

		JSONObject json = new JSONObject();
		json.put("cid", event.get_id());
		json.put("title", CalendarUtil.replaceNullStr(event.getTitle()));
		json.put("location", CalendarUtil.replaceNullStr(event.getEventLocation()));
		json.put("start", event.getDtStart());
		json.put("end", event.getDtEnd());
		json.put("desc", CalendarUtil.replaceNullStr(event.getDescription()));
		json.put("duration", CalendarUtil.replaceNullStr(event.getDuration()));
		json.put("has_attendee_data", event.getHasAttendeeData());
		json.put("access_level", event.getAccessLevel());
		json.put("availability", event.getAvailability());
		json.put("event_status", event.getEventStatus());
		json.put("organizer", CalendarUtil.replaceNullStr(event.getOrganizer()));
		String eventTimezone = event.getEventTimezone();
		if (eventTimezone == null) {
			// 当原timezone为null时候，一律改为Asia/Shanghai
			eventTimezone = "Asia/Shanghai";
		}
		json.put("tz", eventTimezone);
		json.put("all_day", event.getAllDay());
		List<Attendee> attendees = event.getAttendees();
		JSONArray array = new JSONArray();
		if (attendees != null && !attendees.isEmpty()) {
			for (Attendee attendee : attendees) {
				array.put(toJsonAttendee(attendee));
			}
		}
		json.put("attendee", array);

		// A null rrule is sent as an empty string rather than omitted.
		json.put("rrule", event.getrRule() != null ? event.getrRule() : "");
		List<Reminder> reminders = event.getReminders();
		// array is reassigned to a new instance before reminders are added, so the attendee array
		// already stored under "attendee" is not touched.
		array = new JSONArray();
		if (reminders != null && !reminders.isEmpty()) {
			for (Reminder reminder : reminders) {
				array.put(toJsonReminder(reminder));
			}
		}
		json.put("alert_ahead", array);
		json.put("op", op);
		Long calendarCid = event.getCalendarId();
		// Account name and type are looked up from the event's calendar id and added only when
		// that lookup returns a calendar, so these keys can be absent.
		Calendar cal = CalendarAccountManager.getCalendar(calendarCid);
		if (cal != null) {
			json.put("account_name", cal.getAccountName());
			json.put("account_type", cal.getAccountType());
		}
		return json;
	}

	protected JSONObject toJsonReminder(Reminder reminder) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("cid", reminder.get_id());
		json.put("minutes", reminder.getMinute());
		json.put("method", reminder.getMethod());
		return json;
	}

	protected JSONObject toJsonAttendee(Attendee attendee) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("cid", attendee.get_id());
		json.put("name", CalendarUtil.replaceNullStr(attendee.getAttendeeName()));
		json.put("email", CalendarUtil.replaceNullStr(attendee.getAttendeeEmail()));
		json.put("status", attendee.getAttendeeStatus());
		json.put("relationship", attendee.getAttendeeRelationship());
		json.put("type", attendee.getAttendeeType());
		return json;
	}

	/**
	 * 修改服务器上的某一条Event
	 * 
	 * @param sid
	 * @param event
	 * @throws JSONException
	 */
	public void modifyEvent(Long sid, Event event) throws JSONException {
		// Ignores the call when either argument is null; "sid" is added after toJson, so it sits
		// beside the full event fields.
		if (event == null || sid == null || event == null) {
			return;
		}
		JSONObject json = toJson(event, "update");
		if (json != null) {
			json.put("sid", sid);
			data.put(json);
		}
	}

	/**
	 * 删除指定的Event
	 * 
	 * @param sid
	 * @throws JSONException
	 */
	public void deleteEvent(Long sid) throws JSONException {
		// Delete entries carry no event body, only the id and op.
		if (sid == null) {
			return;
		}
		JSONObject itemJson = new JSONObject();
		itemJson.put("sid", sid);
		itemJson.put("op", "delete");
		data.put(itemJson);
	}

	/**
	 * 返回当前待备份对象队列中待备份对象的个数
	 */
	public int getBackupReqSize() {
		// Counts add, update and delete entries together, e.g. one addEvent and two deleteEvent
		// calls give 3.
		return data.length();
	}

	@Override
	protected Object getProtocolRoot() {
		return this.root;
	}

}
