package com.lenovo.calendar.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lenovo.calendar.analytical.events.AnalyticalEvent;
import com.lenovo.calendar.analytical.events.CityEvent;
import com.lenovo.calendar.util.Logger;
import com.lenovo.smsparser.utils.SmsDateParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the hotel fields parsed from a message (data2) into reminder values, and finds the row
 * of the same hotel and check-in. Hotel rows carry no alarm.
 */
public class HotelFilter extends EventFilter {
    private static final String TAG = "HotelFilter";
    public HotelFilter(Context context) {
    }

    @Override
    public boolean fillFromJson(ContentValues values) {
        if (!values.containsKey("data2")) {
            return false;
        }
        String json = values.getAsString("data2");
        try {
            JSONObject data = new JSONObject(new JSONObject(json).getString("data"));
            String hotelName = data.optString("hotel_name");
            if (TextUtils.isEmpty(hotelName)) {
                Logger.debug(TAG, "yykkmm no hotel name");
                return false;
            }
            long parsed = SmsDateParser.parseDateTime(data.optString("hotel_checkin_time"), 0);
            if (parsed == -1) {
                Logger.debug(TAG, "yykkmm no check-in time");
                return false;
            }
            values.put("from_location", hotelName);
            values.put("to_location", data.optString("hotel_address"));
            values.put("StartDate", PlaneTicketFilter.resolveTimestamp(new java.util.Date(parsed)));
            values.put("type", 11);
            values.put("HasAlarm", 0);
            values.put("Title", hotelName);
            return true;
        } catch (JSONException e) {
            Logger.debug(TAG, "yykkmm json failed:" + json);
            return false;
        }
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
