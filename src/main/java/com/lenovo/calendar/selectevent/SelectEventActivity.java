package com.lenovo.calendar.selectevent;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.lenovo.calendar.R;

/** Holds SelectEventFragment (extra mode) under the toolbar that the fragment titles. */
public class SelectEventActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_event_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container,
                    new SelectEventFragment(getIntent().getIntExtra("mode", 0))).commit();
        }
    }
}
