package com.lenovo.calendar.analytical.events;

import android.database.Cursor;

/**
 * A hotel booking (reminder type 11).
 */
public class CityEvent extends AnalyticalEvent {

    public static CityEvent fromCursor(Cursor cursor) {
        CityEvent event = new CityEvent();
        event.readRow(cursor);
        return event;
    }

    public String getHotelName() {
        return getExtra("hotel_name");
    }

    public String getCheckInTime() {
        return getExtra("hotel_checkin_time");
    }

    public String getAddress() {
        return getExtra("hotel_address");
    }

    public String getTelephone() {
        return getExtra("hotel_telephone");
    }

    public String getCity() {
        return getExtra("hotel_city");
    }
}
