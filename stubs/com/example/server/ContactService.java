package com.example.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the contacts server (pimapi). Keeps each user's groups, contacts (as sent: starred
 * flag, fields, group ids), each contact's group titles and photos under server ids (sid), with the
 * version at which each last changed. A v4 checksum compares the client's list with them: a client
 * row whose sid the server no longer has is "s_delete", one whose checksum changed since the client
 * last reported it is "diff", a row without sid is "c_add" (or "dup" when it matches an unclaimed
 * server row), and server rows the client lacks are "s_add". A v5 checksum also weighs what changed
 * on the server after the version the client last saw ("s_diff") against the client's own changes.
 */
public final class ContactService {

	/** One user's data. */
	public static final class Store {
		long nextSid = 1;
		public long version = 1;
		public final Map<Long, JSONObject> groups = new LinkedHashMap<Long, JSONObject>();
		public final Map<Long, JSONObject> contacts = new LinkedHashMap<Long, JSONObject>();
		final Map<Long, String> checksums = new HashMap<Long, String>();
		public final Map<Long, byte[]> photos = new LinkedHashMap<Long, byte[]>();
		/** The version at which each contact, and each contact's group titles, last changed. */
		public final Map<Long, Long> changedAt = new HashMap<Long, Long>();
		public final Map<Long, JSONArray> relations = new HashMap<Long, JSONArray>();
		final Map<Long, Long> relationChangedAt = new HashMap<Long, Long>();
	}

	private static final Map<String, Store> STORES = new HashMap<String, Store>();

	private ContactService() {
	}

	public static synchronized Store store(String user) {
		Store s = STORES.get(user);
		if (s == null) {
			s = new Store();
			STORES.put(user, s);
		}
		return s;
	}

	/** How a checksum list's rows compare with the server's rows of one kind. */
	private interface Rows {
		/** Whether the server still has the row sid. */
		boolean has(long sid);

		/** Whether the client's row for sid differs from the server's. */
		boolean changed(long sid, JSONObject row);

		/** Whether the client's row without sid matches the server's row sid. */
		boolean matches(long sid, JSONObject row);
	}

	private static JSONObject diffGroups(final Store s, JSONArray cg) throws JSONException {
		return diff(cg, s.groups.keySet(), new Rows() {
			public boolean has(long sid) {
				return s.groups.containsKey(sid);
			}

			public boolean changed(long sid, JSONObject g) {
				return !matches(sid, g);
			}

			public boolean matches(long sid, JSONObject g) {
				return s.groups.get(sid).optString("n").equals(g.optString("n"));
			}
		});
	}

	private static JSONObject diffContacts(final Store s, JSONArray ct) throws JSONException {
		return diff(ct, s.contacts.keySet(), new Rows() {
			public boolean has(long sid) {
				return s.contacts.containsKey(sid);
			}

			/** A contact the server has no checksum for takes the client's. */
			public boolean changed(long sid, JSONObject c) {
				if (s.checksums.get(sid) == null || matches(sid, c)) {
					s.checksums.put(sid, sum(c));
					return false;
				}
				return true;
			}

			public boolean matches(long sid, JSONObject c) {
				return sum(c).equals(s.checksums.get(sid));
			}
		});
	}

	private static String sum(JSONObject c) {
		return c.optString("crc") + "$" + c.optString("adler");
	}

