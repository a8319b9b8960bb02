package standin;

import com.example.server.CloudServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the theme server (/hopecard/theme/) and the menu-ad server (/snatchserver/alm/),
 * which can't be had, on the local HTTP stand-in. It keeps what it is given: a PUT of a JSON row to
 * .../publish adds a theme or an ad, stamped with an uptime; a PUT to /hopecard/theme/file?name=N
 * stores a file that GET serves. The sync paths answer the rows stamped after the caller's uptime
 * in the servers' envelope {"ret":0,"msg":"ok","data":{"uptime":..,list}}.
 */
public class ThemeAdServers {
    private final List<JSONObject> themes = new ArrayList<JSONObject>();
    private final List<JSONObject> ads = new ArrayList<JSONObject>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private long clock;

    public static ThemeAdServers register(CloudServer server) {
        final ThemeAdServers s = new ThemeAdServers();
        server.handleOpen("/hopecard/theme/publish", false, r -> s.publish(s.themes, r));
        server.handleOpen("/snatchserver/alm/publish", false, r -> s.publish(s.ads, r));
        server.handleOpen("/hopecard/theme/sync", false, r -> s.sync(s.themes, "themeList", null, r));
        server.handleOpen("/snatchserver/alm/sy", false, r -> s.sync(s.ads, "Content-list", param(r.query, "type"), r));
        server.handleOpen("/hopecard/theme/file", false, r -> {
            String name = param(r.query, "name");
            if ("PUT".equals(r.method)) {
                s.files.put(name, r.body);
                return "";
            }
            byte[] file = s.files.get(name);
            if (file == null) {
                throw new CloudServer.Status(404);
            }
            return file;
        });
        return s;
    }

    private synchronized Object publish(List<JSONObject> rows, CloudServer.Request r) throws Exception {
        JSONObject row = new JSONObject(r.text());
        row.put("uptime", ++clock);
        rows.add(row);
        return "{\"ret\":0,\"msg\":\"ok\"}";
    }

    /** The rows (of the given type, if any) stamped after the caller's uptime. */
    private synchronized Object sync(List<JSONObject> rows, String listName, String type, CloudServer.Request r)
            throws Exception {
        long uptime = Long.parseLong(param(r.query, "uptime"));
        JSONArray list = new JSONArray();
        for (JSONObject row : rows) {
            if (row.getLong("uptime") > uptime && (type == null || type.equals(row.optString("type")))) {
                JSONObject copy = new JSONObject(row.toString());
                copy.remove("uptime");
                list.put(copy);
            }
        }
        JSONObject data = new JSONObject().put("uptime", clock).put(listName, list);
        return new JSONObject().put("ret", 0).put("msg", "ok").put("data", data).toString();
    }

    private static String param(String query, String name) {
        for (String pair : (query == null ? "" : query).split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }
}
