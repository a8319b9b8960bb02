package com.lenovo.calendar.event;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.main.Reminders;
import com.lenovo.calendar.widget.AlertChoiceDialog;
import com.lenovo.calendar.widget.DateTimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The event form: title, place, all-day, start and end, calendar, repeat, reminders and notes,
 * each chosen through a picker that its row opens. fillValues writes the form as Events columns.
 */
public class EventEditor {
    static final String[] RRULES = {null, "FREQ=DAILY", "FREQ=WEEKLY", "FREQ=MONTHLY", "FREQ=YEARLY"};

    public DateTimePicker startDatePicker, startTimePicker, endDatePicker, endTimePicker;
    public AlertChoiceDialog repeatPicker, timeZonePicker, availabilityPicker, visibilityPicker, calendarPicker;
    public static List<AlertChoiceDialog> reminderPickers = new ArrayList<AlertChoiceDialog>();

    private final Activity activity;
    private final EditText title, location, description;
    private final CheckBox allDayBox;
    private final TextView startDate, startTime, endDate, endTime, calendarName, repeatText, remindersText;
    final Calendar start = Calendar.getInstance(), end = Calendar.getInstance();
    String rrule;
    long calendarId = -1;
    ArrayList<Reminders.ReminderInfo> reminders = new ArrayList<Reminders.ReminderInfo>();
    private final ArrayList<Long> calendarIds = new ArrayList<Long>();
    private final ArrayList<String> calendarNames = new ArrayList<String>();

