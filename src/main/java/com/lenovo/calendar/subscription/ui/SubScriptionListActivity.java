package com.lenovo.calendar.subscription.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.subscription.providers.SubscribeContract;
import com.lenovo.calendar.util.PrefUtils;

/**
 * The channels of the subscription store, each with a switch that subscribes or cancels it; a
 * tap opens the channel. Opening the list clears the menu badge.
 */
public class SubScriptionListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.subscription_list_activity);
        PrefUtils.putBoolean(this, "preference_key_subscribe_has_update", false);
        Cursor cursor = getContentResolver().query(SubscribeContract.Channels.CONTENT_URI,
                new String[] { "cid AS _id", "name", "intro", "subnum", "subscribed", "topimgurl", "template" },
                "status!=0", null, "priority ASC, cid ASC");
        ListView list = (ListView) findViewById(R.id.subscription_list);
        final ChannelAdapter adapter = new ChannelAdapter(this, cursor, 0);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor c = (Cursor) adapter.getItem(position);
                Intent intent = new Intent(SubScriptionListActivity.this, ChannelDetailActivity.class);
                intent.putExtra("title", c.getString(1));
                intent.putExtra("is_subscribed", c.getInt(4) == 1);
                intent.putExtra("subscribed_number", c.getLong(3));
                intent.putExtra("topimg", c.getString(5));
                intent.putExtra("cid", id);
                intent.putExtra("subscribed_template", c.getInt(6));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        ListView list = (ListView) findViewById(R.id.subscription_list);
        ((CursorAdapter) list.getAdapter()).changeCursor(null);
        super.onDestroy();
    }

    /**
     * Rows of channels (columns _id, name, intro, subnum, subscribed) with a subscribe switch;
     * mode 0 is a plain channel, 1 a part of a template channel.
     */
    static class ChannelAdapter extends CursorAdapter {
        private final int mode;

        ChannelAdapter(Context context, Cursor cursor, int mode) {
            super(context, cursor, FLAG_AUTO_REQUERY | FLAG_REGISTER_CONTENT_OBSERVER);
            this.mode = mode;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.subscription_channel_item, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((TextView) view.findViewById(R.id.channel_name)).setText(cursor.getString(1));
            ((TextView) view.findViewById(R.id.channel_intro)).setText(cursor.getString(2));
            CompoundButton toggle = (CompoundButton) view.findViewById(R.id.channel_switch);
            toggle.setOnCheckedChangeListener(null);
            toggle.setChecked(cursor.getInt(4) == 1);
            toggle.setOnCheckedChangeListener(new ChannelCheckedListener(context, cursor.getLong(0),
                    cursor.getLong(3), cursor.getPosition(), mode));
        }
    }
}
