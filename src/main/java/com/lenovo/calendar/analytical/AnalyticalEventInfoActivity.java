/*
 * Hosts the analytical event detail fragment in a styled window. onCreate styles the window, sets
 * the frame layout and toolbar, and logs an analytics event when launched from a notification. It
 * then places AnalyticalEventInfoFragment for the event id taken from the intent. Resume and pause
 * report to the analytics SDK.
 */
package com.lenovo.calendar.analytical;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.lenovo.calendar.R;
import com.lenovo.calendar.main.Analytics;
import com.lenovo.calendar.theme.CalendarThemeActivity;
import com.lenovo.calendar.util.DialogHelper;
import com.umeng.analytics.MobclickAgent;

public class AnalyticalEventInfoActivity extends CalendarThemeActivity {
    @Override
    protected void onCreate(Bundle icicle) {
        // Window styling is applied before both super.onCreate and setContentView.
        DialogHelper.applyWindowStyle(this);
        super.onCreate(icicle);
        setContentView(R.layout.main_frame);

        super.initToolbar();

        Intent intent = getIntent();
        // Any launch carrying this extra, whatever its value, counts as opened from a
        // notification.
        if (intent != null && intent.hasExtra("extra_key_from_notification")) {
            MobclickAgent.onEvent(this, "travel_show_detail");
        }

        showEventFragment(getIntent());
    }

    private void showEventFragment(Intent intent) {
        // A missing id becomes -1 and is passed to the fragment unchanged.
        long id = intent.getLongExtra("extra_key_event_id", -1);

        // After recreation the framework has already restored the fragment, so it is reused
        // instead of being replaced by a fresh instance.
        Fragment frag = getFragmentManager().findFragmentById(R.id.main_frame);
        if (frag == null) {
            frag = AnalyticalEventInfoFragment.newInstance(id);
        }

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.main_frame, frag);
        ft.commit();
    }

    @Override
    public Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.toolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button behaves like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Resume goes through the app's Analytics wrapper, while pause calls the SDK directly.
        Analytics.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }
}
