package com.lenovo.calendar.main;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.lenovo.calendar.R;

/**
 * A system-calendar event (data events/ID; extras beginTime/endTime of the instance): title,
 * time, place, notes and reminders, with edit and delete.
 */
public class EventInfoActivity extends AppCompatActivity {
    private long eventId, begin, end;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_info_activity);
        Uri data = getIntent().getData();
        eventId = ContentUris.parseId(data);
        begin = getIntent().getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0);
        end = getIntent().getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0);
        findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarLauncher.editEvent(EventInfoActivity.this, eventId, begin, end, true);
            }
        });
        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DeleteEventHelper(EventInfoActivity.this, EventInfoActivity.this, true)
                        .delete(begin, end, eventId, -1);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Cursor c = getContentResolver().query(ContentUris.withAppendedId(Events.CONTENT_URI, eventId),
                new String[]{Events.TITLE, Events.EVENT_LOCATION, Events.DESCRIPTION, Events.DTSTART, Events.DTEND,
                        Events.ALL_DAY}, null, null, null);
        if (c == null || !c.moveToFirst()) {
            if (c != null) {
                c.close();
            }
            finish();
            return;
        }
        long from = begin != 0 ? begin : c.getLong(3);
        long to = end != 0 ? end : c.getLong(4);
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY;
        if (c.getInt(5) != 0) {
            flags |= DateUtils.FORMAT_UTC;
            to -= 1;
        } else {
            flags |= DateUtils.FORMAT_SHOW_TIME;
        }
        ((TextView) findViewById(R.id.title)).setText(c.getString(0));
        ((TextView) findViewById(R.id.where)).setText(c.getString(1));
        ((TextView) findViewById(R.id.description)).setText(c.getString(2));
        ((TextView) findViewById(R.id.when)).setText(DateUtils.formatDateRange(this, from, to, flags));
        c.close();
        CharSequence[] labels = getResources().getTextArray(R.array.event_reminder_labels);
        int[] minutes = getResources().getIntArray(R.array.event_reminder_minutes);
        StringBuilder text = new StringBuilder();
        for (Reminders.ReminderInfo reminder : Reminders.load(getContentResolver(), eventId)) {
            int i = java.util.Arrays.binarySearch(minutes, reminder.minutes);
            text.append(text.length() == 0 ? "" : "\n")
                    .append(i >= 0 ? labels[i] : getString(R.string.event_minutes_before, reminder.minutes));
        }
        ((TextView) findViewById(R.id.reminders)).setText(text);
    }
}
