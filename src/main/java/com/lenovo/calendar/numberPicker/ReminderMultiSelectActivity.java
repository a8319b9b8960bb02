package com.lenovo.calendar.numberPicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TimePicker;

import com.lenovo.calendar.R;

/**
 * Picks the reminder days of a bill or check-up (bits of reminder_types) and their time of day, and
 * whether to remind at all. Takes and returns "key_reminders", "key_hour", "key_minute" and
 * "key_is_reminder"; "key_24_hour" sets the clock style.
 */
public class ReminderMultiSelectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final Switch remind = new Switch(this);
        remind.setText(R.string.credit_alarm);
        remind.setChecked(in.getBooleanExtra("key_is_reminder", true));
        final TimePicker time = new TimePicker(this);
        time.setIs24HourView(in.getBooleanExtra("key_24_hour", true));
        time.setCurrentHour(in.getIntExtra("key_hour", 10));
        time.setCurrentMinute(in.getIntExtra("key_minute", 0));
        final ListView days = new ListView(this);
        days.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        String[] labels = getResources().getStringArray(R.array.reminder_types);
        days.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        int reminders = in.getIntExtra("key_reminders", 0);
        for (int i = 0; i < labels.length; i++) {
            days.setItemChecked(i, (reminders & (1 << i)) != 0);
        }
        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText(R.string.ok);
        ok.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                int bits = 0;
                for (int i = 0; i < days.getCount(); i++) {
                    if (days.isItemChecked(i)) {
                        bits |= 1 << i;
                    }
                }
                setResult(RESULT_OK, new Intent().putExtra("key_reminders", bits).putExtra("key_hour", time.getCurrentHour())
                        .putExtra("key_minute", time.getCurrentMinute()).putExtra("key_is_reminder", remind.isChecked()));
                finish();
            }
        });
        root.addView(remind);
        root.addView(time);
        root.addView(days, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(ok);
        setContentView(root);
    }
}
