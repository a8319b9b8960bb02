package com.example.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Stand-in for the SMS and call-log server (smsapi) and the MMS server (mmsapi). Keeps each
 * user's messages, calls and MMS (metadata and zip), and answers a checksum by comparing the
 * client's per-month, per-number totals with its own: numbers only the client has ("c_add"),
 * only the server has ("s_add") or whose totals differ ("diff").
 */
public final class PimService {

	/** One user's data. */
	public static final class Store {
		public final Map<String, JSONObject> sms = new LinkedHashMap<String, JSONObject>();
		public final Map<String, JSONObject> calls = new LinkedHashMap<String, JSONObject>();
		public final Map<String, JSONObject> mms = new LinkedHashMap<String, JSONObject>();
		final Map<String, byte[]> mmsZips = new HashMap<String, byte[]>();
	}

	private static final Map<String, Store> STORES = new HashMap<String, Store>();

	private PimService() {
	}

	public static synchronized Store store(String user) {
		Store s = STORES.get(user);
		if (s == null) {
			s = new Store();
			STORES.put(user, s);
		}
		return s;
	}

	private static String month(long date) {
		return new SimpleDateFormat("yyyyMM").format(new Date(date));
	}

	private static String smsKey(JSONObject m) {
		return m.optString("address") + "|" + m.optLong("date") / 1000 + "|" + m.optInt("type") + "|" + m.optString("body");
	}

	private static String callKey(JSONObject c) {
		return c.optString("number").replace(" ", "") + "|" + c.optLong("date") / 1000 + "|" + c.optInt("type");
	}

	private static String mmsKey(JSONObject m) {
		return m.optString("address") + "|" + m.optLong("date") + "|" + m.optInt("type");
	}

	/**
	 * month -> number -> "nums/timesum/locked dates" of the stored items.
	 */
	private static Map<String, Map<String, String>> summary(Iterable<JSONObject> items, String numberKey, boolean seconds) {
		Map<String, Map<String, List<JSONObject>>> grouped = new TreeMap<String, Map<String, List<JSONObject>>>();
		for (JSONObject item : items) {
			String m = month(item.optLong("date"));
			if (!grouped.containsKey(m)) {
				grouped.put(m, new TreeMap<String, List<JSONObject>>());
			}
			Map<String, List<JSONObject>> byPhone = grouped.get(m);
			String phone = item.optString(numberKey);
			if (!byPhone.containsKey(phone)) {
				byPhone.put(phone, new ArrayList<JSONObject>());
			}
			byPhone.get(phone).add(item);
		}
		Map<String, Map<String, String>> out = new TreeMap<String, Map<String, String>>();
		for (Map.Entry<String, Map<String, List<JSONObject>>> m : grouped.entrySet()) {
			Map<String, String> phones = new TreeMap<String, String>();
			for (Map.Entry<String, List<JSONObject>> p : m.getValue().entrySet()) {
				long sum = 0;
				Set<Long> locked = new TreeSet<Long>();
				for (JSONObject item : p.getValue()) {
					long date = seconds ? item.optLong("date") / 1000 * 1000 : item.optLong("date");
					sum += date;
					if (item.optInt("locked") == 1) {
						locked.add(date);
					}
				}
				phones.put(p.getKey(), p.getValue().size() + "/" + sum + "/" + locked);
			}
			out.put(m.getKey(), phones);
		}
		return out;
	}

	/** The client's checksum "data" in the same form as summary. */
	private static Map<String, Map<String, String>> clientSummary(JSONArray data) {
		Map<String, Map<String, String>> out = new TreeMap<String, Map<String, String>>();
		for (int i = 0; data != null && i < data.length(); i++) {
			JSONObject month = data.optJSONObject(i);
			Map<String, String> phones = new TreeMap<String, String>();
			JSONArray items = month.optJSONArray("data");
			for (int j = 0; items != null && j < items.length(); j++) {
				JSONObject item = items.optJSONObject(j);
				Set<Long> locked = new TreeSet<Long>();
				JSONArray l = item.optJSONArray("locked");
				for (int k = 0; l != null && k < l.length(); k++) {
					locked.add(l.optLong(k));
				}
				phones.put(item.optString("phone"), item.optInt("nums") + "/" + item.optLong("timesum") + "/" + locked);
			}
			out.put(month.optString("month"), phones);
		}
		return out;
	}