	private static JSONObject diff(JSONArray rows, Set<Long> sids, Rows server) throws JSONException {
		JSONArray cAdd = new JSONArray(), dup = new JSONArray(), diff = new JSONArray(), sDelete = new JSONArray(), sAdd = new JSONArray();
		Set<Long> seen = new HashSet<Long>();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject r = rows.getJSONObject(i);
			if (r.has("sid")) {
				long sid = r.getLong("sid");
				seen.add(sid);
				if (!server.has(sid)) {
					sDelete.put(String.valueOf(sid));
				} else if (server.changed(sid, r)) {
					diff.put(String.valueOf(sid));
				}
			}
		}
		for (int i = 0; i < rows.length(); i++) {
			JSONObject r = rows.getJSONObject(i);
			if (!r.has("sid")) {
				Long match = null;
				for (Long sid : sids) {
					if (!seen.contains(sid) && server.matches(sid, r)) {
						match = sid;
						break;
					}
				}
				if (match == null) {
					cAdd.put(r.getInt("cid"));
				} else {
					seen.add(match);
					dup.put(new JSONObject().put("cid", r.getInt("cid")).put("sid", String.valueOf(match)));
				}
			}
		}
		for (Long sid : sids) {
			if (!seen.contains(sid)) {
				sAdd.put(String.valueOf(sid));
			}
		}
		return new JSONObject().put("c_add", cAdd).put("dup", dup).put("diff", diff).put("s_delete", sDelete).put("s_add", sAdd);
	}

	private static JSONObject diffPhotos(Store s, JSONArray pt) throws JSONException {
		JSONArray diff = new JSONArray(), sDelete = new JSONArray(), sAdd = new JSONArray();
		Set<Long> seen = new HashSet<Long>();
		for (int i = 0; i < pt.length(); i++) {
			JSONObject p = pt.getJSONObject(i);
			long sid = p.getLong("sid");
			seen.add(sid);
			byte[] mine = s.photos.get(sid);
			if (mine == null) {
				sDelete.put(String.valueOf(sid));
			} else if (mine.length != p.optInt("len")) {
				diff.put(String.valueOf(sid));
			}
		}
		for (Long sid : s.photos.keySet()) {
			if (!seen.contains(sid) && s.contacts.containsKey(sid)) {
				sAdd.put(String.valueOf(sid));
			}
		}
		return new JSONObject().put("diff", diff).put("s_delete", sDelete).put("s_add", sAdd);
	}

	private static byte[] gzip(byte[] data) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		java.util.zip.GZIPOutputStream gz = new java.util.zip.GZIPOutputStream(out);
		gz.write(data);
		gz.close();
		return out.toByteArray();
	}

	/** A photo's Adler-32 as the client writes it: in decimal. */
	private static String adler(byte[] data) {
		java.util.zip.Adler32 a = new java.util.zip.Adler32();
		a.update(data);
		return String.valueOf(a.getValue());
	}

	private static Set<Long> longs(JSONArray array) {
		Set<Long> set = new java.util.LinkedHashSet<Long>();
		for (int i = 0; array != null && i < array.length(); i++) {
			set.add(array.optLong(i));
		}
		return set;
	}

	/**
	 * The v5 contact checksum: the client says which of its synced contacts are unchanged
	 * ("same"), changed ("diff") or deleted ("delete") since the server version it last saw, and
	 * which are new ("add", with checksums).
	 */
	private static JSONObject syncContacts(Store s, JSONObject ct, long version) throws JSONException {
		JSONArray cAdd = new JSONArray(), cDel = new JSONArray(), cDiff = new JSONArray(), sAdd = new JSONArray(),
				sDel = new JSONArray(), sDiff = new JSONArray(), dup = new JSONArray();
		Set<Long> seen = new HashSet<Long>();
		for (Long sid : longs(ct.optJSONArray("same"))) {
			seen.add(sid);
			if (!s.contacts.containsKey(sid)) {
				sDel.put(sid);
			} else if (s.changedAt.containsKey(sid) && s.changedAt.get(sid) > version) {
				sDiff.put(sid);
			}
		}
		for (Long sid : longs(ct.optJSONArray("diff"))) {
			seen.add(sid);
			cDiff.put(sid);
		}
		for (Long sid : longs(ct.optJSONArray("delete"))) {
			seen.add(sid);
			if (s.contacts.containsKey(sid)) {
				cDel.put(sid);
			}
		}
		JSONArray add = ct.optJSONArray("add");
		for (int i = 0; add != null && i < add.length(); i++) {
			JSONObject c = add.getJSONObject(i);
			String sum = c.optString("crc") + "$" + c.optString("adler");
			Long match = null;
			for (Map.Entry<Long, String> e : s.checksums.entrySet()) {
				if (!seen.contains(e.getKey()) && s.contacts.containsKey(e.getKey()) && sum.equals(e.getValue())) {
					match = e.getKey();
					break;
				}
			}
			if (match == null) {
				cAdd.put(c.getInt("cid"));
			} else {
				seen.add(match);
				dup.put(new JSONObject().put("cid", c.getInt("cid")).put("sid", match));
			}
		}
		for (Long sid : s.contacts.keySet()) {
			if (!seen.contains(sid)) {
				sAdd.put(sid);
			}
		}
		return new JSONObject().put("c_add", cAdd).put("c_del", cDel).put("c_diff", cDiff).put("s_add", sAdd)
				.put("s_del", sDel).put("s_diff", sDiff).put("dup", dup);
	}

	/**
	 * The v5 group checksum: each synced contact's group titles as the client holds them.
	 */
	private static JSONObject syncRelations(Store s, JSONArray ctCg, long version) throws JSONException {
		JSONArray cDiff = new JSONArray(), sAdd = new JSONArray(), sDiff = new JSONArray();
		Set<Long> seen = new HashSet<Long>();
		for (int i = 0; i < ctCg.length(); i++) {
			JSONObject item = ctCg.getJSONObject(i);
			long sid = item.getLong("sid");
			seen.add(sid);
			JSONArray mine = s.relations.get(sid);
			if (mine == null || !new java.util.TreeSet<String>(strings(mine)).equals(new java.util.TreeSet<String>(strings(item.optJSONArray("cg"))))) {
				Long at = s.relationChangedAt.get(sid);
				if (at != null && at > version) {
					sDiff.put(sid);
				} else {
					cDiff.put(sid);
				}
			}
		}
		for (Map.Entry<Long, JSONArray> e : s.relations.entrySet()) {
			if (!seen.contains(e.getKey()) && e.getValue().length() > 0 && s.contacts.containsKey(e.getKey())) {
				Long at = s.relationChangedAt.get(e.getKey());
				if (at != null && at > version) {
					sAdd.put(e.getKey());
				} else {
					cDiff.put(e.getKey());
				}
			}
		}
		return new JSONObject().put("c_diff", cDiff).put("s_add", sAdd).put("s_diff", sDiff);
	}

	private static List<String> strings(JSONArray array) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optString(i));
		}
		return list;
	}

	static void register(CloudServer server) {
		server.handle("/pimapi/v4/count.action", false, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				return new JSONObject().put("result", 0).put("count", String.valueOf(store(r.user).contacts.size())).toString();
			}
		});
		server.handle("/pimapi/v4/version.action", false, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				byte[] body = new JSONObject().put("result", 0).put("version", store(r.user).version).toString().getBytes("UTF-8");
				return r.query != null && r.query.contains("ys=true") ? gzip(body) : body;
			}
		});
		server.handle("/pimapi/v4/checksum.action", true, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				JSONObject request = new JSONObject(r.text());
				Store s = store(r.user);
				JSONObject reply = new JSONObject().put("result", 0).put("mcc", 0);
				synchronized (s) {
					if (request.has("cg")) {
						reply.put("cg", diffGroups(s, request.getJSONArray("cg")));
					}
					if (request.has("ct")) {
						reply.put("ct", diffContacts(s, request.getJSONArray("ct")));
					}
					if (request.has("pt")) {
						reply.put("pt", diffPhotos(s, request.getJSONArray("pt")));
					}
				}
				return reply.toString();
			}
		});
		server.handle("/pimapi/v4/categorybackup.action", true, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				JSONArray cg = new JSONObject(r.text()).optJSONArray("cg");
				Store s = store(r.user);
				JSONArray out = new JSONArray();
				synchronized (s) {
					for (int i = 0; cg != null && i < cg.length(); i++) {
						JSONObject g = cg.getJSONObject(i);
						String op = g.optString("op");
						long sid = "add".equals(op) || !g.has("sid") ? s.nextSid++ : g.getLong("sid");
						if ("delete".equals(op)) {
							s.groups.remove(sid);
						} else {
							s.groups.put(sid, new JSONObject().put("n", g.optString("n")));
						}
						s.version++;
						out.put(new JSONObject().put("op", op).put("cid", g.optInt("cid")).put("sid", sid));
					}
				}
				return new JSONObject().put("result", 0).put("cg", out).toString();
			}
		});
		server.handle("/pimapi/v4/contactbackup.action", true, contactBackup);
		server.handle("/pimapi/v4/revert.action", true, revert);
		registerPhotos(server);
	}

	private static final CloudServer.Endpoint contactBackup = new CloudServer.Endpoint() {
		public Object answer(CloudServer.Request r) throws Exception {
			JSONArray ct = new JSONObject(r.text()).optJSONArray("ct");
			Store s = store(r.user);
			JSONArray out = new JSONArray();
			synchronized (s) {
				for (int i = 0; ct != null && i < ct.length(); i++) {
					JSONObject c = ct.getJSONObject(i);
					String op = c.optString("op");
					long sid = "add".equals(op) || !c.has("sid") ? s.nextSid++ : c.getLong("sid");
					if ("delete".equals(op)) {
						s.contacts.remove(sid);
						s.photos.remove(sid);
					} else {
						JSONObject stored = new JSONObject().put("st", c.optBoolean("st"))
								.put("fs", c.optJSONArray("fs") == null ? new JSONArray() : c.getJSONArray("fs"))
								.put("cg", c.optJSONArray("cg") == null ? new JSONArray() : c.getJSONArray("cg"));
						s.contacts.put(sid, stored);
					}
					s.checksums.remove(sid);
					s.version++;
					s.changedAt.put(sid, s.version);
					out.put(new JSONObject().put("op", op).put("cid", c.optInt("cid")).put("sid", sid));
				}
			}
			return new JSONObject().put("result", 0).put("ct", out).toString();
		}
	};
	private static final CloudServer.Endpoint revert = new CloudServer.Endpoint() {
		public Object answer(CloudServer.Request r) throws Exception {
			JSONObject request = new JSONObject(r.text());
			Store s = store(r.user);
			JSONObject reply = new JSONObject().put("result", 0);
			synchronized (s) {
				JSONArray cg = request.optJSONArray("cg");
				if (cg != null) {
					JSONArray out = new JSONArray();
					for (int i = 0; i < cg.length(); i++) {
						JSONObject g = s.groups.get(cg.getLong(i));
						out.put(new JSONObject().put("op", g == null ? "delete" : "add").put("sid", String.valueOf(cg.getLong(i)))
								.put("n", g == null ? "" : g.optString("n")));
					}
					reply.put("cg", out);
				}
				JSONArray ct = request.optJSONArray("ct");
				if (ct != null) {
					JSONArray out = new JSONArray();
					for (int i = 0; i < ct.length(); i++) {
						long sid = ct.getLong(i);
						JSONObject c = s.contacts.get(sid);
						JSONObject item = new JSONObject().put("sid", sid).put("op", c == null ? "delete" : "add");
						if (c != null) {
							item.put("st", c.optBoolean("st")).put("fs", c.getJSONArray("fs")).put("cg", c.getJSONArray("cg"));
						}
						out.put(item);
					}
					reply.put("ct", out);
				}
			}
			return reply.toString();
		}
	};

	private static void registerPhotos(CloudServer server) {
		server.handle("/pimapi/v4/stream/photobackup.action", false, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				Store s = store(r.user);
				synchronized (s) {
					for (Map.Entry<String, byte[]> part : PimService.multipart(r.body).entrySet()) {
						s.photos.put(Long.valueOf(part.getKey().replaceAll("[^0-9].*$", "")), part.getValue());
					}
				}
				return "{\"result\":0}";
			}
		});
		server.handle("/pimapi/v4/stream/photorevert.action", false, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				JSONArray pt = new JSONObject(r.text()).optJSONArray("pt");
				Store s = store(r.user);
				JSONArray meta = new JSONArray();
				ByteArrayOutputStream photos = new ByteArrayOutputStream();
				synchronized (s) {
					for (int i = 0; pt != null && i < pt.length(); i++) {
						byte[] photo = s.photos.get(pt.getLong(i));
						if (photo != null) {
							meta.put(new JSONObject().put("sid", String.valueOf(pt.getLong(i))).put("length", photo.length));
							photos.write(photo);
						}
					}
				}
				byte[] head = meta.toString().getBytes("UTF-8");
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				out.write(head);
				photos.writeTo(out);
				return new CloudServer.Reply(out.toByteArray()).header("retLength", String.valueOf(head.length));
			}
		});
		server.handle("/pimapi/v5/checksum.action", true, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				JSONObject request = new JSONObject(r.text());
				long version = request.optLong("version");
				Store s = store(r.user);
				JSONObject reply = new JSONObject().put("result", 0).put("mcc", 0);
				synchronized (s) {
					if (request.has("ct")) {
						reply.put("ct", syncContacts(s, request.getJSONObject("ct"), version));
					}
					if (request.has("ct_cg")) {
						reply.put("ct_cg", syncRelations(s, request.getJSONArray("ct_cg"), version));
					}
				}
				return reply.toString();
			}
		});
		server.handle("/pimapi/v5/contactbackup.action", true, contactBackup);
		server.handle("/pimapi/v5/contactrevert.action", true, revert);
		server.handle("/pimapi/v5/groupbackup.action", true, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				JSONArray ctCg = new JSONObject(r.text()).optJSONArray("ct_cg");
				Store s = store(r.user);
				synchronized (s) {
					for (int i = 0; ctCg != null && i < ctCg.length(); i++) {
						JSONObject item = ctCg.getJSONObject(i);
						s.version++;
						s.relations.put(item.getLong("sid"), item.optJSONArray("cg") == null ? new JSONArray() : item.getJSONArray("cg"));
						s.relationChangedAt.put(item.getLong("sid"), s.version);
					}
				}
				return "{\"result\":0}";
			}
		});
		server.handle("/pimapi/v5/grouprevert.action", true, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				JSONArray sids = new JSONObject(r.text()).optJSONArray("ct_cg");
				Store s = store(r.user);
				JSONArray out = new JSONArray();
				synchronized (s) {
					for (Long sid : longs(sids)) {
						JSONArray cg = s.relations.get(sid);
						out.put(new JSONObject().put("sid", sid).put("cg", cg == null ? new JSONArray() : cg));
					}
				}
				return new JSONObject().put("result", 0).put("ct_cg", out).toString();
			}
		});
		server.handle("/pimapi/v5/photo/checksum.action", true, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				JSONObject request = new JSONObject(r.text());
				Store s = store(r.user);
				JSONArray cDiff = new JSONArray(), cAdd = new JSONArray(), sAdd = new JSONArray();
				Set<Long> seen = new HashSet<Long>();
				synchronized (s) {
					JSONArray pt = request.optJSONArray("pt");
					for (int i = 0; pt != null && i < pt.length(); i++) {
						long sid = pt.getJSONObject(i).getLong("sid");
						seen.add(sid);
						byte[] mine = s.photos.get(sid);
						if (mine == null || !adler(mine).equals(pt.getJSONObject(i).optString("adler"))) {
							cDiff.put(String.valueOf(sid));
						}
					}
					JSONArray cpt = request.optJSONArray("cpt");
					for (int i = 0; cpt != null && i < cpt.length(); i++) {
						cAdd.put(cpt.getJSONObject(i).optString("cid"));
					}
					for (Long sid : s.photos.keySet()) {
						if (!seen.contains(sid) && s.contacts.containsKey(sid)) {
							sAdd.put(new JSONObject().put("psid", String.valueOf(sid)).put("csid", String.valueOf(sid)));
						}
					}
				}
				return new JSONObject().put("result", 0).put("c_diff", cDiff).put("c_add", cAdd).put("s_add", sAdd).toString();
			}
		});
		server.handle("/pimapi/v5/stream/photobackup.action", false, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				Store s = store(r.user);
				synchronized (s) {
					for (Map.Entry<String, byte[]> part : PimService.multipart(r.body).entrySet()) {
						String sids = part.getKey().replaceFirst("^SID:", "").replaceFirst(";.*$", "");
						for (String sid : sids.split(",")) {
							s.photos.put(Long.valueOf(sid), part.getValue());
						}
					}
				}
				return "{\"result\":0}";
			}
		});
		server.handle("/pimapi/v5/fast/photoback.action", true, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				JSONArray pt = new JSONObject(r.text()).optJSONArray("pt");
				Store s = store(r.user);
				synchronized (s) {
					for (int i = 0; pt != null && i < pt.length(); i++) {
						byte[] photo = s.photos.get(pt.getJSONObject(i).getLong("psid"));
						if (photo != null) {
							s.photos.put(pt.getJSONObject(i).getLong("csid"), photo);
						}
					}
				}
				return "{\"result\":0}";
			}
		});
		server.handle("/pimapi/v5/batch/photorevert.action", false, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				JSONArray pt = new JSONObject(r.text()).optJSONArray("pt");
				Store s = store(r.user);
				JSONArray nfs = new JSONArray();
				synchronized (s) {
					for (Long sid : longs(pt)) {
						byte[] photo = s.photos.get(sid);
						if (photo != null) {
							nfs.put(new JSONObject().put("sid", String.valueOf(sid)).put("adler", adler(photo))
									.put("path", System.getProperty("lcp.server") + "/pimapi/v5/photo?user="
											+ java.net.URLEncoder.encode(r.user, "UTF-8") + "&sid=" + sid));
						}
					}
				}
				return new JSONObject().put("result", 0).put("nfs_pt", nfs).put("object_key", new JSONArray()).toString();
			}
		});
		server.handleOpen("/pimapi/v5/photo", false, new CloudServer.Endpoint() {
			public Object answer(CloudServer.Request r) throws Exception {
				Map<String, String> q = new HashMap<String, String>();
				for (String kv : r.query.split("&")) {
					q.put(kv.substring(0, kv.indexOf('=')), java.net.URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
				}
				byte[] photo = store(q.get("user")).photos.get(Long.valueOf(q.get("sid")));
				if (photo == null) {
					throw new CloudServer.Status(404);
				}
				return photo;
			}
		});
	}
}
