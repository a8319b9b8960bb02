package com.lenovo.calendar.reminder;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.lenovo.calendar.R;
import com.lenovo.calendar.theme.CalendarThemeActivity;

/**
 * The reminder list screen (CalendarLauncher.openReminderList): a toolbar over ReminderListFragment.
 */
public class ReminderListActivity extends CalendarThemeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reminder_list_activity);
        initToolbar();
        setToolbarTitle(getString(R.string.reminder_list_title));
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.reminder_list, new ReminderListFragment()).commit();
        }
    }

    @Override
    public Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.toolbar);
    }
}
