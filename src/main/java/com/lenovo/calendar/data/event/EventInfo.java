package com.lenovo.calendar.data.event;

/** One system-calendar event as the select-to-delete list shows it. */
public class EventInfo {
    public int id;
    public String title;
    public long dtstart;
    public boolean allDay;
}
