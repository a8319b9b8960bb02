/*
 * Holds the shared logic for table-specific event filters: subclasses fill row values from a
 * record's data2 JSON and look up an existing matching event. mergeJson combines an old and a new
 * record's JSON. readData and readTime give subclasses the nested data object and a parsed time.
 * create picks the filter for a table name, and returns null for any table it does not know.
 */
package com.lenovo.calendar.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lenovo.calendar.analytical.events.AnalyticalEvent;
import com.lenovo.calendar.util.Logger;
import com.lenovo.smsparser.utils.SmsDateParser;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EventFilter {
    public abstract boolean fillFromJson(ContentValues contentValues);

    public abstract AnalyticalEvent findMatchingEvent(SQLiteDatabase db, ContentValues cvs);

    /**
     * Starts from the old data object and overlays each new key whose value is non-empty. It keeps
     * the new record's outer fields with the merged data, and returns null if either input fails
     * to parse. Old data {a:1, b:2} with new {b:"", c:3} gives {a:1, b:2, c:"3"}.
     */
    public String mergeJson(String oldJson, String newJson) {
        String updated = null;
        try {
            JSONObject oldJobj, newJobj;
            oldJobj = new JSONObject(oldJson);
            newJobj = new JSONObject(newJson);
            JSONObject oldJdata, newJdata;
            oldJdata = new JSONObject(oldJobj.getString("data"));
            newJdata = new JSONObject(newJobj.getString("data"));
            Iterator<String> keyIter = newJdata.keys();
            while (keyIter.hasNext()) {
                String key = keyIter.next();
                String newValue = newJdata.optString(key);
                if (!TextUtils.isEmpty(newValue)) {
                    // Overlaid values are stored as strings from optString, so a new number such
                    // as 3 is written as "3".
                    oldJdata.put(key, newJdata.optString(key));
                }
            }
            newJobj.put("data", oldJdata);
            updated = newJobj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error("yykkmm update json failed, oldjson:" + oldJson + "//////////" + " newJson:" + newJson);
        }
        return updated;
    }

    /** The "data" object of the values' data2 JSON, or null when there is none. */
    protected static JSONObject readData(ContentValues values) {
        try {
            // A data2 that cannot be parsed is logged and gives null, the same result as a missing
            // key.
            return values.containsKey("data2")
                    ? new JSONObject(new JSONObject(values.getAsString("data2")).getString("data")) : null;
        } catch (JSONException e) {
            Logger.debug("EventFilter", "yykkmm json failed:" + values.getAsString("data2"));
            return null;
        }
    }

    /** The time in a data field, a date without a year put near now; -1 when there is none. */
    protected static long readTime(JSONObject data, String key) {
        long parsed = SmsDateParser.parseDateTime(data.optString(key), 0);
        return parsed == -1 ? -1 : PlaneTicketFilter.resolveTimestamp(new java.util.Date(parsed));
    }

    /**
     * Callers must handle a null result for any table name not listed here.
     */
    public static EventFilter create(String table, Context context) {
        if ("ted_plane_ticket".equals(table)) {
            return new PlaneTicketFilter(context);
        } else if ("ted_credit_card".equals(table)) {
            return new CreditCardFilter(context);
        } else if ("ted_train".equals(table)) {
            return new TrainFilter(context);
        } else if ("ted_health_check".equals(table)) {
            return new HealthCheckEventFilter(context);
        } else if ("ted_hotel".equals(table)) {
            return new HotelFilter(context);
        }
        return null;
    }
}
