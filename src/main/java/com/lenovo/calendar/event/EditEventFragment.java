package com.lenovo.calendar.event;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.calendar.R;
import com.lenovo.calendar.main.EventController;
import com.lenovo.calendar.main.Reminders;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Creates an event, or edits the one the intent's data names (events/ID), in the system calendar.
 * A new event takes its start, end, all-day, title and calendar from the intent's extras (the
 * CalendarContract names); without a start it begins at the next half hour and lasts an hour.
 * Saving an edited repeating event changes the whole series.
 */
public class EditEventFragment extends Fragment {
    private static final Pattern DURATION = Pattern.compile("P(?:(\\d+)W)?(?:(\\d+)D)?T?(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?");
    private static final long[] DURATION_UNITS = {DateUtils.WEEK_IN_MILLIS, DateUtils.DAY_IN_MILLIS,
            DateUtils.HOUR_IN_MILLIS, DateUtils.MINUTE_IN_MILLIS, DateUtils.SECOND_IN_MILLIS};

    public boolean editMode;
    public EventEditor editor;
    private long eventId = -1;
    private EventController.EventInfo eventInfo;
    private ArrayList<Reminders.ReminderInfo> initialReminders;
    private boolean eventColorInitialized;
    private int eventColor;
    private Intent launchIntent;

    public EditEventFragment() {
    }

    /**
     * The new-item screen's event tab: edits the event the info names, or (id -1) makes one from the
     * given intent's extras, the info's times, the given reminders and colour. The form is never
     * read-only here.
     */
    public EditEventFragment(EventController.EventInfo event, ArrayList<Reminders.ReminderInfo> reminders,
            boolean eventColorInitialized, int eventColor, boolean readOnly, Intent intent) {
        this.eventInfo = event;
        this.initialReminders = reminders;
        this.eventColorInitialized = eventColorInitialized;
        this.eventColor = eventColor;
        this.launchIntent = intent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_event_fragment, container, false);
        editor = new EventEditor(getActivity(), view);
        Intent intent = launchIntent != null ? launchIntent : getActivity().getIntent();
        Uri data = intent.getData();
        if (eventInfo != null && eventInfo.id != -1) {
            eventId = eventInfo.id;
            loadEvent();
        } else if (data != null && Intent.ACTION_EDIT.equals(intent.getAction())) {
            eventId = ContentUris.parseId(data);
            loadEvent();
        } else {
            long begin = intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, -1);
            if (begin <= 0 && eventInfo != null && eventInfo.startTime != null) {
                begin = eventInfo.startTime.getTimeInMillis();
            }
            if (begin <= 0) {
                Calendar now = Calendar.getInstance();
                now.set(Calendar.SECOND, 0);
                now.set(Calendar.MILLISECOND, 0);
                now.add(Calendar.MINUTE, 30 - now.get(Calendar.MINUTE) % 30);
                begin = now.getTimeInMillis();
            }
            long endMillis = intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, -1);
            if (endMillis <= 0 && eventInfo != null && eventInfo.endTime != null) {
                endMillis = eventInfo.endTime.getTimeInMillis();
            }
            if (initialReminders != null) {
                editor.reminders = initialReminders;
            }
            editor.start.setTimeInMillis(begin);
            editor.end.setTimeInMillis(endMillis > begin ? endMillis : begin + DateUtils.HOUR_IN_MILLIS);
            editor.calendarId = intent.getLongExtra(Events.CALENDAR_ID, -1);
            editor.setModel(intent.getStringExtra(Events.TITLE), null, null,
                    intent.getBooleanExtra(Events.ALL_DAY, false));
        }
        view.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
                getActivity().finish();
            }
        });
        view.findViewById(R.id.discard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        return view;
    }

    private void loadEvent() {
        Cursor c = getActivity().getContentResolver().query(ContentUris.withAppendedId(Events.CONTENT_URI, eventId),
                new String[]{Events.TITLE, Events.EVENT_LOCATION, Events.DESCRIPTION, Events.ALL_DAY, Events.DTSTART,
                        Events.DTEND, Events.DURATION, Events.RRULE, Events.CALENDAR_ID}, null, null, null);
        if (c == null) {
            return;
        }
        if (c.moveToFirst()) {
            long dtstart = c.getLong(4);
            long dtend = c.isNull(5) ? dtstart + durationMillis(c.getString(6)) : c.getLong(5);
            boolean allDay = c.getInt(3) != 0;
            if (allDay) {
                // Stored as UTC midnights; shown on the same dates here, the last day inclusive.
                dtstart -= java.util.TimeZone.getDefault().getOffset(dtstart);
                dtend -= java.util.TimeZone.getDefault().getOffset(dtend) + DateUtils.DAY_IN_MILLIS;
            }
            editor.start.setTimeInMillis(dtstart);
            editor.end.setTimeInMillis(dtend);
            editor.rrule = c.getString(7);
            editor.calendarId = c.getLong(8);
            editor.reminders = Reminders.load(getActivity().getContentResolver(), eventId);
            editor.setModel(c.getString(0), c.getString(1), c.getString(2), allDay);
        }
        c.close();
    }

    static long durationMillis(String duration) {
        Matcher m = duration == null ? null : DURATION.matcher(duration);
        long millis = 0;
        if (m != null && m.matches()) {
            for (int i = 0; i < DURATION_UNITS.length; i++) {
                if (m.group(i + 1) != null) {
                    millis += Long.parseLong(m.group(i + 1)) * DURATION_UNITS[i];
                }
            }
        }
        return millis;
    }

    private void save() {
        ContentValues values = new ContentValues();
        editor.fillValues(values);
        if (eventColorInitialized) {
            values.put(Events.EVENT_COLOR, eventColor);
        }
        if (eventId == -1) {
            Uri uri = getActivity().getContentResolver().insert(Events.CONTENT_URI, values);
            eventId = ContentUris.parseId(uri);
        } else {
            getActivity().getContentResolver().update(ContentUris.withAppendedId(Events.CONTENT_URI, eventId),
                    values, null, null);
        }
        Reminders.save(getActivity().getContentResolver(), eventId, editor.reminders);
    }
}
