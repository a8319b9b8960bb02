/*
 * Reads a restore response that holds sub events and rebuilds each entry as an Event.
 * tranverseResponse walks the root's data array and hands each converted item to a visitor.
 * convertJson2Event builds an Event only for items whose state is update. It links each sub event
 * back to its main event by passing src_sid to TaskCache, which MainEventChecksumBuilder fills
 * with server-to-local id pairs while it builds checksums.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol;

import com.lenovo.leos.cloud.lcp.sync.modules.calendar.cache.TaskCache;
import com.lenovo.leos.cloud.lcp.sync.modules.calendar.dao.vo.Event;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubEventRestoreResponse extends MainEventRestoreResponse {

	public SubEventRestoreResponse(String jsonResp) throws JSONException {
		super(jsonResp);
	}

	@Override
	public int getResult() {
		// A response without a result field yields 2.
		return root.optInt("result", 2);
	}

	public void tranverseResponse(EventRestoreVisitor visitor) {
		JSONArray resultJsonArray = root.optJSONArray("data");
		if (resultJsonArray != null) {
			int len = resultJsonArray.length();
			for (int i = 0; i < len; i++) {
				// Non-object entries and items not in the update state reach the visitor as null,
				// so onVisit has to accept null. Returning false from onVisit ends the walk early.
				JSONObject json = resultJsonArray.optJSONObject(i);
				Event event = convertJson2Event(json);
				if (!visitor.onVisit(event)) {
					break;
				}
			}
		}
	}

	@Override
	protected Event convertJson2Event(JSONObject json) {
		if (json == null) {
			return null;
		}
		String state = json.optString("state");
		if (!"update".equals(state)) { /* only items in the update state are converted */
			return null;
		}
		Event event = new Event();

		event.setSid(json.optLong("sid"));
		event.setSrc_sid(json.optLong("src_sid"));

		// src_time is stored as a string here, while the backup side sends it as a number.
		event.setSrc_time(json.optString("src_time"));

		event.setTitle(json.optString("title"));
		event.setEventLocation(json.optString("location"));

		event.setDescription(json.optString("desc"));
		Long dtEnd = json.optLong("end");

		// optLong returns 0 for a missing key, so a missing end is handled the same way as an
		// explicit zero.
		if (dtEnd != 0L) { /* a zero end time is left unset */
			event.setDtEnd(dtEnd);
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
		event.setReminders(convertReminderList(json.optJSONArray("alert_ahead")));
		// A missing calendar key gives 0.
		event.setCalendarId(json.optLong("calendar"));

		// The main event's server id is mapped back to its local id through TaskCache and stored
		// as text, matching how backup parses originalId with Long.parseLong.
		event.setOriginalId("" + TaskCache.getEventCid(Long.parseLong(json.optString("src_sid"))));

		return event;
	}

	@Override
	protected Object getProtocolRoot() {
		return root;
	}

}
