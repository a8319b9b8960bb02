package com.lenovo.calendar.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lenovo.calendar.analytical.events.AnalyticalEvent;
import com.lenovo.calendar.analytical.events.TrainEvent;
import com.lenovo.calendar.reminder.AlertPreferenceHelp;

import org.json.JSONObject;

/**
 * Turns the train fields parsed from a message (data2) into reminder values, and finds the row
 * of the same train and departure.
 */
public class TrainFilter extends EventFilter {

    public TrainFilter(Context context) {
    }

    @Override
    public boolean fillFromJson(ContentValues values) {
        JSONObject data = readData(values);
        if (data == null || TextUtils.isEmpty(data.optString("train_number"))) {
            return false;
        }
        long start = readTime(data, "train_start_time");
        if (start == -1) {
            return false;
        }
        values.put("flight_id", data.optString("train_number"));
        values.put("from_location", data.optString("train_start_place"));
        values.put("to_location", data.optString("train_end_place"));
        values.put("StartDate", start);
        values.put("type", 9);
        values.put("HasAlarm", 1);
        values.put("alarm_time", AlertPreferenceHelp.TWO_HOURS);
        values.put("alarm_type", 0);
        values.put("SkipCount", 1);
        values.put("Title", data.optString("train_number") + " " + data.optString("train_start_place"));
        return true;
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
