package com.example.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.Adler32;
import java.util.zip.CRC32;

/**
 * Stand-in for the calendar sync server (calapi), with the network check (pimapi/checknetwork) and
 * the auto-sync config (active/v2/terminalconfig). Keeps each user's events, sub-events and
 * reminders/birthdays/to-dos, and works out the diff lists from what a client sends: every change
 * raises the user's version, so an event changed on the server after the version a client last saw
 * is the server's news, an older one the client's.
 */
public final class CalendarService {

	/** One stored event or sub-event (ver: the version it last changed at). */
	static final class Item {
		JSONObject data;
		long ver;
		long time;
		String type;
	}

	/** One user's data. */
	public static final class Store {
		long version;
		long nextSid = 1000;
		long lastTime;
		final Map<Long, Item> events = new LinkedHashMap<Long, Item>();
		final Map<Long, Item> parts = new LinkedHashMap<Long, Item>();
		final Map<Long, Long> deleted = new HashMap<Long, Long>();
		final Map<Long, Item> support = new LinkedHashMap<Long, Item>();

		long time() {
			lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
			return lastTime;
		}
	}

	private static final Map<String, Store> STORES = new HashMap<String, Store>();

	/** Server-side settings of auto sync, as terminalconfig reports them. */
	public static boolean autoSyncEnabled = true;
	public static int autoSyncIntervalMinutes = 0;
	public static int autoSyncNetworkStrategy = 1;

	private CalendarService() {
	}

	public static synchronized Store store(String user) {
		Store s = STORES.get(user);
		if (s == null) {
			s = new Store();
			STORES.put(user, s);
		}
		return s;
	}

	/**
	 * The user's events as the server holds them, by sid.
	 */
	public static synchronized Map<Long, JSONObject> events(String user) {
		Map<Long, JSONObject> map = new LinkedHashMap<Long, JSONObject>();
		for (Map.Entry<Long, Item> e : store(user).events.entrySet()) {
			map.put(e.getKey(), e.getValue().data);
		}
		return map;
	}

	/**
	 * Changes an event on the server, as another of the user's devices would.
	 */
	public static synchronized void editEvent(String user, long sid, String key, Object value) throws JSONException {
		Store s = store(user);
		Item item = s.events.get(sid);
		item.data.put(key, value);
		item.ver = ++s.version;
	}

	/**
	 * Deletes an event on the server, as another of the user's devices would.
	 */
	public static synchronized void deleteEvent(String user, long sid) {
		Store s = store(user);
		s.events.remove(sid);
		s.deleted.put(sid, ++s.version);
	}