	private static void add(Map<String, JSONArray> lists, String month, String phone) {
		if (!lists.containsKey(month)) {
			lists.put(month, new JSONArray());
		}
		lists.get(month).put(phone);
	}

	private static JSONArray months(Map<String, JSONArray> lists) throws JSONException {
		JSONArray out = new JSONArray();
		for (Map.Entry<String, JSONArray> e : lists.entrySet()) {
			out.put(new JSONObject().put("month", e.getKey()).put("phone", e.getValue()));
		}
		return out;
	}

	/**
	 * The checksum answer; with a phone list only those numbers count as the server's own.
	 */
	static String checksum(JSONObject request, Map<String, Map<String, String>> server) throws JSONException {
		Map<String, Map<String, String>> client = clientSummary(request.optJSONArray("data"));
		Set<String> only = null;
		if ("phone".equals(request.optString("type"))) {
			only = new TreeSet<String>();
			JSONArray list = request.optJSONArray("phonelist");
			for (int i = 0; list != null && i < list.length(); i++) {
				only.add(list.optString(i));
			}
		}
		Map<String, JSONArray> cAdd = new TreeMap<String, JSONArray>();
		Map<String, JSONArray> diff = new TreeMap<String, JSONArray>();
		Map<String, JSONArray> sAdd = new TreeMap<String, JSONArray>();
		for (Map.Entry<String, Map<String, String>> m : client.entrySet()) {
			Map<String, String> mine = server.get(m.getKey());
			for (Map.Entry<String, String> p : m.getValue().entrySet()) {
				String theirs = mine == null ? null : mine.get(p.getKey());
				if (theirs == null) {
					add(cAdd, m.getKey(), p.getKey());
				} else if (!theirs.equals(p.getValue())) {
					add(diff, m.getKey(), p.getKey());
				}
			}
		}
		for (Map.Entry<String, Map<String, String>> m : server.entrySet()) {
			Map<String, String> theirs = client.get(m.getKey());
			for (String phone : m.getValue().keySet()) {
				if ((theirs == null || !theirs.containsKey(phone)) && (only == null || only.contains(phone))) {
					add(sAdd, m.getKey(), phone);
				}
			}
		}
		return new JSONObject().put("result", 0).put("c_add", months(cAdd)).put("diff", months(diff))
				.put("s_add", months(sAdd)).toString();
	}

