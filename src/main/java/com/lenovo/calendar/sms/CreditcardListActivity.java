package com.lenovo.calendar.sms;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.lenovo.calendar.R;
import com.lenovo.calendar.main.CalendarLauncher;
import com.lenovo.calendar.provider.CalendarProviderContract;
import com.lenovo.calendar.theme.CalendarThemeActivity;
import com.lenovo.calendar.util.DialogHelper;

/**
 * The credit cards entered by hand, with their repayment text; a tap edits one, the add item adds one.
 */
public class CreditcardListActivity extends CalendarThemeActivity {
    private ListView list;
    private SimpleCursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DialogHelper.applyWindowStyle(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creditcard_bank_list_layout);
        super.initToolbar();
        list = (ListView) findViewById(R.id.listview);
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
                new String[] {"Title", "Description"}, new int[] {android.R.id.text1, android.R.id.text2}, 0);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CalendarLauncher.editCreditCard(CreditcardListActivity.this, id);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.changeCursor(getContentResolver().query(CalendarProviderContract.CalendarUris.REMINDER_CONTENT_URI,
                new String[] {"_id", "Title", "Description"}, null, null, "_id"));
    }

    @Override
    protected void onDestroy() {
        adapter.changeCursor(null);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, R.id.action_add, 0, R.string.add_card).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.action_add) {
            CalendarLauncher.editCreditCard(this, -1);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.toolbar);
    }
}
