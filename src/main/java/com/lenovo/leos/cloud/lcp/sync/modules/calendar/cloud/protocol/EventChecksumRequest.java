/*
 * Assembles a checksum request as one JSON object with up to three arrays, "calendar", "event" and
 * "partevent", plus an optional "version" number. Each add method fetches its array through a
 * getter that creates and attaches it on first use, then appends an entry built from the non-null,
 * non-empty arguments. The size getters go through the same getters, so calling one adds an empty
 * array to the root as a side effect.
 */
package com.lenovo.leos.cloud.lcp.sync.modules.calendar.cloud.protocol;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventChecksumRequest extends BaseCalendarProtocol {

	JSONObject root = new JSONObject();

	public EventChecksumRequest() {
	}

	public void addCalendarChecksum(Long cid, Long sid, String name,
			String type) throws JSONException {
		JSONArray calendarNode = getCalendarNode();

		JSONObject calendar = createCalendarChecksum(cid, sid, name, type);
		calendarNode.put(calendar);

	}

	/**
	 * Lazily creates the array: optJSONArray returns null when the key is missing, so the first
	 * call attaches a new array and later calls return that same instance, which callers may
	 * append to directly.
	 */
	public JSONArray getCalendarNode() throws JSONException {
		JSONArray calendar = root.optJSONArray("calendar");
		if (calendar == null) {
			calendar = new JSONArray();
			root.put("calendar", calendar);
		}

		return calendar;
	}

	/**
	 * Leaves out any argument that is null or empty, so createCalendarChecksum(5L, null, "", "x")
	 * yields {"cid":5,"type":"x"}.
	 */
	private JSONObject createCalendarChecksum(Long cid, Long sid, String name,
			String type) throws JSONException {
		JSONObject check = new JSONObject();
		if (cid != null) {
			check.put("cid", cid);
		}
		if (sid != null) {
			check.put("sid", sid);

		}
		if (!TextUtils.isEmpty(name)) {
			check.put("name", name);
		}
		if (!TextUtils.isEmpty(type)) {
			check.put("type", type);
		}
		return check;
	}

	public int getCalendarChecksumSize() throws JSONException {
		JSONArray calendar = getCalendarNode();
		return calendar.length();
	}

	public void addMainEventChecksum(Long cid, Long sid, String checksum)
			throws JSONException {
		JSONArray eventNodes = getMainEventNode();

		JSONObject event = createEventChecksum(cid, sid, checksum);
		eventNodes.put(event);
	}

	public JSONArray getMainEventNode() throws JSONException {

		JSONArray event = root.optJSONArray("event");
		if (event == null) {
			event = new JSONArray();
			root.put("event", event);
		}
		return event;
	}

	/**
	 * put replaces any earlier value, so only the last version passed is sent.
	 */
	public void addVersionChecksum(int calendarVersion) throws JSONException {
		root.put("version", calendarVersion);
	}

	private JSONObject createEventChecksum(Long cid, Long sid, String checksum)
			throws JSONException {
		JSONObject check = new JSONObject();
		if (cid != null) {
			check.put("cid", cid);
		}
		if (sid != null) {
			check.put("sid", sid);
		}
		if (!TextUtils.isEmpty(checksum)) {
			check.put("checksum", checksum);
		}
		return check;
	}

	public int getMainEventChecksumSize() throws JSONException {

		JSONArray eventNodes = getMainEventNode();
		return eventNodes.length();
	}

	public void addSubEventChecksum(Long cid, Long sid, String checksum)
			throws JSONException {
		JSONArray eventNodes = getSubEventNode();

		JSONObject event = createEventChecksum(cid, sid, checksum);
		eventNodes.put(event);
	}

	public JSONArray getSubEventNode() throws JSONException {
		JSONArray event = root.optJSONArray("partevent");
		if (event == null) {
			event = new JSONArray();
			root.put("partevent", event);
		}
		return event;
	}

	public int getSubEventChecksumSize() throws JSONException {

		JSONArray eventNodes = getSubEventNode();
		return eventNodes.length();
	}

	/**
	 * Only checks for the key and, unlike getSubEventNode, never creates the array, so it stays
	 * false until a sub-event getter or add has run.
	 */
	public boolean hasExistSubEventNode() {

		JSONArray event = root.optJSONArray("partevent");
		return event != null;

	}

	@Override
	protected Object getProtocolRoot() {

		return root;
	}

}