	/** The stored items of the listed months and numbers. */
	static List<JSONObject> select(Iterable<JSONObject> items, String numberKey, JSONArray months) {
		Map<String, Set<String>> wanted = new HashMap<String, Set<String>>();
		for (int i = 0; months != null && i < months.length(); i++) {
			JSONObject m = months.optJSONObject(i);
			Set<String> phones = new TreeSet<String>();
			JSONArray list = m.optJSONArray("phone");
			for (int j = 0; list != null && j < list.length(); j++) {
				phones.add(list.optString(j));
			}
			wanted.put(m.optString("month"), phones);
		}
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject item : items) {
			Set<String> phones = wanted.get(month(item.optLong("date")));
			if (phones != null && phones.contains(item.optString(numberKey))) {
				out.add(item);
			}
		}
		return out;
	}

	private static String page(List<JSONObject> items, JSONObject request) throws JSONException {
		int offset = request.optInt("offset");
		int limit = request.optInt("limit", items.size());
		JSONArray data = new JSONArray();
		for (int i = offset; i < items.size() && i < offset + limit; i++) {
			data.put(items.get(i));
		}
		return new JSONObject().put("result", 0).put("data", data).put("is_continue", offset + limit < items.size()).toString();
	}

	static void register(CloudServer server) {
		server.handle("/smsapi/pcs/v3/checksum", true, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				Store s = store(r.user);
				synchronized (s) {
					return checksum(new JSONObject(r.text()), summary(s.sms.values(), "address", true));
				}
			}
		});
		server.handle("/smsapi/pcs/v3/backup", true, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				Store s = store(r.user);
				JSONArray data = new JSONObject(r.text()).optJSONArray("data");
				int added = 0;
				int updated = 0;
				synchronized (s) {
					for (int i = 0; data != null && i < data.length(); i++) {
						JSONObject m = data.getJSONObject(i);
						JSONObject old = s.sms.put(smsKey(m), m);
						if (old == null) {
							added++;
						} else {
							updated++;
						}
					}
				}
				return new JSONObject().put("result", 0).put("add_num", added).put("update_num", updated)
						.put("update_time", System.currentTimeMillis()).toString();
			}
		});
		server.handle("/smsapi/pcs/v3/paging/revert", true, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				Store s = store(r.user);
				JSONObject request = new JSONObject(r.text());
				synchronized (s) {
					return page(select(s.sms.values(), "address", request.optJSONArray("data")), request);
				}
			}
		});
		server.handle("/smsapi/pcs/v3/nearsmslist", true, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				Store s = store(r.user);
				JSONObject request = new JSONObject(r.text());
				List<JSONObject> found = new ArrayList<JSONObject>();
				synchronized (s) {
					for (JSONObject m : s.sms.values()) {
						long date = m.optLong("date");
						boolean inTime = !request.has("stime") || (date > request.optLong("stime") && date < request.optLong("etime"));
						boolean hasWord = !request.has("keyword") || m.optString("body").contains(request.optString("keyword"));
						if (inTime && hasWord) {
							found.add(m);
						}
					}
				}
				return page(found, request);
			}
		});
		server.handle("/smsapi/pcs/v3/total", false, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				return new JSONObject().put("result", "1").put("data", String.valueOf(store(r.user).sms.size())).toString();
			}
		});
		server.handle("/smsapi/pcs/v3/conversation", false, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				Store s = store(r.user);
				Map<String, JSONObject> byAddress = new LinkedHashMap<String, JSONObject>();
				synchronized (s) {
					for (JSONObject m : s.sms.values()) {
						JSONObject c = byAddress.get(m.optString("address"));
						if (c == null) {
							c = new JSONObject().put("address", m.optString("address")).put("count", 0);
							byAddress.put(m.optString("address"), c);
						}
						c.put("count", c.optInt("count") + 1);
						if (m.optLong("date") >= c.optLong("date")) {
							c.put("date", m.optLong("date")).put("body", m.optString("body"));
						}
					}
				}
				return new JSONObject().put("result", 0).put("data", new JSONArray(byAddress.values())).toString();
			}
		});
		server.handle("/smsapi/callhistory/api/v2/checksum", true, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				Store s = store(r.user);
				synchronized (s) {
					return checksum(new JSONObject(r.text()), summary(s.calls.values(), "number", false));
				}
			}
		});
		server.handle("/smsapi/callhistory/api/v2/backup", true, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				Store s = store(r.user);
				JSONArray data = new JSONObject(r.text()).optJSONArray("data");
				int added = 0;
				synchronized (s) {
					for (int i = 0; data != null && i < data.length(); i++) {
						JSONObject c = data.getJSONObject(i);
						if (s.calls.put(callKey(c), c) == null) {
							added++;
						}
					}
				}
				return new JSONObject().put("result", 0).put("add_num", added).toString();
			}
		});
		server.handle("/smsapi/callhistory/api/v2/revert", true, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				Store s = store(r.user);
				JSONObject request = new JSONObject(r.text());
				synchronized (s) {
					return new JSONObject().put("result", 0)
							.put("data", new JSONArray(select(s.calls.values(), "number", request.optJSONArray("data")))).toString();
				}
			}
		});
		server.handle("/smsapi/callhistory/api/v2/count", false, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				return new JSONObject().put("result", 0).put("count", String.valueOf(store(r.user).calls.size())).toString();
			}
		});
		registerMms(server);
	}

	private static void registerMms(CloudServer server) {
		server.handle("/mmsapi/checksum", true, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				Store s = store(r.user);
				JSONArray data = new JSONObject(r.text()).optJSONArray("data");
				JSONArray cAdd = new JSONArray();
				JSONArray diff = new JSONArray();
				JSONArray sAdd = new JSONArray();
				Set<String> client = new TreeSet<String>();
				synchronized (s) {
					for (int i = 0; data != null && i < data.length(); i++) {
						JSONObject m = data.getJSONObject(i);
						client.add(mmsKey(m));
						JSONObject mine = s.mms.get(mmsKey(m));
						if (mine == null) {
							cAdd.put(m);
						} else if (mine.optInt("locked") != m.optInt("locked")) {
							diff.put(m);
						}
					}
					for (Map.Entry<String, JSONObject> e : s.mms.entrySet()) {
						if (!client.contains(e.getKey())) {
							sAdd.put(e.getValue());
						}
					}
				}
				return new JSONObject().put("result", 0).put("c_add", cAdd).put("diff", diff).put("s_add", sAdd).toString();
			}
		});
		server.handle("/mmsapi/changelocked", true, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				Store s = store(r.user);
				JSONArray data = new JSONObject(r.text()).optJSONArray("data");
				synchronized (s) {
					for (int i = 0; data != null && i < data.length(); i++) {
						JSONObject m = data.getJSONObject(i);
						JSONObject mine = s.mms.get(mmsKey(m));
						if (mine != null) {
							mine.put("locked", m.optInt("locked"));
						}
					}
				}
				return "{\"result\":0}";
			}
		});
		server.handle("/mmsapi/backup", false, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				Map<String, byte[]> parts = multipart(r.body);
				JSONObject meta = new JSONObject(new String(parts.get("json"), "UTF-8"));
				Store s = store(r.user);
				synchronized (s) {
					s.mms.put(mmsKey(meta), meta);
					s.mmsZips.put(mmsKey(meta), parts.get("file"));
				}
				return "{\"result\":0}";
			}
		});
		server.handle("/mmsapi/phonelist", false, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				Store s = store(r.user);
				synchronized (s) {
					return new JSONObject().put("result", 0).put("data", new JSONArray(s.mms.values())).toString();
				}
			}
		});
		server.handle("/mmsapi/revert", false, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				JSONObject wanted = new JSONObject(r.text()).getJSONObject("data");
				Store s = store(r.user);
				byte[] meta;
				byte[] zip;
				synchronized (s) {
					JSONObject m = s.mms.get(mmsKey(wanted));
					if (m == null) {
						throw new CloudServer.Status(404);
					}
					meta = m.toString().getBytes("UTF-8");
					zip = s.mmsZips.get(mmsKey(wanted));
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				out.write(meta);
				out.write(zip);
				return new CloudServer.Reply(out.toByteArray()).header("metadata-length", String.valueOf(meta.length));
			}
		});
		server.handle("/mmsapi/count", false, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				return new JSONObject().put("result", 0).put("count", String.valueOf(store(r.user).mms.size())).toString();
			}
		});
	}

	/**
	 * The parts of a multipart/form-data body by name; the boundary is its first line.
	 */
	static Map<String, byte[]> multipart(byte[] body) throws Exception {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		int eol = indexOf(body, "\r\n".getBytes("ISO-8859-1"), 0);
		byte[] boundary = ("\r\n" + new String(body, 0, eol, "ISO-8859-1")).getBytes("ISO-8859-1");
		int pos = eol + 2;
		while (true) {
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), pos);
			if (headerEnd < 0) {
				break;
			}
			String headers = new String(body, pos, headerEnd - pos, "ISO-8859-1");
			int start = headerEnd + 4;
			int end = indexOf(body, boundary, start);
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			byte[] content = new byte[end - start];
			System.arraycopy(body, start, content, 0, content.length);
			parts.put(m.find() ? m.group(1) : "", content);
			pos = end + boundary.length + 2;
			if (pos > body.length || body[end + boundary.length] == '-') {
				break;
			}
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
