package com.lenovo.calendar.dialog;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * A time picker shown when the bound view is tapped; the chosen time goes to the listener with
 * today's date.
 */
public class DateTimePicker implements View.OnClickListener {
    public interface OnDateTimeChangedListener {
        /**
         * @param type the calendar (0 solar) and leapMonth the lunar leap flag, both 0 here
         */
        void onDateTimeChanged(int year, int month, int day, int hour, int minute, int type, int leapMonth);
    }

    private final Activity activity;
    private final OnDateTimeChangedListener listener;
    private final int hour;
    private final int minute;

    public static DateTimePicker newInstance(Activity activity, OnDateTimeChangedListener listener, int hour, int minute) {
        return new DateTimePicker(activity, listener, hour, minute);
    }

    private DateTimePicker(Activity activity, OnDateTimeChangedListener listener, int hour, int minute) {
        this.activity = activity;
        this.listener = listener;
        this.hour = hour;
        this.minute = minute;
    }

    public void bindToView(View view) {
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                Calendar today = Calendar.getInstance();
                listener.onDateTimeChanged(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                        today.get(Calendar.DAY_OF_MONTH), hourOfDay, minuteOfHour, 0, 0);
            }
        }, hour, minute, DateFormat.is24HourFormat(activity)).show();
    }
}
