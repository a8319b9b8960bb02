package com.lenovo.calendar.widget;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.lenovo.calendar.R;

/**
 * Date or time picker that opens when the view it is attached to is tapped, and reports the chosen
 * value to its listener (a time picker with today's date). A date picker may offer two option boxes,
 * lunar and year unknown; each comes back as 1 when checked, else 0, with the picked solar date.
 */
public class DateTimePicker {

    public interface OnDateTimeChangedListener {
        void onDateTimeChanged(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute,
                int lunar, int yearUnknown);
    }

    private final Context context;
    private final OnDateTimeChangedListener listener;
    private final boolean datePicker;
    private int year, month, day, hour, minute;
    private boolean showLunar, showYearUnknown;
    private CheckBox lunarBox, yearBox;
    private Dialog dialog;

    private DateTimePicker(Context context, OnDateTimeChangedListener listener, boolean datePicker) {
        this.context = context;
        this.listener = listener;
        this.datePicker = datePicker;
    }

    public static DateTimePicker createDatePicker(Context context, OnDateTimeChangedListener listener,
            int year, int month, int day, boolean showLunar, boolean showYearUnknown) {
        DateTimePicker picker = new DateTimePicker(context, listener, true);
        picker.year = year;
        picker.month = month;
        picker.day = day;
        picker.showLunar = showLunar;
        picker.showYearUnknown = showYearUnknown;
        return picker;
    }

    public static DateTimePicker createTimePicker(Context context, OnDateTimeChangedListener listener,
            int hour, int minute) {
        DateTimePicker picker = new DateTimePicker(context, listener, false);
        java.util.Calendar today = java.util.Calendar.getInstance();
        picker.year = today.get(java.util.Calendar.YEAR);
        picker.month = today.get(java.util.Calendar.MONTH);
        picker.day = today.get(java.util.Calendar.DAY_OF_MONTH);
        picker.hour = hour;
        picker.minute = minute;
        return picker;
    }

    /** The boxes open with this choice (an edited birthday's lunar and year-unknown flags). */
    public void setChecked(boolean lunar, boolean yearUnknown) {
        lunarBox = new CheckBox(context);
        lunarBox.setChecked(lunar);
        yearBox = new CheckBox(context);
        yearBox.setChecked(yearUnknown);
    }

    public void attachTo(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show();
            }
        });
    }

    public void show() {
        if (datePicker) {
            dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int y, int m, int d) {
                    year = y;
                    month = m;
                    day = d;
                    listener.onDateTimeChanged(y, m, d, hour, minute, checked(lunarBox), checked(yearBox));
                }
            }, year, month, day);
            LinearLayout boxes = new LinearLayout(context);
            boxes.setOrientation(LinearLayout.VERTICAL);
            boxes.addView(((DatePickerDialog) dialog).getDatePicker());
            lunarBox = addBox(boxes, showLunar, R.string.reminder_lunar, lunarBox);
            yearBox = addBox(boxes, showYearUnknown, R.string.picker_year_unknown, yearBox);
            ((DatePickerDialog) dialog).setView(boxes);
        } else {
            dialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int h, int min) {
                    hour = h;
                    minute = min;
                    listener.onDateTimeChanged(year, month, day, h, min, 0, 0);
                }
            }, hour, minute, android.text.format.DateFormat.is24HourFormat(context));
        }
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /** Closes the picker; with notify the shown value is reported as chosen. */
    public void dismiss(boolean notify) {
        if (!isShowing()) {
            return;
        }
        dialog.dismiss();
        if (notify) {
            ((DialogInterface.OnClickListener) dialog).onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        }
    }

    /** A shown box keeps the choice of the last one. */
    private CheckBox addBox(LinearLayout boxes, boolean shown, int text, CheckBox last) {
        if (!shown) {
            return null;
        }
        CheckBox box = new CheckBox(context);
        box.setText(text);
        box.setChecked(last != null && last.isChecked());
        boxes.addView(box);
        return box;
    }

    private static int checked(CheckBox box) {
        return box != null && box.isChecked() ? 1 : 0;
    }
}
