package com.lenovo.calendar.analytical.events;

import android.database.Cursor;

/**
 * A train ticket (reminder type 9).
 */
public class TrainEvent extends AnalyticalEvent {

    public static TrainEvent fromCursor(Cursor cursor) {
        TrainEvent event = new TrainEvent();
        event.readRow(cursor);
        return event;
    }

    public long getStartTime() {
        return startDate;
    }

    public String getTrainName() {
        return getExtra("train_name");
    }

    public String getTrainNumber() {
        return getExtra("train_number");
    }

    public String getDepartureStation() {
        return getExtra("train_start_place");
    }

    public String getArrivalCity() {
        return getExtra("train_end_place");
    }

    public String getCoach() {
        return getExtra("train_coach");
    }

    public String getSeat() {
        return getExtra("train_seat");
    }

    public String getTicketCheck() {
        return getExtra("train_ticket_check");
    }

    public String getOrderNumber() {
        return getExtra("train_order_number");
    }
}
