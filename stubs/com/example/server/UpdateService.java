package com.example.server;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app update server (SUS): keeps the newest package published for each app
 * (POST sus/publish?PackageName=..&VerCode=..&VerName=..&UpdateDesc=.. with the package as body)
 * and answers sus/check?PackageName=..&VerCode=.. with it when it is newer than the caller's,
 * else RES LATESTVERSION; sus/download?PackageName=.. sends the package.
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
					return reply.put("RES", "LATESTVERSION").toString();
				}
				String name = release.get("PackageName");
				return reply.put("RES", "SUCCESS").put("PackageId", name).put("VerCode", release.get("VerCode"))
						.put("VerName", release.get("VerName")).put("UpdateDesc", release.get("UpdateDesc"))
						.put("Size", String.valueOf(PACKAGES.get(name).length)).put("FileName", name + ".apk")
						.put("DownloadURL", System.getProperty("lcp.server") + "/sus/download?PackageName=" + name)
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
