package com.lenovo.calendar.reminder;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.newbuild.NewBuildActivity;
import com.lenovo.calendar.provider.CalendarProviderContract.CalendarUris;

/**
 * Details of one reminder (extra id): its title, note and when it repeats and rings; edit opens
 * it in the new-item screen's reminder tab (NewBuildActivity with its id).
 */
public class ReminderInfoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reminder_info_activity);
        findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ReminderInfoActivity.this, NewBuildActivity.class)
                        .putExtra("id", getIntent().getLongExtra("id", -1)));
            }
        });
    }

    /** Filled on every resume, so an edit shows on return. */
    @Override
    protected void onResume() {
        super.onResume();
        long id = getIntent().getLongExtra("id", -1);
        Cursor c = getContentResolver().query(ContentUris.withAppendedId(CalendarUris.CONTENT_URI, id), null, null, null, null);
        if (c == null) {
            return;
        }
        try {
            if (c.moveToFirst()) {
                ((TextView) findViewById(R.id.reminder_title)).setText(c.getString(c.getColumnIndex("Title")));
                ((TextView) findViewById(R.id.descrip)).setText(c.getString(c.getColumnIndex("Description")));
                ((TextView) findViewById(R.id.reminder_text)).setText(ReminderUtils.getAlarmDescription(this,
                        c.getInt(c.getColumnIndex("alarm_type")), c.getLong(c.getColumnIndex("StartDate"))));
                int lead = c.getInt(c.getColumnIndex("alarm_time"));
                ((TextView) findViewById(R.id.alarm_text)).setText(c.getInt(c.getColumnIndex("type")) != 1
                        ? ReminderUtils.getReminderSummary(this, c.getInt(c.getColumnIndex("card_reminders")))
                        : c.getInt(c.getColumnIndex("HasAlarm")) == 0 || lead == -1
                        ? getString(R.string.no_alert) : getResources().getStringArray(R.array.reminder_minutes_labels)[lead]);
            }
        } finally {
            c.close();
        }
    }
}
