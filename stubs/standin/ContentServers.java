package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the calendar's content servers, which can't be had: the subscription server
 * (/calendar/sub/), the postcard ("hopecard") config and upload server (/hopecard/config/,
 * /hopecard/postcard/), the splash picture server (/hopecard/recom/), the festival image list
 * (/calendar/sub/festivalimage/) and their static files. It keeps what it is given and answers
 * from that store: a PUT of a JSON row to a publish path (listed in {@link #publish}) adds or
 * replaces a row, a PUT to any other path stores a file that GET then serves. Answers use the
 * servers' envelope {"ret":0,"msg":"ok","data":...}.
 */
public class ContentServers implements HttpHandler {
    /** Published rows per kind, by id, in publishing order; each row gets an "uptime" stamp. */
    private final Map<String, Map<String, JSONObject>> rows = new HashMap<String, Map<String, JSONObject>>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<String, Set<String>> subscriptions = new HashMap<String, Set<String>>();
    private final List<byte[]> uploads = new ArrayList<byte[]>();
    private long clock;

    /** Mounts the content servers' paths on a server. */
    public static ContentServers register(HttpServer server) {
        ContentServers servers = new ContentServers();
        server.createContext("/calendar/", servers);
        server.createContext("/hopecard/", servers);
        server.createContext("/static/", servers);
        return servers;
    }

    /** The bodies of the postcards uploaded so far. */
    public synchronized List<byte[]> uploads() {
        return new ArrayList<byte[]>(uploads);
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = read(ex.getRequestBody());
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if ("PUT".equals(ex.getRequestMethod())) {
                String kind = publish(path);
                if (kind != null) {
                    JSONObject row = new JSONObject(new String(body, "UTF-8"));
                    row.put("uptime", ++clock);
                    kind(kind).put(row.getString(idOf(kind)), row);
                } else {
                    files.put(path, body);
                }
                answer(ex, 200, "{\"ret\":0,\"msg\":\"ok\"}".getBytes("UTF-8"));
            } else if (path.startsWith("/calendar/sub/festivalimage/")) {
                answer(ex, festivalImages(q.get("festivalCode")));
            } else if (path.startsWith("/calendar/sub/")) {
                answer(ex, subscription(path.substring("/calendar/sub/".length()), q));
            } else if (path.startsWith("/hopecard/config/")) {
                answer(ex, hopecard(path.substring("/hopecard/config/".length()), q));
            } else if (path.equals("/hopecard/postcard/upload")) {
                uploads.add(body);
                answer(ex, new JSONObject());
            } else if (path.equals("/hopecard/recom/sync")) {
                answer(ex, splash(q));
            } else if (files.containsKey(path)) {
                answer(ex, 200, files.get(path));
            } else {
                answer(ex, 404, new byte[0]);
            }
        } catch (JSONException e) {
            answer(ex, 400, String.valueOf(e.getMessage()).getBytes("UTF-8"));
        }
    }

    /** The kind of row a PUT path publishes, or null for a file. */
    private static String publish(String path) {
        String[] kinds = { "/calendar/sub/types", "/calendar/sub/type2channel", "/calendar/sub/channels",
                "/calendar/sub/traffic_father", "/calendar/sub/traffic_child", "/calendar/sub/contents",
                "/calendar/sub/festivalimage", "/hopecard/config/channel", "/hopecard/config/content",
                "/hopecard/config/rule", "/hopecard/recom" };
        for (String kind : kinds) {
            if (path.equals(kind)) {
                return kind;
            }
        }
        return null;
    }

    private static String idOf(String kind) {
        if (kind.endsWith("/types")) {
            return "tid";
        } else if (kind.endsWith("/type2channel")) {
            return "_id";
        } else if (kind.endsWith("/channels") || kind.startsWith("/calendar/sub/traffic")) {
            return "cid";
        } else if (kind.endsWith("/rule")) {
            return "name";
        }
        return "id";
    }

    private Map<String, JSONObject> kind(String kind) {
        Map<String, JSONObject> map = rows.get(kind);
        if (map == null) {
            map = new LinkedHashMap<String, JSONObject>();
            rows.put(kind, map);
        }
        return map;
    }

    /** The rows of a kind stamped after uptime, without their stamps unless keepUptime. */
    private JSONArray since(String kind, long uptime, boolean keepUptime) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject row : kind(kind).values()) {
            if (row.getLong("uptime") > uptime) {
                JSONObject copy = new JSONObject(row.toString());
                if (!keepUptime) {
                    copy.remove("uptime");
                }
                out.put(copy);
            }
        }
        return out;
    }

    private JSONObject subscription(String call, Map<String, String> q) throws JSONException {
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
            data.put("types", since("/calendar/sub/types", 0, false));
            data.put("type2channel", since("/calendar/sub/type2channel", 0, false));
        } else if (call.equals("channels")) {
            data.put("channels", since("/calendar/sub/channels", 0, false));
            data.put("traffic_father", since("/calendar/sub/traffic_father", 0, false));
            data.put("traffic_child", since("/calendar/sub/traffic_child", 0, false));
        } else if (call.equals("subscribed")) {
            data.put("cids", new JSONArray(subscribed));
        } else if (call.equals("contents")) {
            long uptime = q.containsKey("uptime") ? Long.parseLong(q.get("uptime")) : 0;
            JSONArray contents = new JSONArray();
            JSONArray all = since("/calendar/sub/contents", uptime, false);
            for (int i = 0; i < all.length(); i++) {
                if (subscribed.contains(all.getJSONObject(i).getString("cid"))) {
                    contents.put(all.getJSONObject(i));
                }
            }
            data.put("contents", contents).put("uptime", clock);
        } else if (call.equals("subscribe")) {
            JSONObject channel = kind("/calendar/sub/channels").get(q.get("cid"));
            if (channel == null) {
                channel = kind("/calendar/sub/traffic_child").get(q.get("cid"));
            }
            if (channel == null) {
                return null;
            }
            if ("1".equals(q.get("status"))) {
                subscribed.add(q.get("cid"));
            } else {
                subscribed.remove(q.get("cid"));
            }
            channel.put("subnum", Long.parseLong(q.get("subnum")));
        } else {
            return null;
        }
        return data;
    }

    /** The postcard config: init and sync give what changed since uptime, check whether anything did. */
    private JSONObject hopecard(String call, Map<String, String> q) throws JSONException {
        long uptime = q.containsKey("uptime") ? Long.parseLong(q.get("uptime")) : 0;
        JSONObject data = new JSONObject().put("uptime", clock);
        JSONObject rule = new JSONObject();
        for (JSONObject r : kind("/hopecard/config/rule").values()) {
            rule.put(r.getString("name"), r.get("value"));
        }
        if (call.equals("check")) {
            // The reported taps add to the cards' use counts, which come back with the rules.
            Map<String, JSONObject> contents = kind("/hopecard/config/content");
            if (q.containsKey("contentlist")) {
                String[] ids = q.get("contentlist").split(",");
                String[] hits = q.get("hitnumlist").split(",");
                for (int i = 0; i < ids.length && i < hits.length; i++) {
                    JSONObject card = contents.get(ids[i]);
                    if (card != null) {
                        card.put("hitnum", card.optInt("hitnum") + Integer.parseInt(hits[i]));
                    }
                }
            }
            JSONArray hitnums = new JSONArray();
            for (JSONObject card : contents.values()) {
                hitnums.put(new JSONObject().put("id", card.getInt("id")).put("hitnum", card.optInt("hitnum")));
            }
            for (java.util.Iterator<String> it = rule.keys(); it.hasNext();) {
                String name = it.next();
                data.put(name, rule.get(name));
            }
            return data.put("sync", clock > uptime).put("hitnumlist", hitnums);
        }
        if (call.equals("init")) {
            uptime = 0;
        }
        data.put("preUrl", "https://static.example/static/hopecard/");
        data.put("hope-info", new JSONObject()
                .put("channel-list", since("/hopecard/config/channel", uptime, false))
                .put("content-list", since("/hopecard/config/content", uptime, false)));
        return data.put("top-rule", rule);
    }

    /** Splash pictures published or changed since uptime. */
    private JSONObject splash(Map<String, String> q) throws JSONException {
        long uptime = q.containsKey("uptime") ? Long.parseLong(q.get("uptime")) : 0;
        JSONArray list = since("/hopecard/recom", uptime, false);
        return new JSONObject().put("uptime", clock).put("status", list.length() > 0 ? 1 : 0)
                .put("image-list", list);
    }

    private JSONObject festivalImages(String festivalCode) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject row : kind("/calendar/sub/festivalimage").values()) {
            if (row.getString("festivalCode").equals(festivalCode)) {
                list.put(new JSONObject(row.toString()));
            }
        }
        return new JSONObject().put("FestivalImageArray", list);
    }

    private static void answer(HttpExchange ex, JSONObject data) throws IOException {
        String body = data == null ? "{\"ret\":1,\"msg\":\"refused\"}"
                : "{\"ret\":0,\"msg\":\"ok\",\"data\":" + data + "}";
        answer(ex, 200, body.getBytes("UTF-8"));
    }

    private static void answer(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }
}
