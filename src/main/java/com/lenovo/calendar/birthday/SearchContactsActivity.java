package com.lenovo.calendar.birthday;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.lenovo.calendar.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Searches the contacts for a name or number and returns the chosen one to EditBirthdayFragment:
 * add_name, add_phone, rawContactId, photoUri, and the contact's birthday (lunar first, else
 * solar) as isLunar, birthYear (0 when unknown), birthMonth, birthDay.
 */
public class SearchContactsActivity extends Activity {
    private final List<Long> rawContactIds = new ArrayList<Long>();
    private final List<String> names = new ArrayList<String>();
    private final List<String> phones = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_contacts_activity);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.contact_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtras(resultOf(position)));
                finish();
            }
        });
        EditText search = (EditText) findViewById(R.id.search_text);
        search.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
        search("");
    }

    /** Raw contacts whose name or a number holds the text, each with its name and first number. */
    void search(String text) {
        Map<Long, String[]> found = new LinkedHashMap<Long, String[]>();
        Cursor c = getContentResolver().query(Data.CONTENT_URI,
                new String[]{Data.RAW_CONTACT_ID},
                "(" + Data.MIMETYPE + "=? or " + Data.MIMETYPE + "=?) and " + Data.DATA1 + " like ?",
                new String[]{StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE, "%" + text + "%"},
                null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    found.put(c.getLong(0), new String[2]);
                }
            } finally {
                c.close();
            }
        }
        rawContactIds.clear();
        names.clear();
        phones.clear();
        adapter.clear();
        for (Map.Entry<Long, String[]> e : found.entrySet()) {
            String[] namePhone = e.getValue();
            Cursor d = getContentResolver().query(Data.CONTENT_URI,
                    new String[]{Data.MIMETYPE, Data.DATA1}, Data.RAW_CONTACT_ID + "=?",
                    new String[]{Long.toString(e.getKey())}, null);
            if (d != null) {
                try {
                    while (d.moveToNext()) {
                        int i = StructuredName.CONTENT_ITEM_TYPE.equals(d.getString(0)) ? 0
                                : Phone.CONTENT_ITEM_TYPE.equals(d.getString(0)) ? 1 : -1;
                        if (i >= 0 && namePhone[i] == null) {
                            namePhone[i] = d.getString(1);
                        }
                    }
                } finally {
                    d.close();
                }
            }
            rawContactIds.add(e.getKey());
            names.add(namePhone[0]);
            phones.add(namePhone[1]);
            adapter.add((namePhone[0] == null ? "" : namePhone[0])
                    + (namePhone[1] == null ? "" : "  " + namePhone[1]));
        }
    }

    Bundle resultOf(int position) {
        long rawContactId = rawContactIds.get(position);
        Bundle b = new Bundle();
        b.putString("add_name", names.get(position));
        b.putString("add_phone", phones.get(position));
        b.putLong("rawContactId", rawContactId);
        BirthdayRecord birthday = BirthdayUtils.getContactBirthdayInfo(this, rawContactId, 1);
        if (birthday == null) {
            birthday = BirthdayUtils.getContactBirthdayInfo(this, rawContactId, 0);
        }
        if (birthday != null) {
            b.putInt("isLunar", birthday.getIsLunar());
            b.putInt("birthYear", birthday.getUnknownYear() == 1 ? 0 : birthday.getYear());
            b.putInt("birthMonth", birthday.getMonth());
            b.putInt("birthDay", birthday.getDay());
            if (birthday.getContactId() > 0) {
                Uri photo = Uri.withAppendedPath(ContentUris.withAppendedId(Contacts.CONTENT_URI,
                        birthday.getContactId()), Contacts.Photo.CONTENT_DIRECTORY);
                b.putString("photoUri", photo.toString());
            }
        }
        return b;
    }
}
