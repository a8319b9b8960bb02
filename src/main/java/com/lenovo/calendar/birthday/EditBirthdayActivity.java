package com.lenovo.calendar.birthday;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.lenovo.calendar.theme.CalendarThemeActivity;

/**
 * Adds or edits one birthday (extra id; -1 for a new one) in an EditBirthdayFragment, which saves
 * from the action bar and finishes this screen.
 */
public class EditBirthdayActivity extends CalendarThemeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content,
                            EditBirthdayFragment.newInstance(getIntent().getLongExtra("id", -1)))
                    .commit();
        }
    }

    @Override
    public Toolbar getToolbar() {
        return null;
    }
}
