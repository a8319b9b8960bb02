package com.lenovo.calendar.bookticket;

import android.text.format.Time;

/** The sale of the train tickets for one travel day: the day they go on sale. */
public class TicketInfo {
    public Time date;
}
