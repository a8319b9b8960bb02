package com.lenovo.calendar.numberPicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TimePicker;

import com.lenovo.calendar.R;

/**
 * Picks when a reminder rings: alarm on or off, the time of day and the days ahead, each a bit of
 * the reminders mask (as ReminderUtils.getReminderSummary reads it). In and out: extras key_is_reminder,
 * key_24_hour (in only), key_hour, key_minute, key_reminders; OK returns RESULT_OK.
 */
public class ReminderMultiSelectActivity extends Activity {
    /** The mask bit of each row: on the day, 1, 2 and 3 days, 1 week, 15 days and 1 month ahead. */
    private static final int[] BITS = {1, 2, 0x40, 4, 8, 0x10, 0x20};
    private static final int[] LABELS = {R.string.str_current_day, R.string.str_1_day_ahead, R.string.str_2_day_ahead,
            R.string.str_3_days_ahead, R.string.str_1_week_ahead, R.string.str_15_days_ahead, R.string.str_1_month_ahead};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reminder_multi_select);
        Intent in = getIntent();
        final CheckBox alarm = (CheckBox) findViewById(R.id.alarm_switch);
        alarm.setChecked(in.getBooleanExtra("key_is_reminder", true));
        final TimePicker time = (TimePicker) findViewById(R.id.reminder_time);
        time.setIs24HourView(in.getBooleanExtra("key_24_hour", true));
        time.setHour(in.getIntExtra("key_hour", 10));
        time.setMinute(in.getIntExtra("key_minute", 0));
        String[] labels = new String[LABELS.length];
        for (int i = 0; i < LABELS.length; i++) {
            labels[i] = getString(LABELS[i]);
        }
        final ListView list = (ListView) findViewById(R.id.reminder_days);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        int reminders = in.getIntExtra("key_reminders", 0);
        for (int i = 0; i < BITS.length; i++) {
            list.setItemChecked(i, (reminders & BITS[i]) != 0);
        }
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int picked = 0;
                for (int i = 0; i < BITS.length; i++) {
                    if (list.isItemChecked(i)) {
                        picked |= BITS[i];
                    }
                }
                setResult(RESULT_OK, new Intent().putExtra("key_is_reminder", alarm.isChecked())
                        .putExtra("key_hour", time.getHour()).putExtra("key_minute", time.getMinute())
                        .putExtra("key_reminders", picked));
                finish();
            }
        });
    }
}
