package com.example.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the SMS parser SDK's server (smsparser/): takes the messages users report
 * (report) and the SDK's upload of messages that gave no card (sync), and answers the rule update
 * (rules) with the rules given to it since the asker's last update (since) whose type is one of the
 * codes asked for, and the airlines published on it. A rule is kept and handed on as given; only its
 * type is read. CloudServer.start() sets the system property smsparser.server, through which the
 * SDK reaches it.
 */
public final class SmsParserService {
	/** The messages received, as the JSON objects the SDK sends. */
	public static final List<JSONObject> REPORTED = new CopyOnWriteArrayList<JSONObject>();
	public static final List<JSONObject> SYNCED = new CopyOnWriteArrayList<JSONObject>();
	/** The airlines published: code, name, icon, link. */
	public static final List<JSONObject> AIRLINES = new CopyOnWriteArrayList<JSONObject>();
	/** The rules given, each with the server's time when it came. */
	private static final Map<JSONObject, Long> RULES = new LinkedHashMap<JSONObject, Long>();
	private static long clock;

	/** Keeps a rule (the fields of the SDK's service table) as given. */
	public static synchronized void publish(JSONObject rule) {
		RULES.put(rule, now());
	}

	/** The server's time, later than any it gave before. */
	private static long now() {
		return clock = Math.max(System.currentTimeMillis(), clock + 1);
	}

	/** The rule update: the rules that came after since, of the types asked for, and this answer's time. */
	private static synchronized JSONObject update(long since, List<String> codes) throws JSONException {
		JSONArray rules = new JSONArray();
		for (Map.Entry<JSONObject, Long> rule : RULES.entrySet()) {
			if (rule.getValue() > since && codes.contains(rule.getKey().optString("type"))) {
				rules.put(rule.getKey());
			}
		}
		return new JSONObject().put("time", now()).put("rules", rules);
	}

	static void register(CloudServer server) {
		server.handleOpen("/smsparser/report", false, new CloudServer.Endpoint() {
			@Override
			public Object answer(CloudServer.Request request) throws Exception {
				return receive(request, REPORTED);
			}
		});
		server.handleOpen("/smsparser/sync", false, new CloudServer.Endpoint() {
			@Override
			public Object answer(CloudServer.Request request) throws Exception {
				return receive(request, SYNCED);
			}
		});
		server.handleOpen("/smsparser/rules", false, new CloudServer.Endpoint() {
			@Override
			public Object answer(CloudServer.Request request) throws Exception {
				Map<String, String> asked = MediaService.query(request);
				return update(Long.parseLong(asked.get("since")), Arrays.asList(asked.get("codes").split(",")))
						.put("airlines", new JSONArray(AIRLINES)).toString();
			}
		});
	}

	/** Keeps the messages of the multipart body's "data" part, a JSON array. */
	private static String receive(CloudServer.Request request, List<JSONObject> into) throws Exception {
		String text = request.text();
		int part = text.indexOf("name=\"data\"");
		if (part < 0) {
			throw new CloudServer.Status(400);
		}
		int start = text.indexOf("\r\n\r\n", part) + 4;
		JSONArray messages = new JSONArray(text.substring(start, text.indexOf("\r\n--", start)));
		for (int i = 0; i < messages.length(); i++) {
			into.add(messages.getJSONObject(i));
		}
		return new JSONObject().put("success", messages.length() > 0).toString();
	}
}
