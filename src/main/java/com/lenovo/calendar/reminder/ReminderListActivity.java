package com.lenovo.calendar.reminder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.lenovo.calendar.R;
import com.lenovo.calendar.theme.CalendarThemeActivity;

/**
 * The reminder list screen (CalendarLauncher.openReminderList): a toolbar over ReminderListFragment,
 * whose menu opens the same screen with extra "select" over SelectReminderFragment to delete several.
 */
public class ReminderListActivity extends CalendarThemeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reminder_list_activity);
        initToolbar();
        setToolbarTitle(getString(R.string.reminder_list_title));
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.reminder_list, isSelecting()
                    ? SelectReminderFragment.newInstance() : new ReminderListFragment()).commit();
        }
    }

    private boolean isSelecting() {
        return getIntent().getBooleanExtra("select", false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!isSelecting()) {
            getMenuInflater().inflate(R.menu.reminder_list, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.delete_reminders) {
            startActivity(new Intent(this, ReminderListActivity.class).putExtra("select", true));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.toolbar);
    }
}