    public EventEditor(Activity activity, View view) {
        this.activity = activity;
        title = (EditText) view.findViewById(R.id.title);
        location = (EditText) view.findViewById(R.id.location);
        description = (EditText) view.findViewById(R.id.description);
        allDayBox = (CheckBox) view.findViewById(R.id.is_all_day);
        startDate = (TextView) view.findViewById(R.id.start_date);
        startTime = (TextView) view.findViewById(R.id.start_time);
        endDate = (TextView) view.findViewById(R.id.end_date);
        endTime = (TextView) view.findViewById(R.id.end_time);
        calendarName = (TextView) view.findViewById(R.id.calendar_name);
        repeatText = (TextView) view.findViewById(R.id.repeat);
        remindersText = (TextView) view.findViewById(R.id.reminders);
        Cursor c = activity.getContentResolver().query(Calendars.CONTENT_URI,
                new String[]{Calendars._ID, Calendars.CALENDAR_DISPLAY_NAME},
                Calendars.CALENDAR_ACCESS_LEVEL + ">=?", new String[]{String.valueOf(Calendars.CAL_ACCESS_CONTRIBUTOR)},
                Calendars._ID);
        if (c != null) {
            while (c.moveToNext()) {
                calendarIds.add(c.getLong(0));
                calendarNames.add(c.getString(1));
            }
            c.close();
        }
        allDayBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int visibility = isChecked ? View.GONE : View.VISIBLE;
                startTime.setVisibility(visibility);
                endTime.setVisibility(visibility);
            }
        });
    }

    /** Shows the model (start, end, rrule, calendarId, reminders) with the given texts and builds the pickers. */
    void setModel(String titleText, String locationText, String descriptionText, boolean allDay) {
        title.setText(titleText);
        location.setText(locationText);
        description.setText(descriptionText);
        allDayBox.setChecked(allDay);
        if (calendarIds.indexOf(calendarId) < 0 && !calendarIds.isEmpty()) {
            calendarId = calendarIds.get(0);
        }
        startDatePicker = DateTimePicker.createDatePicker(activity, new TimeListener(start, true),
                start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), false, false);
        startDatePicker.attachTo(startDate);
        startTimePicker = DateTimePicker.createTimePicker(activity, new TimeListener(start, false),
                start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE));
        startTimePicker.attachTo(startTime);
        endDatePicker = DateTimePicker.createDatePicker(activity, new TimeListener(end, true),
                end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH), false, false);
        endDatePicker.attachTo(endDate);
        endTimePicker = DateTimePicker.createTimePicker(activity, new TimeListener(end, false),
                end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE));
        endTimePicker.attachTo(endTime);
        boolean[] calendarChecked = new boolean[calendarIds.size()];
        for (int i = 0; i < calendarChecked.length; i++) {
            calendarChecked[i] = calendarIds.get(i) == calendarId;
        }
        calendarPicker = AlertChoiceDialog.create(activity, calendarNames.toArray(new String[0]), calendarChecked,
                new AlertChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoiceChanged(boolean[] checkedItems) {
                        calendarId = calendarIds.get(firstChecked(checkedItems));
                        updateTexts();
                    }
                }, false);
        calendarPicker.attachTo(calendarName);
        boolean[] repeatChecked = new boolean[RRULES.length];
        for (int i = 0; i < RRULES.length; i++) {
            repeatChecked[i] = RRULES[i] == null ? rrule == null : RRULES[i].equals(rrule);
        }
        repeatPicker = AlertChoiceDialog.create(activity, R.array.event_repeat_labels, repeatChecked,
                new AlertChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoiceChanged(boolean[] checkedItems) {
                        rrule = RRULES[firstChecked(checkedItems)];
                        updateTexts();
                    }
                }, false);
        repeatPicker.attachTo(repeatText);
        final int[] minutes = activity.getResources().getIntArray(R.array.event_reminder_minutes);
        boolean[] reminderChecked = new boolean[minutes.length];
        for (Reminders.ReminderInfo reminder : reminders) {
            for (int i = 0; i < minutes.length; i++) {
                reminderChecked[i] |= minutes[i] == reminder.minutes;
            }
        }
        reminderPickers.clear();
        reminderPickers.add(AlertChoiceDialog.create(activity, R.array.event_reminder_labels, reminderChecked,
                new AlertChoiceDialog.ChoiceListener() {
                    @Override
                    public void onChoiceChanged(boolean[] checkedItems) {
                        reminders.clear();
                        for (int i = 0; i < checkedItems.length; i++) {
                            if (checkedItems[i]) {
                                reminders.add(new Reminders.ReminderInfo(minutes[i], CalendarContract.Reminders.METHOD_ALERT));
                            }
                        }
                        updateTexts();
                    }
                }, true));
        reminderPickers.get(0).attachTo(remindersText);
        updateTexts();
    }

    private static int firstChecked(boolean[] checked) {
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) {
                return i;
            }
        }
        return 0;
    }

    private void updateTexts() {
        startDate.setText(DateUtils.formatDateTime(activity, start.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE));
        startTime.setText(DateUtils.formatDateTime(activity, start.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME));
        endDate.setText(DateUtils.formatDateTime(activity, end.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE));
        endTime.setText(DateUtils.formatDateTime(activity, end.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME));
        int index = calendarIds.indexOf(calendarId);
        calendarName.setText(index < 0 ? "" : calendarNames.get(index));
        int repeatIndex = java.util.Arrays.asList(RRULES).indexOf(rrule);
        repeatText.setText(repeatIndex < 0 ? "" : activity.getResources().getTextArray(R.array.event_repeat_labels)[
                repeatIndex]);
        StringBuilder text = new StringBuilder();
        CharSequence[] labels = activity.getResources().getTextArray(R.array.event_reminder_labels);
        int[] minutes = activity.getResources().getIntArray(R.array.event_reminder_minutes);
        for (Reminders.ReminderInfo reminder : reminders) {
            for (int i = 0; i < minutes.length; i++) {
                if (minutes[i] == reminder.minutes) {
                    text.append(text.length() == 0 ? "" : ", ").append(labels[i]);
                }
            }
        }
        remindersText.setText(text.length() == 0 ? activity.getString(R.string.event_no_reminder) : text);
    }

    /** Writes the form as Events columns; an all-day event runs from UTC midnight to UTC midnight. */
    void fillValues(ContentValues values) {
        boolean allDay = allDayBox.isChecked();
        long dtstart = start.getTimeInMillis(), dtend = end.getTimeInMillis();
        if (allDay) {
            dtstart = utcMidnight(start, 0);
            dtend = utcMidnight(end, 1);
        }
        values.put(Events.CALENDAR_ID, calendarId);
        values.put(Events.TITLE, title.getText().toString());
        values.put(Events.EVENT_LOCATION, location.getText().toString());
        values.put(Events.DESCRIPTION, description.getText().toString());
        values.put(Events.ALL_DAY, allDay ? 1 : 0);
        values.put(Events.EVENT_TIMEZONE, allDay ? "UTC" : TimeZone.getDefault().getID());
        values.put(Events.DTSTART, dtstart);
        values.put(Events.RRULE, rrule);
        values.put(Events.HAS_ALARM, reminders.isEmpty() ? 0 : 1);
        if (rrule == null) {
            values.put(Events.DTEND, dtend);
            values.putNull(Events.DURATION);
        } else {
            values.putNull(Events.DTEND);
            values.put(Events.DURATION, "P" + (dtend - dtstart) / 1000 + "S");
        }
    }

    private static long utcMidnight(Calendar day, int addDays) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        utc.add(Calendar.DAY_OF_MONTH, addDays);
        return utc.getTimeInMillis();
    }

    /** Moves the date or the time of one end; a start moved past the end takes the end along. */
    private class TimeListener implements DateTimePicker.OnDateTimeChangedListener {
        private final Calendar target;
        private final boolean date;

        TimeListener(Calendar target, boolean date) {
            this.target = target;
            this.date = date;
        }

        @Override
        public void onDateTimeChanged(int year, int month, int day, int hour, int minute, int lunar, int yearUnknown) {
            long length = end.getTimeInMillis() - start.getTimeInMillis();
            if (date) {
                target.set(year, month, day);
            } else {
                target.set(Calendar.HOUR_OF_DAY, hour);
                target.set(Calendar.MINUTE, minute);
            }
            if (target == start) {
                end.setTimeInMillis(start.getTimeInMillis() + length);
            }
            updateTexts();
        }
    }
}
