package com.lenovo.calendar.analytical.events;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * A plane ticket (reminder type 7).
 */
public class FlightEvent extends AnalyticalEvent {

    /**
     * Every row of the cursor, from its first.
     */
    public static List<FlightEvent> fromCursor(Cursor cursor) {
        List<FlightEvent> events = new ArrayList<FlightEvent>();
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            FlightEvent event = new FlightEvent();
            event.readRow(cursor);
            events.add(event);
        }
        return events;
    }

    public long getStartDate() {
        return startDate;
    }

    public String getFlightNumber() {
        return getExtra("flight_number");
    }

    public String getAirlineName() {
        return getExtra("airline");
    }

    public String getDepartureCity() {
        return getExtra("departure_place");
    }

    public String getDepartureAirport() {
        return getExtra("departure_airport");
    }

    /** The destination city, which the user may also pick on the info screen. */
    public String getArrivalCity() {
        return getExtra("arrival_place");
    }

    public String getArrivalAirport() {
        return getExtra("arrival_airport");
    }

    /** The landing time as the SMS gave it. */
    public String getArrivalTime() {
        return getExtra("arrival_time");
    }

    public String getCheckInOffice() {
        return getExtra("check_in_office");
    }

    public String getSeatNumber() {
        return getExtra("seat_number");
    }

    public String getBoardingGate() {
        return getExtra("boarding_gate");
    }

    public String getPassenger() {
        return getExtra("passenger");
    }
}
