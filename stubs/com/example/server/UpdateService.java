package com.example.server;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app update server (SUS): keeps the newest package published for each app
 * (POST sus/publish?PackageName=..&VerCode=..&UpdateDesc=.. with the package as body) and answers
 * sus/check?PackageName=..&VerCode=.. with the fields CheckService reads (VerCode, UpdateDesc and
 * the DownloadURL of sus/download?PackageName=..) when it is newer than the caller's, else {}.
 */
public final class UpdateService {
	private static final Map<String, Map<String, String>> RELEASES = new ConcurrentHashMap<String, Map<String, String>>();
	private static final Map<String, byte[]> PACKAGES = new ConcurrentHashMap<String, byte[]>();

	private UpdateService() {
	}

	static void register(final CloudServer server) {
		server.handleOpen("/sus/publish", false, new CloudServer.Endpoint() {
			@Override
			public Object answer(CloudServer.Request request) throws Exception {
				Map<String, String> release = params(request.query);
				Integer.parseInt(release.get("VerCode"));
				RELEASES.put(release.get("PackageName"), release);
				PACKAGES.put(release.get("PackageName"), request.body);
				return "";
			}
		});
		server.handleOpen("/sus/check", false, new CloudServer.Endpoint() {
			@Override
			public Object answer(CloudServer.Request request) throws Exception {
				Map<String, String> query = params(request.query);
				Map<String, String> release = RELEASES.get(query.get("PackageName"));
				JSONObject reply = new JSONObject();
				if (release == null || Integer.parseInt(release.get("VerCode")) <= Integer.parseInt(query.get("VerCode"))) {
					return reply.toString();
				}
				return reply.put("VerCode", release.get("VerCode")).put("UpdateDesc", release.get("UpdateDesc"))
						.put("DownloadURL", System.getProperty("lcp.server") + "/sus/download?PackageName="
								+ URLEncoder.encode(release.get("PackageName"), "UTF-8"))
						.toString();
			}
		});
		server.handleOpen("/sus/download", false, new CloudServer.Endpoint() {
			@Override
			public Object answer(CloudServer.Request request) throws Exception {
				byte[] apk = PACKAGES.get(params(request.query).get("PackageName"));
				if (apk == null) {
					throw new CloudServer.Status(404);
				}
				return apk;
			}
		});
	}

	static Map<String, String> params(String query) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : (query == null ? "" : query).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}
}
