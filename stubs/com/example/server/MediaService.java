package com.example.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the media servers: photos (photoapi), apps (appapi), documents (docapi), profile
 * records (appconfig), the user's space (netdisk) and the pilot storage. Uploads arrive in ranged
 * segments (X-Lenovows-Range, the last one with X-Lenovows-Commit: true) and are kept per user;
 * every stored file is served back from /files/KEY. The app data folders it is given (dataDir) go
 * to the packages that ask for them (appdatadir).
 */
public final class MediaService {

	/** One user's media. Each record holds the upload's callback fields plus "key" and "size". */
	public static final class Store {
		public final Map<Long, Map<String, String>> photos = new LinkedHashMap<Long, Map<String, String>>();
		public final Map<Long, Map<String, String>> docs = new LinkedHashMap<Long, Map<String, String>>();
		/** Uploaded APKs: their X-Apk headers (APKs are kept unread). */
		public final List<Map<String, String>> apks = new ArrayList<Map<String, String>>();
		/** App data archives by package name. */
		public final Map<String, Map<String, String>> appData = new HashMap<String, Map<String, String>>();
		public final List<String> linkedApps = new ArrayList<String>();
		/** Profile records: key, category, data_value and the attachment's key. */
		public final Map<Long, Map<String, String>> profiles = new LinkedHashMap<Long, Map<String, String>>();
		final Map<String, byte[]> partial = new HashMap<String, byte[]>();
		long used;
	}

	private static final Map<String, Store> STORES = new HashMap<String, Store>();
	private static final Map<String, byte[]> FILES = new HashMap<String, byte[]>();
	/** The app data folders handed out (appdatadir), by package name: pn, dir, exclude. */
	private static final Map<String, JSONObject> DATA_DIRS = new ConcurrentHashMap<String, JSONObject>();
	private static long nextId = 1;

	private MediaService() {
	}

	public static synchronized Store store(String user) {
		Store s = STORES.get(user);
		if (s == null) {
			s = new Store();
			STORES.put(user, s);
		}
		return s;
	}

	public static synchronized byte[] file(String key) {
		return FILES.get(key);
	}

	/** Keeps the data folder of a package and the folders left out of it, as appdatadir hands them out. */
	public static void dataDir(String packageName, String dir, String exclude) throws JSONException {
		DATA_DIRS.put(packageName, new JSONObject().put("pn", packageName).put("dir", dir).put("exclude", exclude));
	}

	private static synchronized String keep(Store store, byte[] data) {
		String key = "f" + nextId++;
		FILES.put(key, data);
		store.used += data.length;
		return key;
	}

	private static String url(String key) {
		return System.getProperty("lcp.server") + "/files/" + key;
	}