	static void register(CloudServer server) {
		server.handle("/calapi/v1/version.action", true, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				synchronized (CalendarService.class) {
					return ok().put("version", store(r.user).version);
				}
			}
		});
		server.handle("/calapi/v3/checksum.action", true, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				return checksum(store(r.user), new JSONObject(r.text()));
			}
		});
		server.handle("/calapi/v3/eventbackup.action", true, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				Store s = store(r.user);
				return backup(s, s.events, new JSONObject(r.text()));
			}
		});
		server.handle("/calapi/v1/partbackup.action", true, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				Store s = store(r.user);
				return backup(s, s.parts, new JSONObject(r.text()));
			}
		});
		server.handle("/calapi/v1/eventrevert.action", true, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				return revert(store(r.user).events, new JSONObject(r.text()));
			}
		});
		server.handle("/calapi/v1/partrevert.action", true, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				return revert(store(r.user).parts, new JSONObject(r.text()));
			}
		});
		server.handle("/calapi/v3/synchecksum", false, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				return syncChecksum(store(r.user), new JSONObject(r.text()));
			}
		});
		server.handle("/calapi/v3/syncmodify", false, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				return syncModify(store(r.user), new JSONObject(r.text()));
			}
		});
		server.handle("/calapi/v2/countinfo", false, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				synchronized (CalendarService.class) {
					Store s = store(r.user);
					int reminders = 0;
					int birthdays = 0;
					for (Item item : s.support.values()) {
						reminders += "reminder".equals(item.type) ? 1 : 0;
						birthdays += "birthday".equals(item.type) ? 1 : 0;
					}
					return ok().put("event_version", s.version).put("event_count", s.events.size())
							.put("reminder_count", reminders).put("birthday_count", birthdays);
				}
			}
		});
		server.handleOpen("/pimapi/checknetwork", false, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) {
				return "pimapiok";
			}
		});
		server.handle("/active/v2/terminalconfig", false, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				new JSONObject(r.text());
				JSONObject calendar = new JSONObject().put("module", "calendar").put("enable", autoSyncEnabled)
						.put("interval", autoSyncIntervalMinutes).put("network_strategy", autoSyncNetworkStrategy);
				return ok().put("auto_config", new JSONArray().put(calendar));
			}
		});
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("result", 0);
	}

	/**
	 * The client's checksum of an event, computed from the fields it sends.
	 */
	static String checksum(JSONObject e) {
		StringBuilder sb = new StringBuilder();
		sb.append("title:").append(e.optString("title")).append("location:").append(e.optString("location"))
				.append("desc:").append(e.optString("desc")).append("start:").append(e.has("start") ? e.optLong("start") + "" : "")
				.append("end:").append(e.has("end") ? e.optLong("end") + "" : "").append("duration:").append(e.optString("duration"))
				.append("access_level:").append(e.optInt("access_level", 0)).append("availability:").append(e.optInt("availability", 0))
				.append("has_attendee_data:").append(e.optInt("has_attendee_data", 1)).append("eventStatus:").append(e.optInt("event_status", 1))
				.append("organizer:").append(e.optString("organizer")).append("rrul:").append(e.optString("rrule"));
		List<String> attendees = new ArrayList<String>();
		JSONArray a = e.optJSONArray("attendee");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			attendees.add("n:" + o.optString("name") + "e:" + o.optString("email") + "s:" + opt(o, "status") + "r:"
					+ opt(o, "relationship") + "t:" + opt(o, "type"));
		}
		Collections.sort(attendees);
		List<String> alerts = new ArrayList<String>();
		JSONArray r = e.optJSONArray("alert_ahead");
		for (int i = 0; r != null && i < r.length(); i++) {
			JSONObject o = r.optJSONObject(i);
			alerts.add("min:" + opt(o, "minutes") + "mth:" + opt(o, "method"));
		}
		Collections.sort(alerts);
		sb.append("attend:").append(attendees).append("alert:").append(alerts);
		byte[] bytes = sb.toString().getBytes(java.nio.charset.Charset.forName("UTF-8"));
		Adler32 adler = new Adler32();
		adler.update(bytes);
		CRC32 crc = new CRC32();
		crc.update(bytes);
		return String.format("%08X%08X", (int) adler.getValue(), (int) crc.getValue());
	}

	private static String opt(JSONObject o, String key) {
		return o.has(key) && !o.isNull(key) ? o.opt(key).toString() : "";
	}

	static synchronized JSONObject checksum(Store s, JSONObject req) throws JSONException {
		long clientVersion = req.optLong("version");
		boolean sync = req.has("event") && req.has("partevent");
		JSONObject resp = ok();
		if (req.has("event")) {
			resp.put("event", diff(s, s.events, req.getJSONArray("event"), clientVersion, sync));
		}
		if (req.has("partevent")) {
			resp.put("partevent", diff(s, s.parts, req.getJSONArray("partevent"), clientVersion, sync));
		}
		return resp;
	}

	/**
	 * A backup or restore (one list) never deletes on either side for an event the client lacks: it
	 * is the server's to give back. A sync (both lists) takes such an event, unchanged since the
	 * client's version, as deleted by the client.
	 */
	private static JSONObject diff(Store s, Map<Long, Item> items, JSONArray list, long clientVersion, boolean sync)
			throws JSONException {
		JSONArray cAdd = new JSONArray(), cDiff = new JSONArray(), cDelete = new JSONArray();
		JSONArray sAdd = new JSONArray(), sDiff = new JSONArray(), sDelete = new JSONArray(), dup = new JSONArray();
		Set<Long> claimed = new HashSet<Long>();
		for (int i = 0; i < list.length(); i++) {
			long sid = list.getJSONObject(i).optLong("sid");
			if (sid > 0) {
				claimed.add(sid);
			}
		}
		for (int i = 0; i < list.length(); i++) {
			JSONObject c = list.getJSONObject(i);
			long cid = c.optLong("cid");
			long sid = c.optLong("sid");
			String sum = c.optString("checksum");
			Item item = items.get(sid);
			if (item != null) {
				if (!sum.equals(checksum(item.data))) {
					(item.ver > clientVersion ? sDiff : cDiff).put(sid);
				}
			} else if (sid > 0 && s.deleted.containsKey(sid)) {
				sDelete.put(sid);
			} else {
				Long same = null;
				for (Map.Entry<Long, Item> e : items.entrySet()) {
					if (!claimed.contains(e.getKey()) && sum.equals(checksum(e.getValue().data))) {
						same = e.getKey();
						break;
					}
				}
				if (same != null) {
					claimed.add(same);
					dup.put(new JSONObject().put("cid", cid).put("sid", same));
				} else {
					cAdd.put(cid);
				}
			}
		}
		for (Map.Entry<Long, Item> e : items.entrySet()) {
			if (!claimed.contains(e.getKey())) {
				(sync && e.getValue().ver <= clientVersion ? cDelete : sAdd).put(e.getKey());
			}
		}
		return new JSONObject().put("c_add", cAdd).put("c_diff", cDiff).put("c_delete", cDelete).put("s_add", sAdd)
				.put("s_diff", sDiff).put("s_delete", sDelete).put("dup", dup);
	}

	static synchronized JSONObject backup(Store s, Map<Long, Item> items, JSONObject req) throws JSONException {
		JSONArray data = req.optJSONArray("data");
		JSONArray out = new JSONArray();
		if (data != null && data.length() > 0) {
			s.version++;
		}
		for (int i = 0; data != null && i < data.length(); i++) {
			JSONObject d = data.getJSONObject(i);
			String op = d.optString("op");
			long sid = d.optLong("sid");
			JSONObject answer = new JSONObject().put("op", op);
			if (d.has("cid")) {
				answer.put("cid", d.optLong("cid"));
			}
			if ("delete".equals(op)) {
				items.remove(sid);
				s.deleted.put(sid, s.version);
			} else {
				if ("add".equals(op)) {
					sid = s.nextSid++;
				}
				Item item = new Item();
				item.data = new JSONObject(d.toString());
				item.data.remove("op");
				item.data.remove("cid");
				item.data.put("sid", sid);
				item.ver = s.version;
				items.put(sid, item);
			}
			out.put(answer.put("sid", sid));
		}
		return ok().put("data", out);
	}

	static synchronized JSONObject revert(Map<Long, Item> items, JSONObject req) throws JSONException {
		JSONArray sids = req.optJSONArray("sid");
		JSONArray out = new JSONArray();
		for (int i = 0; sids != null && i < sids.length(); i++) {
			Item item = items.get(sids.optLong(i));
			if (item != null) {
				out.put(new JSONObject(item.data.toString()));
			}
		}
		return ok().put("data", out);
	}

	/**
	 * Reminders, birthdays and to-dos: server_modify lists what the client must fetch (newer on the
	 * server, deleted there, or new to the client), client_modify what is newer on the client.
	 */
	static synchronized JSONObject syncChecksum(Store s, JSONObject req) throws JSONException {
		JSONArray data = req.optJSONArray("data");
		JSONArray serverModify = new JSONArray(), clientModify = new JSONArray();
		Set<Long> known = new HashSet<Long>();
		for (int i = 0; data != null && i < data.length(); i++) {
			JSONObject d = data.getJSONObject(i);
			long sid = d.optLong("sid");
			known.add(sid);
			Item item = s.support.get(sid);
			if (item == null || item.time > d.optLong("time")) {
				serverModify.put(sid);
			} else if (item.time < d.optLong("time")) {
				clientModify.put(sid);
			}
		}
		for (Long sid : s.support.keySet()) {
			if (!known.contains(sid)) {
				serverModify.put(sid);
			}
		}
		return ok().put("server_modify", serverModify).put("client_modify", clientModify);
	}

	static synchronized JSONObject syncModify(Store s, JSONObject req) throws JSONException {
		JSONArray reminders = new JSONArray(), birthdays = new JSONArray(), out = new JSONArray();
		JSONArray data = req.optJSONArray("data");
		for (int i = 0; data != null && i < data.length(); i++) {
			JSONObject d = data.getJSONObject(i);
			String op = d.optString("op");
			String type = d.optString("type");
			long sid = d.optLong("sid");
			if ("d".equals(op)) {
				s.support.remove(sid);
				s.deleted.put(sid, s.time());
				continue;
			}
			if ("c".equals(op)) {
				sid = s.nextSid++;
				JSONObject map = new JSONObject().put("cid", d.optLong("cid")).put("sid", sid);
				if ("reminder".equals(type)) {
					reminders.put(map);
				} else if ("birthday".equals(type)) {
					birthdays.put(map);
				}
			}
			Item item = new Item();
			item.type = type;
			item.data = d.optJSONObject("row");
			item.time = d.optLong("data_update_time");
			s.support.put(sid, item);
		}
		JSONArray get = req.optJSONArray("get");
		for (int i = 0; get != null && i < get.length(); i++) {
			long sid = get.optLong(i);
			Item item = s.support.get(sid);
			if (item != null) {
				out.put(new JSONObject().put("type", item.type).put("op", "u").put("time", String.valueOf(item.time))
						.put("sid", sid).put("row", item.data));
			} else if (s.deleted.containsKey(sid)) {
				out.put(new JSONObject().put("op", "d").put("time", String.valueOf(s.deleted.get(sid))).put("sid", sid));
			}
		}
		return ok().put("reminder", reminders).put("birthday", birthdays).put("data", out);
	}
}
