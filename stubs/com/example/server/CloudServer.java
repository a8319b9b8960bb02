package com.example.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the cloud servers (*.sync.example), on the loopback interface only. Each service adds
 * its endpoints with handle(path, gzip, endpoint); start() runs it once and sets the system property
 * lcp.server, through which LDSUtil points the code's hosts at it. A request's user is the one its
 * sign-in ticket names (Authorization: LenovoAuth LPSUST="ST:user:realm"); without one it gets 401.
 */
public final class CloudServer {

	/**
	 * Answers one request: a String (sent as UTF-8) or byte[] body, or throws Status.
	 */
	public interface Endpoint {
		Object answer(Request request) throws Exception;
	}

	/**
	 * A request as an endpoint sees it.
	 */
	public static final class Request {
		public final String user;
		public final String method;
		public final String path;
		public final String query;
		public final Headers headers;
		public final byte[] body;

		Request(String user, String method, String path, String query, Headers headers, byte[] body) {
			this.user = user;
			this.method = method;
			this.path = path;
			this.query = query;
			this.headers = headers;
			this.body = body;
		}

		public String text() throws IOException {
			return new String(body, "UTF-8");
		}
	}

	/**
	 * An answer that carries response headers besides its body.
	 */
	public static final class Reply {
		final Map<String, String> headers = new java.util.LinkedHashMap<String, String>();
		final byte[] body;

		public Reply(byte[] body) {
			this.body = body;
		}

		public Reply header(String name, String value) {
			headers.put(name, value);
			return this;
		}
	}

	/**
	 * Ends a request with an HTTP status other than 200.
	 */
	public static final class Status extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;

		public Status(int code) {
			super("HTTP " + code);
			this.code = code;
		}
	}

	private static final Pattern TICKET = Pattern.compile("LPSUST=\"ST:([^:\"]+):");
	private static CloudServer instance;

	private final HttpServer server;
	private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<String, Endpoint>();
	private final Map<String, Boolean> gzipped = new ConcurrentHashMap<String, Boolean>();
	private final java.util.Set<String> open = java.util.Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

	private CloudServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.start();
	}

	/**
	 * Starts the server once per process (with the calendar endpoints) and points the code at it
	 * (again on each call: the settings are the JVM's, and a test runner may load this class twice).
	 */
	public static synchronized CloudServer start() throws IOException {
		if (instance == null) {
			instance = new CloudServer();
			CalendarService.register(instance);
			ContentService.register(instance, instance.server.getAddress().getPort());
			PimService.register(instance);
			ContactService.register(instance);
			SmsParserService.register(instance);
			WeatherService.register(instance);
			UpdateService.register(instance);
			MediaService.register(instance);
		}
		String base = "http://127.0.0.1:" + instance.server.getAddress().getPort();
		System.setProperty("lcp.server", base);
		System.setProperty("smsparser.server", base);
		ContentService.routeHere();
		return instance;
	}

	/**
	 * Serves path (e.g. "/calapi/v1/version.action"), or with a trailing * every path that starts
	 * with the part before it; a gzip endpoint takes and gives gzip bodies.
	 */
	public void handle(String path, boolean gzip, Endpoint endpoint) {
		endpoints.put(path, endpoint);
		gzipped.put(path, gzip);
	}

	/**
	 * Serves path to anyone, signed in or not.
	 */
	public void handleOpen(String path, boolean gzip, Endpoint endpoint) {
		handle(path, gzip, endpoint);
		open.add(path);
	}

	/**
	 * The registered path ending in * whose part before the * starts path, or null.
	 */
	private String prefixOf(String path) {
		for (String key : endpoints.keySet()) {
			if (key.endsWith("*") && path.startsWith(key.substring(0, key.length() - 1))) {
				return key;
			}
		}
		return null;
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String key = endpoints.containsKey(path) ? path : prefixOf(path);
		Endpoint endpoint = key == null ? null : endpoints.get(key);
		int status = 200;
		byte[] out = new byte[0];
		try {
			if (endpoint == null) {
				throw new Status(404);
			}
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			Matcher m = TICKET.matcher(auth == null ? "" : auth);
			String user = m.find() ? m.group(1) : null;
			byte[] body = readAll(exchange.getRequestBody());
			boolean gzip = gzipped.get(key);
			if (gzip && body.length > 1 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b) {
				body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
			}
			if (user == null && !open.contains(key)) {
				throw new Status(401);
			}
			Object answer = endpoint.answer(new Request(user, exchange.getRequestMethod(), path,
					exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders(), body));
			if (answer instanceof Reply) {
				for (Map.Entry<String, String> h : ((Reply) answer).headers.entrySet()) {
					exchange.getResponseHeaders().add(h.getKey(), h.getValue());
				}
				answer = ((Reply) answer).body;
			}
			out = answer instanceof byte[] ? (byte[]) answer : String.valueOf(answer).getBytes("UTF-8");
			if (gzip) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				GZIPOutputStream gz = new GZIPOutputStream(zipped);
				gz.write(out);
				gz.close();
				out = zipped.toByteArray();
			}
		} catch (Status s) {
			status = s.code;
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
		}
		exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
