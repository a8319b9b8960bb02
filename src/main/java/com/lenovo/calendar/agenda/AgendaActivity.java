package com.lenovo.calendar.agenda;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract.Instances;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.main.CalendarLauncher;

/**
 * The system calendar's events of the visible calendars from now on for a year, in time order. A
 * tap opens the event's details.
 */
public class AgendaActivity extends AppCompatActivity {
    private static final String[] PROJECTION = {Instances._ID, Instances.TITLE, Instances.BEGIN, Instances.END,
            Instances.ALL_DAY, Instances.EVENT_ID};
    private SimpleCursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agenda_activity);
        ListView list = (ListView) findViewById(android.R.id.list);
        list.setEmptyView(findViewById(android.R.id.empty));
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
                new String[]{Instances.TITLE, Instances.BEGIN}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor c, int column) {
                if (column != 2) {
                    return false;
                }
                int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY;
                flags |= c.getInt(4) != 0 ? DateUtils.FORMAT_UTC : DateUtils.FORMAT_SHOW_TIME;
                ((TextView) view).setText(DateUtils.formatDateRange(AgendaActivity.this, c.getLong(2),
                        c.getLong(4) != 0 ? c.getLong(3) - 1 : c.getLong(3), flags));
                return true;
            }
        });
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor c = (Cursor) adapter.getItem(position);
                CalendarLauncher.openEventInfo(AgendaActivity.this, c.getLong(5), c.getLong(2), c.getLong(3), 0);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        long now = System.currentTimeMillis();
        Uri.Builder range = Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(range, now);
        ContentUris.appendId(range, now + 366 * DateUtils.DAY_IN_MILLIS);
        adapter.changeCursor(getContentResolver().query(range.build(), PROJECTION, Instances.VISIBLE + "=1", null,
                Instances.BEGIN + " ASC"));
    }

    @Override
    protected void onDestroy() {
        adapter.changeCursor(null);
        super.onDestroy();
    }
}
