package com.example.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the calendar's content servers, which can't be had: subscriptions
 * (/calendar/sub/), the postcard ("hopecard") config and upload (/hopecard/config/,
 * /hopecard/postcard/upload), splash pictures (/hopecard/recom/sync), festival pictures
 * (/calendar/sub/festivalimage/festivalImage), themes (/hopecard/theme/sync), the menu ads
 * (/snatchserver/alm/sy) and their files. It keeps what it is given and
 * answers from that store, in the servers' envelope {"ret":0,"msg":"ok","data":...}: rows come in
 * through publish(kind, row), files through putFile, postcards through the upload.
 * The code's fixed https URLs reach it through a setting: a ProxySelector sends the content hosts
 * (HOSTS) to a loopback tunnel, which answers TLS with a certificate made for them at start (by the
 * JDK's keytool) and that this run trusts, and hands the requests on to the cloud stand-in.
 */
public final class ContentService {
	static final String[] HOSTS = { "api.example", "calendar.example", "static.example" };
	static final String[] KINDS = { "types", "type2channel", "channels", "traffic_father", "traffic_child",
			"contents", "festivalimage", "hopecard_channel", "hopecard_content", "hopecard_rule", "splash",
			"theme", "menu_adv" };

	private static final Map<String, Map<String, JSONObject>> rows = new HashMap<String, Map<String, JSONObject>>();
	private static final Map<String, Set<String>> subscriptions = new HashMap<String, Set<String>>();
	/** The bodies of the postcards uploaded, in order. */
	public static final List<byte[]> UPLOADS = Collections.synchronizedList(new ArrayList<byte[]>());
	private static CloudServer server;
	private static long clock;
	private static ProxySelector selector;
	private static SSLSocketFactory sockets;

	static void register(CloudServer cloud, int port) throws IOException {
		server = cloud;
		String[] paths = { "/calendar/sub/token", "/calendar/sub/types", "/calendar/sub/channels",
				"/calendar/sub/subscribed", "/calendar/sub/contents", "/calendar/sub/subscribe",
				"/calendar/sub/festivalimage/festivalImage", "/hopecard/config/init", "/hopecard/config/sync",
				"/hopecard/config/check", "/hopecard/postcard/upload", "/hopecard/recom/sync",
				"/hopecard/theme/sync", "/snatchserver/alm/sy" };
		for (final String path : paths) {
			cloud.handleOpen(path, false, new CloudServer.Endpoint() {
				@Override
				public Object answer(CloudServer.Request request) throws Exception {
					return ContentService.answer(path, request);
				}
			});
		}
		route(port);
	}

	/**
	 * Adds or replaces a row of a kind (KINDS) by its id: tid for types, _id for type2channel, cid
	 * for channels, name for hopecard_rule ({name, value}), uuid for menu_adv, id for the others. The row is stamped
	 * with the store's clock as "uptime".
	 */
	public static synchronized void publish(String kind, JSONObject row) throws Exception {
		if (!Arrays.asList(KINDS).contains(kind)) {
			throw new IllegalArgumentException(kind);
		}
		String id = kind.equals("types") ? "tid" : kind.equals("type2channel") ? "_id"
				: kind.equals("channels") || kind.startsWith("traffic") ? "cid"
				: kind.equals("hopecard_rule") ? "name" : kind.equals("menu_adv") ? "uuid" : "id";
		kind(kind).put(row.getString(id), new JSONObject(row.toString()).put("uptime", ++clock));
	}

	/** Serves body at path on the content hosts. */
	public static void putFile(String path, final byte[] body) {
		server.handleOpen(path, false, new CloudServer.Endpoint() {
			@Override
			public Object answer(CloudServer.Request request) {
				return body;
			}
		});
	}

	private static Map<String, JSONObject> kind(String kind) {
		Map<String, JSONObject> map = rows.get(kind);
		if (map == null) {
			map = new LinkedHashMap<String, JSONObject>();
			rows.put(kind, map);
		}
		return map;
	}

	/** Copies of a kind's rows stamped after uptime, with or without the stamp. */
	private static JSONArray since(String kind, long uptime, boolean stamped) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject row : kind(kind).values()) {
			if (row.getLong("uptime") > uptime) {
				JSONObject copy = new JSONObject(row.toString());
				if (!stamped) {
					copy.remove("uptime");
				}
				out.put(copy);
			}
		}
		return out;
	}

	private static synchronized String answer(String path, CloudServer.Request request) throws Exception {
		Map<String, String> q = query(request.query);
		long uptime = q.containsKey("uptime") ? Long.parseLong(q.get("uptime")) : 0;
		JSONObject data;
		if (path.equals("/calendar/sub/festivalimage/festivalImage")) {
			JSONArray all = since("festivalimage", 0, true);
			JSONArray list = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getString("festivalCode").equals(q.get("festivalCode"))) {
					list.put(all.getJSONObject(i));
				}
			}
			data = new JSONObject().put("FestivalImageArray", list);
		} else if (path.startsWith("/calendar/sub/")) {
			data = subscription(path.substring("/calendar/sub/".length()), q);
		} else if (path.startsWith("/hopecard/config/")) {
			data = hopecard(path.substring("/hopecard/config/".length()), q, uptime);
		} else if (path.equals("/hopecard/theme/sync")) {
			data = new JSONObject().put("uptime", clock).put("themeList", since("theme", uptime, false));
		} else if (path.equals("/snatchserver/alm/sy")) {
			JSONArray all = since("menu_adv", uptime, false);
			JSONArray list = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getString("type").equals(q.get("type"))) {
					list.put(all.getJSONObject(i));
				}
			}
			data = new JSONObject().put("uptime", clock).put("Content-list", list);
		} else if (path.equals("/hopecard/postcard/upload")) {
			UPLOADS.add(request.body);
			data = new JSONObject();
		} else {
			JSONArray list = since("splash", uptime, false);
			data = new JSONObject().put("uptime", clock).put("status", list.length() > 0 ? 1 : 0)
					.put("image-list", list);
		}
		return data == null ? "{\"ret\":1,\"msg\":\"refused\"}"
				: new JSONObject().put("ret", 0).put("msg", "ok").put("data", data).toString();
	}

	/** Tokens, channel data, a token's subscriptions and the contents of its channels. */
	private static JSONObject subscription(String call, Map<String, String> q) throws Exception {
		if (call.equals("token")) {
			String token = "t" + Integer.toHexString(String.valueOf(q.get("deviceid")).hashCode());
			if (!subscriptions.containsKey(token)) {
				subscriptions.put(token, new HashSet<String>());
			}
			return new JSONObject().put("token", token).put("uid", "u" + token.substring(1));
		}
		Set<String> subscribed = subscriptions.get(q.get("token"));
		if (subscribed == null) {
			return null;
		}
		JSONObject data = new JSONObject();
		if (call.equals("types")) {
			data.put("preurl", "https://static.example/static/calendar/");
			data.put("types", since("types", 0, false)).put("type2channel", since("type2channel", 0, false));
		} else if (call.equals("channels")) {
			data.put("channels", since("channels", 0, false));
			data.put("traffic_father", since("traffic_father", 0, false));
			data.put("traffic_child", since("traffic_child", 0, false));
		} else if (call.equals("subscribed")) {
			data.put("cids", new JSONArray(subscribed));
		} else if (call.equals("contents")) {
			// With end (the last second of a day), that day's contents, else those changed since uptime.
			long end = q.containsKey("end") ? Long.parseLong(q.get("end")) : -1;
			JSONArray all = since("contents", end < 0 ? Long.parseLong(q.get("uptime")) : 0, false);
			JSONArray contents = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				long second = all.getJSONObject(i).optLong("date") / 1000;
				if (subscribed.contains(all.getJSONObject(i).getString("cid"))
						&& (end < 0 || (second > end - 86400 && second <= end))) {
					contents.put(all.getJSONObject(i));
				}
			}
			data.put("contents", contents).put("uptime", clock);
		} else {
			JSONObject channel = kind("channels").get(q.get("cid"));
			if (channel == null) {
				channel = kind("traffic_child").get(q.get("cid"));
			}
			if (channel == null) {
				return null;
			}
			// The count (as published) changes only when this token's subscriptions do.
			boolean on = "1".equals(q.get("status"));
			if (on ? subscribed.add(q.get("cid")) : subscribed.remove(q.get("cid"))) {
				channel.put("subnum", channel.optLong("subnum") + (on ? 1 : -1));
			}
		}
		return data;
	}

	/**
	 * The postcard config: init gives all of it, sync what changed since uptime, check whether
	 * anything did, with the rules and the cards' use counts (to which the reported taps add).
	 */
	private static JSONObject hopecard(String call, Map<String, String> q, long uptime) throws Exception {
		JSONObject data = new JSONObject().put("uptime", clock);
		JSONObject rule = new JSONObject();
		for (JSONObject r : kind("hopecard_rule").values()) {
			rule.put(r.getString("name"), r.get("value"));
		}
		if (call.equals("check")) {
			Map<String, JSONObject> cards = kind("hopecard_content");
			if (q.containsKey("contentlist")) {
				String[] ids = q.get("contentlist").split(",");
				String[] hits = q.get("hitnumlist").split(",");
				for (int i = 0; i < ids.length && i < hits.length; i++) {
					JSONObject card = cards.get(ids[i]);
					if (card != null) {
						card.put("hitnum", card.optInt("hitnum") + Integer.parseInt(hits[i]));
					}
				}
			}
			JSONArray hitnums = new JSONArray();
			for (JSONObject card : cards.values()) {
				hitnums.put(new JSONObject().put("id", card.getInt("id")).put("hitnum", card.optInt("hitnum")));
			}
			for (Iterator<String> it = rule.keys(); it.hasNext();) {
				String name = it.next();
				data.put(name, rule.get(name));
			}
			return data.put("sync", clock > uptime).put("hitnumlist", hitnums);
		}
		long from = call.equals("init") ? 0 : uptime;
		data.put("preUrl", "https://static.example/static/hopecard/");
		data.put("hope-info", new JSONObject().put("channel-list", since("hopecard_channel", from, false))
				.put("content-list", since("hopecard_content", from, false)));
		return data.put("top-rule", rule);
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("[?&]")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	/**
	 * Points the JVM's https connections and proxy choice at this stand-in. They are process-wide,
	 * while a test runner may load these classes more than once, so each start calls this again.
	 */
	static void routeHere() {
		HttpsURLConnection.setDefaultSSLSocketFactory(sockets);
		ProxySelector.setDefault(selector);
	}

	/**
	 * Sends the content hosts to a loopback tunnel into the server on port: CONNECT tunnels get the
	 * TLS of a certificate for HOSTS, which this run's https trusts; plain http goes through as is.
	 */
	private static void route(final int port) throws IOException {
		final SSLContext tls;
		try {
			File store = File.createTempFile("content-hosts", ".p12");
			store.delete();
			StringBuilder san = new StringBuilder("SAN=");
			for (String host : HOSTS) {
				san.append(san.length() > 4 ? ",dns:" : "dns:").append(host);
			}
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "content", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=content stand-in", "-ext", san.toString(), "-storetype", "PKCS12",
					"-keystore", store.getPath(), "-storepass", "standin", "-keypass", "standin")
					.redirectErrorStream(true).start();
			keytool.getInputStream().close();
			keytool.waitFor();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			InputStream in = new FileInputStream(store);
			keys.load(in, "standin".toCharArray());
			in.close();
			store.delete();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, "standin".toCharArray());
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(keys);
			tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		} catch (Exception e) {
			throw new IOException("no certificate for the content hosts", e);
		}
		sockets = tls.getSocketFactory();
		final InetAddress loopback = InetAddress.getLoopbackAddress();
		final ServerSocket tunnel = new ServerSocket(0, 50, loopback);
		final ProxySelector direct = ProxySelector.getDefault();
		final List<Proxy> viaTunnel = Collections.singletonList(
				new Proxy(Proxy.Type.HTTP, new InetSocketAddress(loopback, tunnel.getLocalPort())));
		selector = new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Arrays.asList(HOSTS).contains(uri.getHost()) ? viaTunnel : direct.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		};
		Thread accept = new Thread("content-hosts") {
			@Override
			public void run() {
				while (true) {
					try {
						final Socket client = tunnel.accept();
						new Thread("content-tunnel") {
							@Override
							public void run() {
								tunnel(client, tls, new InetSocketAddress(loopback, port));
							}
						}.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
	}

	private static void tunnel(Socket client, SSLContext tls, InetSocketAddress target) {
		try {
			InputStream in = client.getInputStream();
			StringBuilder head = new StringBuilder();
			while (!head.toString().endsWith("\r\n\r\n")) {
				int c = in.read();
				if (c < 0) {
					client.close();
					return;
				}
				head.append((char) c);
			}
			Socket upstream = new Socket(target.getAddress(), target.getPort());
			Socket downstream = client;
			if (head.toString().startsWith("CONNECT ")) {
				client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
				SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(client, null, client.getPort(), true);
				secure.setUseClientMode(false);
				downstream = secure;
			} else {
				upstream.getOutputStream().write(head.toString().getBytes("ISO-8859-1"));
			}
			pipe(upstream.getInputStream(), downstream.getOutputStream(), downstream);
			pipe(downstream.getInputStream(), upstream.getOutputStream(), upstream);
		} catch (IOException e) {
			try {
				client.close();
			} catch (IOException ignored) {
			}
		}
	}

	/** Copies from to to on its own thread, closing close when from ends. */
	private static void pipe(final InputStream from, final OutputStream to, final Socket close) {
		Thread t = new Thread("content-pipe") {
			@Override
			public void run() {
				byte[] buffer = new byte[8192];
				try {
					int n;
					while ((n = from.read(buffer)) != -1) {
						to.write(buffer, 0, n);
						to.flush();
					}
				} catch (IOException ignored) {
				} finally {
					try {
						close.close();
					} catch (IOException ignored) {
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}
}
