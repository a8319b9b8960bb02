package com.lenovo.calendar.sms;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.lenovo.calendar.R;
import com.lenovo.calendar.theme.CalendarThemeActivity;
import com.lenovo.calendar.util.DialogHelper;

/**
 * Hosts CreditCardFragment for the card in extra "id" (-1 adds a card); the save item saves it.
 */
public class EditCreditCardActivity extends CalendarThemeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DialogHelper.applyWindowStyle(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_frame);
        super.initToolbar();
        if (getFragmentManager().findFragmentById(R.id.main_frame) == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.main_frame, CreditCardFragment.newInstance(getIntent().getLongExtra("id", -1)))
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, R.id.action_save, 0, R.string.save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.action_save) {
            Fragment fragment = getFragmentManager().findFragmentById(R.id.main_frame);
            ((CreditCardFragment) fragment).saveCard();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.toolbar);
    }
}
