package com.example.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the SMS parser SDK's server (smsparser/): takes the messages users report
 * (report) and the SDK's upload of messages that gave no card (sync), and answers the rule update
 * (rules) with the airlines published on it (rules: none, their text is kept encrypted).
 * CloudServer.start() sets the system property smsparser.server, through which the SDK reaches it.
 */
public final class SmsParserService {
	/** The messages received, as the JSON objects the SDK sends. */
	public static final List<JSONObject> REPORTED = new CopyOnWriteArrayList<JSONObject>();
	public static final List<JSONObject> SYNCED = new CopyOnWriteArrayList<JSONObject>();
	/** The airlines published: code, name, icon, link. */
	public static final List<JSONObject> AIRLINES = new CopyOnWriteArrayList<JSONObject>();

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
				return new JSONObject().put("time", System.currentTimeMillis())
						.put("rules", new JSONArray()).put("airlines", new JSONArray(AIRLINES)).toString();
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
