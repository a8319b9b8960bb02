/*
 * Hosts SmsFragment in the main frame. With no "extra_key_address" extra it opens mode 0 with a
 * null address, otherwise mode 1 for that address. A fragment the FragmentManager restored after
 * recreation is reused instead of building a new one.
 */
package com.lenovo.calendar.sms;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.lenovo.calendar.R;
import com.lenovo.calendar.theme.CalendarThemeActivity;
import com.lenovo.calendar.util.DialogHelper;

/**
 * This activity shows sms, either all of them or those from one address
 */
public class SelectSmsActivity extends CalendarThemeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DialogHelper.applyWindowStyle(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_frame);
		super.initToolbar();

		Intent intent = getIntent();
		String address = intent.getStringExtra("extra_key_address");
		//try to restore fragment
		Fragment fragment = (SmsFragment)getFragmentManager().findFragmentById(R.id.main_frame);
		if(fragment == null){
			if(address == null){
				fragment	= SmsFragment.newInstance(0, null);
			}else {
				fragment	= SmsFragment.newInstance(1, address);
			}
		}

		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.main_frame, fragment);
		transaction.commit();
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

    @Override
    public Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.toolbar);
    }
}
