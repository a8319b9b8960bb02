package com.lenovo.calendar.selectevent;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.lenovo.calendar.data.event.EventInfo;

import java.util.ArrayList;

/** Rows of the select-to-delete list: title and start, checked as the list's choice says. */
public class EventListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<EventInfo> events;
    private final ListView listView;

    public EventListAdapter(Context context, ArrayList<EventInfo> events, ListView listView) {
        this.context = context;
        this.events = events;
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        return events.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView : LayoutInflater.from(context)
                .inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
        EventInfo event = events.get(position);
        int flags = DateUtils.FORMAT_SHOW_DATE | (event.allDay ? DateUtils.FORMAT_UTC : DateUtils.FORMAT_SHOW_TIME);
        row.setText(event.title + "\n" + DateUtils.formatDateTime(context, event.dtstart, flags));
        row.setChecked(listView.isItemChecked(position));
        return row;
    }
}
