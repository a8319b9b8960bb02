package com.lenovo.calendar.selectcalendars;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CalendarContract.Calendars;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.lenovo.calendar.R;

/** The system calendar's calendars, each checked while VISIBLE; a tap shows or hides its events. */
public class SelectVisibleCalendarsActivity extends AppCompatActivity {
    private ListView list;
    private SimpleCursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agenda_activity);
        list = (ListView) findViewById(android.R.id.list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setEmptyView(findViewById(android.R.id.empty));
        Cursor c = getContentResolver().query(Calendars.CONTENT_URI,
                new String[]{Calendars._ID, Calendars.CALENDAR_DISPLAY_NAME, Calendars.VISIBLE}, null, null, Calendars._ID);
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_multiple_choice, c,
                new String[]{Calendars.CALENDAR_DISPLAY_NAME}, new int[]{android.R.id.text1}, 0);
        list.setAdapter(adapter);
        for (int i = 0; c != null && c.moveToPosition(i); i++) {
            list.setItemChecked(i, c.getInt(2) != 0);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContentValues values = new ContentValues();
                values.put(Calendars.VISIBLE, list.isItemChecked(position) ? 1 : 0);
                getContentResolver().update(ContentUris.withAppendedId(Calendars.CONTENT_URI, id), values, null, null);
            }
        });
    }

    @Override
    protected void onDestroy() {
        adapter.changeCursor(null);
        super.onDestroy();
    }
}
