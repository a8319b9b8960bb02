/*
 * Hosts WebViewFragment full screen under a toolbar and passes it the launching intent's extras,
 * including url_address. The toolbar title comes from the title extra, and the run_on_lock extra
 * lets the page show over the lock screen. The toolbar's home button and the back key both step
 * back through the page history first and leave the activity only when no history is left. A menu
 * item hands url_address to HttpUtils2.openLink.
 */
package com.lenovo.calendar.advertisment;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.lenovo.calendar.R;
import com.lenovo.calendar.theme.CalendarThemeActivity;
import com.lenovo.calendar.util.DialogHelper;
import com.lenovo.calendar.util.HttpUtils2;

public class CalendarWebViewActivity extends CalendarThemeActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        DialogHelper.applyWindowStyle(this);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            boolean run_on_locked = intent.getBooleanExtra("run_on_lock", false);
            if (run_on_locked) {
                // FLAG_SHOW_WHEN_LOCKED shows this window above the keyguard, and
                // FLAG_ALLOW_LOCK_WHILE_SCREEN_ON still lets the screen lock on timeout while it
                // is visible.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
            }
        }
        setContentView(R.layout.main_frame);
        if (intent != null) {
            String title = intent.getStringExtra("title");
            // A missing or empty title falls back to the default toolbar setup.
            if (title == null || title.isEmpty()) {
                super.initToolbar();
            } else {
                super.setToolbarTitle(title);
            }
        } else {
            super.initToolbar();
        }
        showWebFragment(getIntent());
    }

    private void showWebFragment(Intent intent)
    {
        // After recreation the fragment manager restores the earlier fragment, which is reused
        // with its saved arguments; only a fresh start builds one from the intent extras.
        WebViewFragment fragment = (WebViewFragment) getFragmentManager().findFragmentById(R.id.main_frame);
        if (fragment == null) {
            // Create it if needed
            fragment = new WebViewFragment();
            fragment.setArguments(intent.getExtras());
        }
        FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
        transaction.replace(R.id.main_frame, fragment);
        // commitAllowingStateLoss does not throw if state was already saved, but then this replace
        // may be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.calendarwebview_actionbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Home behaves like the back key: it walks the page history before leaving.
        if (item.getItemId() == android.R.id.home) {
            WebViewFragment fragment = (WebViewFragment) getFragmentManager().findFragmentById(R.id.main_frame);
            if (fragment != null && fragment.canGoBack()) {
                fragment.goBack();

            } else {
                onBackPressed();
            }
            return true;
        } else if (item.getItemId() == R.id.action_menu_open_in_browser) {
            // Launch the link
            HttpUtils2.openLink(this, (String) getIntent().getExtras().get("url_address"));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // An IllegalStateException or NullPointerException from the lookup or from super is caught
        // and ignored, so the press then has no effect.
        try {
            WebViewFragment fragment = (WebViewFragment) getFragmentManager().findFragmentById(R.id.main_frame);
            if (fragment != null && fragment.canGoBack()) {
                fragment.goBack();

            } else {
                super.onBackPressed();
            }
        } catch (IllegalStateException e) {
        } catch (NullPointerException e)
        {
        }
    }

    @Override
    public Toolbar getToolbar()
    {
        // Returns null if called before setContentView has installed the layout.
        return (Toolbar) findViewById(R.id.toolbar);
    }
}
