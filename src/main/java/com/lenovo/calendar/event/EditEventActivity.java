package com.lenovo.calendar.event;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/** Holds the event form (EditEventFragment) for the intents CalendarLauncher builds. */
public class EditEventActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            EditEventFragment fragment = new EditEventFragment();
            fragment.editMode = getIntent().getBooleanExtra("editMode", false);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
