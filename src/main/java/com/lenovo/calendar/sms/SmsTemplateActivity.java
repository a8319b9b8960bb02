/*
 * Hosts SmsTemplateFragment in the main frame. On first creation it shows a fragment with a null
 * address and body and an SMS id of -1, while a restored fragment is reused. A later intent
 * carrying both address and body swaps in a fragment built from that SMS. A result with request
 * code 0 and RESULT_OK is only logged.
 */
package com.lenovo.calendar.sms;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.lenovo.calendar.R;
import com.lenovo.calendar.theme.CalendarThemeActivity;
import com.lenovo.calendar.util.DialogHelper;

/**
 * This activity hosts the sms template fragment
 */
public class SmsTemplateActivity extends CalendarThemeActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DialogHelper.applyWindowStyle(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_frame);
		super.initToolbar();
		// replaceFragment must come after setContentView so that main_frame exists.
		replaceFragment();
	}

	private void replaceFragment() {
		// The cast assumes main_frame holds an SmsTemplateFragment after restoration.
		Fragment frag = (SmsTemplateFragment)getFragmentManager().findFragmentById(R.id.main_frame);
		//if not restored, need a new fragment
		if(frag == null) {
			frag = SmsTemplateFragment.newInstance(null, null, -1L);
		}

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.main_frame, frag);
		ft.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK && requestCode == 0){
			Log.e("mdoe", "mdoe on result");
		}
	}

	/**
	 * Called when an existing instance receives a new intent. The fragment is replaced only when
	 * both address and body are present. "extra_key_id" defaults to -1 and is passed as the
	 * fragment's SMS id.
	 */
	@Override
    protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		String address = intent.getStringExtra("extra_key_address");
		String body = intent.getStringExtra("extra_key_body");
		long smsId = intent.getLongExtra("extra_key_id", -1L);

		if(address != null && body != null) {
			Fragment frag = SmsTemplateFragment.newInstance(address, body, smsId);

			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.main_frame, frag);
			ft.commit();
		}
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
