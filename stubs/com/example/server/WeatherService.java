package com.example.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the weather server (wth): keeps each city's latest report, as a weather station
 * posts it to weather/current or weather/forecast?cityid=..., and answers a GET with what it keeps
 * for that city (404 when it has none).
 */
public final class WeatherService {
	private static final Map<String, String> REPORTS = new ConcurrentHashMap<String, String>();

	private WeatherService() {
	}

	static void register(CloudServer server) {
		for (final String kind : new String[] {"current", "forecast"}) {
			server.handleOpen("/weather/" + kind, false, new CloudServer.Endpoint() {
				@Override
				public Object answer(CloudServer.Request request) throws Exception {
					String key = kind + "/" + UpdateService.params(request.query).get("cityid");
					if ("POST".equals(request.method)) {
						REPORTS.put(key, request.text());
						return "";
					}
					String report = REPORTS.get(key);
					if (report == null) {
						throw new CloudServer.Status(404);
					}
					return report;
				}
			});
		}
	}
}
