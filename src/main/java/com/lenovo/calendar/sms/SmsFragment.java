package com.lenovo.calendar.sms;

import android.app.ListFragment;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * The inbox for picking a message to report: mode 0 lists the senders, mode 1 the messages of one
 * sender. Picking a sender opens its messages; picking a message hands it to SmsTemplateActivity.
 */
public class SmsFragment extends ListFragment {
    private int mode;
    private String address;

    public static SmsFragment newInstance(int mode, String address) {
        SmsFragment fragment = new SmsFragment();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        args.putString("address", address);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mode = getArguments().getInt("mode");
        address = getArguments().getString("address");
        Cursor cursor;
        if (mode == 0) {
            // the latest message of each sender
            cursor = getActivity().getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI,
                    new String[] {Telephony.Sms._ID, Telephony.Sms.ADDRESS, Telephony.Sms.BODY, Telephony.Sms.DATE},
                    Telephony.Sms._ID + " IN (SELECT MAX(" + Telephony.Sms._ID + ") FROM sms GROUP BY "
                            + Telephony.Sms.ADDRESS + ")", null, Telephony.Sms.DATE + " DESC");
        } else {
            cursor = getActivity().getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI,
                    new String[] {Telephony.Sms._ID, Telephony.Sms.ADDRESS, Telephony.Sms.BODY, Telephony.Sms.DATE},
                    Telephony.Sms.ADDRESS + "=?", new String[] {address}, Telephony.Sms.DATE + " DESC");
        }
        setListAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, cursor,
                new String[] {Telephony.Sms.ADDRESS, Telephony.Sms.BODY},
                new int[] {android.R.id.text1, android.R.id.text2}, 0));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Cursor cursor = (Cursor) getListAdapter().getItem(position);
        String sender = cursor.getString(cursor.getColumnIndex(Telephony.Sms.ADDRESS));
        Intent intent;
        if (mode == 0) {
            intent = new Intent(getActivity(), SelectSmsActivity.class);
            intent.putExtra("extra_key_address", sender);
        } else {
            intent = new Intent(getActivity(), SmsTemplateActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("extra_key_address", sender);
            intent.putExtra("extra_key_body", cursor.getString(cursor.getColumnIndex(Telephony.Sms.BODY)));
            intent.putExtra("extra_key_id", id);
        }
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        if (getListAdapter() != null) {
            ((SimpleCursorAdapter) getListAdapter()).changeCursor(null);
        }
        super.onDestroy();
    }
}
