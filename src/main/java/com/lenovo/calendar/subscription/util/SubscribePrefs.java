package com.lenovo.calendar.subscription.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.calendar.R;
import com.lenovo.calendar.day.CalendarEvent;
import com.lenovo.calendar.subscription.providers.SubscribeContract;
import com.lenovo.calendar.subscription.providers.SubscribeDatabaseHelper;
import com.lenovo.calendar.util.HttpUtils2;
import com.lenovo.calendar.util.PrefUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The subscription client: its settings (kept in the app's preferences, where
 * CheckConnectionStateReceiver reads token_str_ssl and subscribe_db_cleared) and the calls to the
 * subscription server, whose answers are {"ret":0,"msg":"ok","data":{...}} and whose rows carry
 * the column names of SubscribeDatabaseHelper's tables.
 */
public class SubscribePrefs {
    private static final String TAG = "SubscribePrefs";
    private static final String SERVER = "https://api.example/calendar/sub/";
    private static final long IMAGE_CACHE_LIMIT = 20L * 1024 * 1024;
    private static int newContents;

    private static SharedPreferences prefs(Context context) {
        return PrefUtils.getPreferences(context);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, -1);
    }

    public static float getFloat(Context context, String key) {
        return prefs(context).getFloat(key, 0);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void putFloat(Context context, String key, float value) {
        prefs(context).edit().putFloat(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** A first run fetches every content again. */
    public static void initSubscription(Context context) {
        putLong(context, "subscribe_uptime", 0);
    }

    /** Asks the server for this device's token and user id. */
    public static void requestToken(Context context) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("deviceid", String.valueOf(Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID)));
        JSONObject data = data(HttpUtils2.postUrlEncoded(params, SERVER + "token"));
        if (data != null) {
            putString(context, "token_str_ssl", data.optString("token"));
            putString(context, "uid_str", data.optString("uid"));
        }
    }

    /** Channel types and which channels each lists, with the image address prefix. */
    public static void syncInitialData(Context context) {
        JSONObject data = get(context, "types", "");
        if (data != null) {
            putString(context, "subscribe_preurl", data.optString("preurl"));
            SQLiteDatabase db = db(context);
            db.delete("type2channel", null, null);
            save(db, "types", "tid", data.optJSONArray("types"));
            save(db, "type2channel", "_id", data.optJSONArray("type2channel"));
            context.getContentResolver().notifyChange(SubscribeContract.Types.CONTENT_URI, null);
        }
    }

    public static void refreshDiscoveryChannels(Context context) {
        syncInitialData(context);
    }

    /** The channels, traffic channels and channel templates; local subscribed flags stay. */
    public static void syncChannels(Context context) {
        JSONObject data = get(context, "channels", "");
        if (data != null) {
            SQLiteDatabase db = db(context);
            save(db, "channeles", "cid", data.optJSONArray("channels"));
            save(db, "traffic_father", "cid", data.optJSONArray("traffic_father"));
            save(db, "traffic_child", "cid", data.optJSONArray("traffic_child"));
            save(db, "channel2template", "cid", data.optJSONArray("channel2template"));
            context.getContentResolver().notifyChange(SubscribeContract.Channels.CONTENT_URI, null);
        }
    }

    public static void refreshChannels(Context context) {
        syncChannels(context);
    }

    public static void refreshAccountData(Context context) {
        syncChannels(context);
    }

    /**
     * Marks the channels this token subscribed to, and no others; a channel newly marked makes the
     * next contents sync fetch all contents (uptime 0), its older ones too.
     */
    public static void syncSubscribedChannels(Context context) {
        JSONObject data = get(context, "subscribed", "");
        JSONArray cids = data == null ? null : data.optJSONArray("cids");
        if (cids != null) {
            SQLiteDatabase db = db(context);
            boolean added = false;
            db.beginTransaction();
            try {
                for (int i = 0; i < cids.length(); i++) {
                    String[] args = { cids.optString(i) };
                    added |= DatabaseUtils.queryNumEntries(db, "channeles", "cid=? AND subscribed IS NOT 1", args)
                            + DatabaseUtils.queryNumEntries(db, "traffic_child", "cid=? AND subscribed IS NOT 1", args) > 0;
                }
                ContentValues off = new ContentValues();
                off.put("subscribed", 0);
                db.update("channeles", off, null, null);
                db.update("traffic_child", off, null, null);
                for (int i = 0; i < cids.length(); i++) {
                    setSubscribed(db, cids.optLong(i), true, -1);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            if (added) {
                putLong(context, "subscribe_uptime", 0);
            }
            context.getContentResolver().notifyChange(SubscribeContract.Channels.CONTENT_URI, null);
        }
    }

    public static void syncAccountSubscriptions(Context context) {
        syncChannelContents(context);
    }

    /** Contents changed since the last stored uptime. */
    public static void syncChannelContents(Context context) {
        JSONObject data = get(context, "contents", "&uptime=" + Math.max(0, getLong(context, "subscribe_uptime")));
        if (data != null) {
            JSONArray contents = data.optJSONArray("contents");
            save(db(context), "contents", "id", contents);
            newContents += contents == null ? 0 : contents.length();
            putLong(context, "subscribe_uptime", data.optLong("uptime"));
            context.getContentResolver().notifyChange(SubscribeContract.Contents.CONTENT_URI, null);
        }
    }

    public static void refreshChannelContents(Context context) {
        syncChannelContents(context);
    }

    public static void syncTopImages(Context context) {
        SubscribeImageCache.clearCacheIfOverLimit(context, IMAGE_CACHE_LIMIT);
    }

    /** New contents put the badge on the subscription menu button. */
    public static void syncNotifications(Context context) {
        if (newContents > 0) {
            PrefUtils.putBoolean(context, "preference_key_subscribe_has_update", true);
            newContents = 0;
        }
    }

    public static boolean updateSubscription(Context context, long cid, boolean subscribed,
            long count, int template) {
        return updateChannelSubscription(context, cid, subscribed, count, template);
    }

    /**
     * Tells the server, then stores the flag and the new subscriber count; a new subscription
     * fetches that channel's contents.
     */
    public static boolean updateChannelSubscription(Context context, long cid, boolean subscribed,
            long count, int mode) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", getString(context, "token_str_ssl"));
        params.put("cid", cid);
        params.put("status", subscribed ? 1 : 0);
        params.put("subnum", count);
        if (data(HttpUtils2.postUrlEncoded(params, SERVER + "subscribe")) == null) {
            return false;
        }
        setSubscribed(db(context), cid, subscribed, count);
        context.getContentResolver().notifyChange(SubscribeContract.Channels.CONTENT_URI, null);
        if (subscribed) {
            putLong(context, "subscribe_uptime", 0);
            syncChannelContents(context);
        }
        return true;
    }

    private static void setSubscribed(SQLiteDatabase db, long cid, boolean subscribed, long count) {
        ContentValues values = new ContentValues();
        values.put("subscribed", subscribed ? 1 : 0);
        if (count >= 0) {
            values.put("subnum", count);
        }
        String[] args = { String.valueOf(cid) };
        db.update("channeles", values, "cid=?", args);
        db.update("traffic_child", values, "cid=?", args);
    }

    /** The server's answer with the subscribed contents of the day ending at dayEnd (seconds). */
    public static String fetchSubscriptions(Context context, long dayEnd) {
        return request(context, "contents", "&end=" + dayEnd);
    }

    /**
     * The contents of a fetched answer as the day list shows them: by date, each run of one
     * channel headed by an item of type 0 with the channel's name.
     */
    public static ArrayList<CalendarEvent> parseSubscriptions(Context context, String result) {
        JSONObject data = data(result);
        JSONArray contents = data == null ? null : data.optJSONArray("contents");
        if (contents == null) {
            return null;
        }
        ArrayList<CalendarEvent> items = new ArrayList<CalendarEvent>();
        for (int i = 0; i < contents.length(); i++) {
            JSONObject content = contents.optJSONObject(i);
            CalendarEvent item = new CalendarEvent();
            item.setType(17);
            item.setTitle(content.optString("name"));
            item.setText(content.optString("intro"));
            item.setEventId(content.optLong("id"));
            item.setStartTime(content.optLong("date"));
            item.setHasReminder(content.optInt("remind") != 0);
            item.setShowDetail(content.optInt("isdisplay") != 0);
            item.setDetail(content.optString("detail", null));
            item.setTopImgUrl(content.optString("topimgurl", null));
            long cid = content.optLong("cid");
            item.setChannelId(cid);
            item.setChannelName(context.getString(R.string.unknown_channel));
            item.setChannelPriority(99);
            Cursor channel = db(context).query("channeles", new String[] { "name", "priority" },
                    "cid=?", new String[] { String.valueOf(cid) }, null, null, null);
            if (channel.moveToFirst()) {
                item.setChannelName(channel.getString(0));
                item.setChannelPriority(channel.getInt(1) == 0 ? 99 : channel.getInt(1));
            }
            channel.close();
            items.add(item);
        }
        Collections.sort(items, new Comparator<CalendarEvent>() {
            @Override
            public int compare(CalendarEvent a, CalendarEvent b) {
                int byDate = Long.compare(a.getStartTime(), b.getStartTime());
                if (byDate != 0) {
                    return byDate;
                }
                int byPriority = Integer.compare(a.priority, b.priority);
                if (byPriority != 0) {
                    return byPriority;
                }
                return Long.compare(a.getChannelId(), b.getChannelId());
            }
        });
        ArrayList<CalendarEvent> events = new ArrayList<CalendarEvent>();
        String name = null;
        for (CalendarEvent item : items) {
            if (!TextUtils.equals(name, item.getChannelName())) {
                name = item.getChannelName();
                CalendarEvent header = new CalendarEvent(0);
                header.setTitle(name);
                events.add(header);
            }
            events.add(item);
        }
        return events;
    }

    private static SQLiteDatabase db(Context context) {
        return SubscribeDatabaseHelper.getInstance(context).getWritableDatabase();
    }

    private static JSONObject get(Context context, String path, String query) {
        return data(request(context, path, query));
    }

    private static String request(Context context, String path, String query) {
        String token = getString(context, "token_str_ssl");
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        return HttpUtils2.httpGet(SERVER + path + "?token=" + token + query);
    }

    /** The data object of an ok answer, else null. */
    private static JSONObject data(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        try {
            JSONObject answer = new JSONObject(result);
            if (answer.getInt("ret") == 0) {
                return answer.optJSONObject("data") == null ? new JSONObject() : answer.getJSONObject("data");
            }
            Log.w(TAG, "server answered " + result);
        } catch (JSONException e) {
            Log.w(TAG, "bad answer " + result, e);
        }
        return null;
    }

    /** Updates each row by its key column, or inserts it; columns a row leaves out keep their values. */
    private static void save(SQLiteDatabase db, String table, String key, JSONArray rows) {
        if (rows == null) {
            return;
        }
        db.beginTransaction();
        try {
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                ContentValues values = new ContentValues();
                for (Iterator<String> it = row.keys(); it.hasNext();) {
                    String column = it.next();
                    values.put(column, row.optString(column));
                }
                String[] args = { row.optString(key) };
                if (db.update(table, values, key + "=?", args) == 0) {
                    db.insert(table, null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
