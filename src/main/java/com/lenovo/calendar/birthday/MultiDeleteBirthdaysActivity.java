package com.lenovo.calendar.birthday;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.provider.CalendarProviderContract.BirthdayUris;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the birthdays with a check box each; Delete removes the checked ones. Extra position: the
 * row checked at the start (-1 for none).
 */
public class MultiDeleteBirthdaysActivity extends ListActivity {
    private final List<Long> ids = new ArrayList<Long>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multi_delete_birthdays);
        List<String> names = new ArrayList<String>();
        Cursor cursor = getContentResolver().query(BirthdayUris.CONTENT_URI, new String[] {"_id", "Name"},
                "is_deleted=0", null, "_id ASC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getLong(0));
                    names.add(cursor.getString(1));
                }
            } finally {
                cursor.close();
            }
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        long position = getIntent().getLongExtra("position", -1);
        if (position >= 0 && position < names.size()) {
            getListView().setItemChecked((int) position, true);
        }
        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SparseBooleanArray checked = getListView().getCheckedItemPositions();
                for (int i = 0; i < ids.size(); i++) {
                    if (checked.get(i)) {
                        BirthdayUtils.deleteBirthdayById(MultiDeleteBirthdaysActivity.this, ids.get(i).intValue());
                    }
                }
                finish();
            }
        });
    }
}