	static Map<String, String> query(CloudServer.Request r) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (r.query != null) {
			for (String pair : r.query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	static void register(CloudServer server) {
		server.handle("/netdisk/v2/queryspace", false, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				return new JSONObject().put("max", 10L * 1024 * 1024 * 1024).put("used", store(r.user).used);
			}
		});
		server.handleOpen("/files/*", false, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				byte[] data = file(r.path.substring("/files/".length()));
				if (data == null) {
					throw new CloudServer.Status(404);
				}
				String range = r.headers.getFirst("Range");
				if (range != null && range.startsWith("bytes=")) {
					String[] ab = range.substring(6).split("-", -1);
					int end = ab[1].length() == 0 ? data.length : Math.min(Integer.parseInt(ab[1]) + 1, data.length);
					return Arrays.copyOfRange(data, Integer.parseInt(ab[0]), end);
				}
				return data;
			}
		});
		server.handle("/pilot/*", false, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				String[] parts = r.path.split("/");
				return receive(r, parts[2], parts[3]);
			}
		});
		server.handle("/appapi/v3/block/upload/*", false, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				return receive(r, "apk", r.path.substring(r.path.lastIndexOf('/') + 1));
			}
		});
		server.handle("/photoapi/v4/backupcheck", false, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				JSONArray asked = new JSONArray(r.text());
				JSONArray data = new JSONArray();
				for (int i = 0; i < asked.length(); i++) {
					String origin = asked.getJSONObject(i).optString("origin");
					data.put(new JSONObject().put("origin", origin).put("value", hasPhoto(store(r.user), origin) ? 1 : 0));
				}
				return new JSONObject().put("result", 0).put("data", data);
			}
		});
		server.handle("/photoapi/v3/albumquery", true, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
				for (Map<String, String> photo : store(r.user).photos.values()) {
					String album = photo.get("callback_albumid");
					counts.put(album, counts.containsKey(album) ? counts.get(album) + 1 : 1);
				}
				JSONArray list = new JSONArray();
				for (Map.Entry<String, Integer> album : counts.entrySet()) {
					list.put(new JSONObject().put("id", album.getKey()).put("name", album.getKey()).put("cover", "")
							.put("mediaType", 0).put("count", album.getValue()));
				}
				return new JSONObject().put("result", 0).put("albumlist", list);
			}
		});
		server.handle("/photoapi/v4/photoquery", true, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				JSONObject req = new JSONObject(r.text());
				int offset = req.optInt("offset", 0);
				int limit = req.optInt("limit", Integer.MAX_VALUE);
				JSONArray list = new JSONArray();
				int index = 0;
				for (Map.Entry<Long, Map<String, String>> e : store(r.user).photos.entrySet()) {
					Map<String, String> p = e.getValue();
					if (req.optString("albumid").equals(p.get("callback_albumid")) && index++ >= offset && list.length() < limit) {
						list.put(new JSONObject().put("id", e.getKey()).put("name", p.get("callback_photo")).put("url", "")
								.put("thumbnail", "").put("size", Long.parseLong(p.get("size"))).put("downurl", url(p.get("key")))
								.put("cacheKey", p.get("callback_cacheKey")).put("origin", p.get("callback_originAdlerKey"))
								.put("compressed", p.get("callback_realAdlerKey"))
								.put("mediaType", Integer.parseInt(p.get("callback_mediatype"))));
					}
				}
				return new JSONObject().put("result", 0).put("photolist", list);
			}
		});
		server.handleOpen("/appapi/v3/appdatadir", false, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				JSONArray asked = new JSONObject(r.text()).getJSONArray("data");
				JSONArray data = new JSONArray();
				for (int i = 0; i < asked.length(); i++) {
					JSONObject dir = DATA_DIRS.get(asked.getJSONObject(i).getString("pn"));
					if (dir != null) {
						data.put(dir);
					}
				}
				return new JSONObject().put("result", 0).put("data", data);
			}
		});
		server.handle("/appapi/v3/backupcheck", false, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				// APKs are kept unread, so only an app whose data came with its package name is known.
				JSONArray asked = new JSONObject(r.text()).getJSONArray("applist");
				JSONArray notExist = new JSONArray();
				JSONArray backuped = new JSONArray();
				for (int i = 0; i < asked.length(); i++) {
					JSONObject app = asked.getJSONObject(i);
					Map<String, String> data = store(r.user).appData.get(app.getString("pn"));
					if (data != null && String.valueOf(app.optInt("vc")).equals(data.get("callback_versionCode"))) {
						backuped.put(new JSONObject().put("pn", app.getString("pn")).put("dbt", data.get("time")));
					} else {
						notExist.put(app.getString("pn"));
					}
				}
				return new JSONObject().put("result", 0).put("not_exist", notExist).put("exist", new JSONArray())
						.put("backuped", backuped);
			}
		});
		server.handle("/appapi/v3/applink", false, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				JSONArray apps = new JSONObject(r.text()).getJSONArray("applist");
				for (int i = 0; i < apps.length(); i++) {
					store(r.user).linkedApps.add(apps.getJSONObject(i).getString("pn"));
				}
				return new JSONObject().put("result", 0);
			}
		});
		server.handle("/docapi/v1/query", false, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				String dir = query(r).get("dir");
				JSONArray list = new JSONArray();
				for (Map.Entry<Long, Map<String, String>> e : store(r.user).docs.entrySet()) {
					Map<String, String> d = e.getValue();
					if (d.get("callback_folder").equals(dir)) {
						list.put(new JSONObject().put("id", e.getKey()).put("name", d.get("callback_name"))
								.put("folder", dir).put("size", Long.parseLong(d.get("size")))
								.put("lastModify", Long.parseLong(d.get("callback_lastModify")))
								.put("type", d.get("callback_type")).put("url", url(d.get("key"))));
					}
				}
				return new JSONObject().put("result", 0).put("doclist", list);
			}
		});
		server.handle("/appconfig/v1/profile/upload", false, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				Store store = store(r.user);
				Map<String, String> record = query(r);
				if (r.body.length > 0) {
					record.put("key_file", keep(store, r.body));
					record.put("size", String.valueOf(r.body.length));
				}
				long id;
				synchronized (MediaService.class) {
					id = nextId++;
				}
				store.profiles.put(id, record);
				return new JSONObject().put("result", 0).put("data_id", id);
			}
		});
		server.handle("/appconfig/v1/profile/latest", false, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				Map<String, String> q = query(r);
				JSONObject answer = new JSONObject().put("result", 0);
				for (Map.Entry<Long, Map<String, String>> e : store(r.user).profiles.entrySet()) {
					Map<String, String> p = e.getValue();
					if (p.get("key").equals(q.get("key")) && String.valueOf(p.get("category")).equals(String.valueOf(q.get("category")))) {
						answer = profile(e.getKey(), p).put("result", 0);
					}
				}
				return answer;
			}
		});
		server.handle("/appconfig/v1/getdata", false, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				long id = Long.parseLong(query(r).get("data_id"));
				Map<String, String> p = store(r.user).profiles.get(id);
				if (p == null) {
					throw new CloudServer.Status(404);
				}
				return profile(id, p);
			}
		});
	}

	private static JSONObject profile(long id, Map<String, String> p) throws JSONException {
		return new JSONObject().put("data_id", id).put("data_value", p.get("data_value"))
				.put("attachment", p.containsKey("key_file") ? url(p.get("key_file")) : "")
				.put("size", p.containsKey("size") ? Long.parseLong(p.get("size")) : 0);
	}

	private static boolean hasPhoto(Store store, String origin) {
		for (Map<String, String> photo : store.photos.values()) {
			if (origin.equals(photo.get("callback_originAdlerKey"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Puts one segment in place; the committing one files the whole upload by its bucket.
	 */
	private static Object receive(CloudServer.Request r, String bucket, String uploadId) throws Exception {
		Store store = store(r.user);
		synchronized (store) {
			String range = r.headers.getFirst("X-Lenovows-Range");
			int start = range == null ? 0 : Integer.parseInt(range.substring(0, range.indexOf('-')));
			byte[] sofar = store.partial.containsKey(uploadId) ? store.partial.get(uploadId) : new byte[0];
			if (start + r.body.length > sofar.length) {
				sofar = Arrays.copyOf(sofar, start + r.body.length);
			}
			System.arraycopy(r.body, 0, sofar, start, r.body.length);
			store.partial.put(uploadId, sofar);
			if ("true".equals(r.headers.getFirst("X-Lenovows-Commit"))) {
				store.partial.remove(uploadId);
				Map<String, String> record = query(r);
				record.put("key", keep(store, sofar));
				record.put("size", String.valueOf(sofar.length));
				long id;
				synchronized (MediaService.class) {
					id = nextId++;
				}
				if ("gallery".equals(bucket)) {
					store.photos.put(id, record);
				} else if ("doc".equals(bucket)) {
					store.docs.put(id, record);
				} else if ("appdata".equals(bucket)) {
					record.put("time", String.valueOf(System.currentTimeMillis()));
					store.appData.put(record.get("callback_packageName"), record);
				} else if ("apk".equals(bucket)) {
					for (String h : new String[] { "X-Apk-Name", "X-APK-Version-Code", "X-APK-Version-Name", "X-Apk-PublicKey" }) {
						record.put(h, r.headers.getFirst(h));
					}
					store.apks.add(record);
				}
			}
			return new JSONObject().put("result", 0);
		}
	}
}
