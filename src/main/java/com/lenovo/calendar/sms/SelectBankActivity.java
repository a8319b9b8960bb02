/*
 * Lets the user pick a bank from a string-array resource and hands the choice back to the caller.
 * Tapping a row returns RESULT_OK with that row's text under "extra_key_bank" and closes the
 * screen. The toolbar's home button acts as back.
 */
package com.lenovo.calendar.sms;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.theme.CalendarThemeActivity;
import com.lenovo.calendar.util.DialogHelper;

public class SelectBankActivity extends CalendarThemeActivity {
    ListView bankList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window style is applied before super.onCreate and before any content view is set.
        DialogHelper.applyWindowStyle(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creditcard_bank_list_layout);
        super.initToolbar();
        bankList = (ListView) findViewById(R.id.listview);
        String[]  banks = getResources().getStringArray(R.array.popmenu_banks);
        // simple_list_item_1 makes each row a single TextView, which the click listener relies on
        // when it casts the row view.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android. R.layout.simple_list_item_1,banks);
        bankList.setAdapter(adapter);
        bankList.setOnItemClickListener(bankClickListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;
        // The home (up) button behaves like back, and other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            isHandled =  true;
        } else {
            isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    private AdapterView.OnItemClickListener bankClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> a, View v, int position, long id) {
            // Takes the tapped row's displayed text, not an index into banks.
            String selected = ((TextView) v).getText().toString();
            Intent data=new Intent();
            data.setClass(SelectBankActivity.this, EditCreditCardActivity.class);
            data.putExtra("extra_key_bank", selected);
            // The data intent, with its "extra_key_bank" extra, goes back as the result to the
            // activity that started this one.
            SelectBankActivity.this.setResult(RESULT_OK, data);
            SelectBankActivity.this.finish();
        }
    };

    @Override
    public Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.toolbar);
    }
}
