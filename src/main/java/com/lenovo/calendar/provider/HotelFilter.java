package com.lenovo.calendar.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lenovo.calendar.analytical.events.AnalyticalEvent;
import com.lenovo.calendar.analytical.events.CityEvent;

import org.json.JSONObject;

/**
 * Turns the hotel fields parsed from a message (data2) into reminder values, and finds the row
 * of the same hotel and check-in. Hotel rows carry no alarm.
 */
public class HotelFilter extends EventFilter {

    public HotelFilter(Context context) {
    }

    @Override
    public boolean fillFromJson(ContentValues values) {
        JSONObject data = readData(values);
        if (data == null || TextUtils.isEmpty(data.optString("hotel_name"))) {
            return false;
        }
        long start = readTime(data, "hotel_checkin_time");
        if (start == -1) {
            return false;
        }
        values.put("from_location", data.optString("hotel_name"));
        values.put("to_location", data.optString("hotel_address"));
        values.put("StartDate", start);
        values.put("type", 11);
        values.put("HasAlarm", 0);
        values.put("Title", data.optString("hotel_name"));
        return true;
    }

    /** The one row with the same hotel and check-in; none or several give null. */
    @Override
    public AnalyticalEvent findMatchingEvent(SQLiteDatabase db, ContentValues values) {
        String[] args = {String.valueOf(values.getAsLong("StartDate")), values.getAsString("from_location")};
        Cursor c = db.query("reminder", null, "StartDate=? AND from_location=? AND type=11", args, null, null, null);
        try {
            return c.getCount() == 1 ? CityEvent.fromCursor(c) : null;
        } finally {
            c.close();
        }
    }
}
