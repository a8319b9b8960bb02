package com.lenovo.calendar.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lenovo.calendar.analytical.events.AnalyticalEvent;
import com.lenovo.calendar.analytical.events.TrainEvent;
import com.lenovo.calendar.util.Logger;
import com.lenovo.smsparser.utils.SmsDateParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the train fields parsed from a message (data2) into reminder values, and finds the row
 * of the same train and departure.
 */
public class TrainFilter extends EventFilter {
    private static final String TAG = "TrainFilter";
    public TrainFilter(Context context) {
    }

    @Override
    public boolean fillFromJson(ContentValues values) {
        if (!values.containsKey("data2")) {
            return false;
        }
        String json = values.getAsString("data2");
        try {
            JSONObject data = new JSONObject(new JSONObject(json).getString("data"));
            String trainNumber = data.optString("train_number");
            if (TextUtils.isEmpty(trainNumber)) {
                Logger.debug(TAG, "yykkmm no train number");
                return false;
            }
            long parsed = SmsDateParser.parseDateTime(data.optString("train_start_time"), 0);
            if (parsed == -1) {
                Logger.debug(TAG, "yykkmm no departure time");
                return false;
            }
            values.put("flight_id", trainNumber);
            values.put("from_location", data.optString("train_start_place"));
            values.put("to_location", data.optString("train_end_place"));
            values.put("StartDate", PlaneTicketFilter.resolveTimestamp(new java.util.Date(parsed)));
            values.put("type", 9);
            values.put("HasAlarm", 1);
            values.put("alarm_time", 10);
            values.put("alarm_type", 0);
            values.put("SkipCount", 1);
            values.put("Title", trainNumber + " " + data.optString("train_start_place"));
            return true;
        } catch (JSONException e) {
            Logger.debug(TAG, "yykkmm json failed:" + json);
            return false;
        }
    }

    /** The one row with the same train number and departure; none or several give null. */
    @Override
    public AnalyticalEvent findMatchingEvent(SQLiteDatabase db, ContentValues values) {
        String[] args = {String.valueOf(values.getAsLong("StartDate")), values.getAsString("flight_id")};
        Cursor c = db.query("reminder", null, "StartDate=? AND flight_id=? AND type=9", args, null, null, null);
        try {
            return c.getCount() == 1 ? TrainEvent.fromCursor(c) : null;
        } finally {
            c.close();
        }
    }
}
