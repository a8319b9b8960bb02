/*
 * Initializes analytics on an IntentService worker thread instead of the caller's thread.
 * startInit sends an explicit intent tagged with ACTION_INIT, and onHandleIntent calls performInit
 * only when that action matches, so a null intent or one with any other action does nothing.
 */
package com.lenovo.calendar.main;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

public class ApplicationInitialService extends IntentService {

	private static final String ACTION_INIT = "com.lenovo.calendar.action.INIT";

	public static void startInit(Context context) {

		Log.d("AppInitialService","start");
		Intent intent = new Intent(context,ApplicationInitialService.class);
		intent.setAction(ACTION_INIT);
		context.startService(intent);
	}

	public ApplicationInitialService() {
		// This string names the worker thread that runs onHandleIntent.
		super("ApplicationInitialService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {
			Log.d("AppInitialService","onHandleIntent");
			final String action = intent.getAction();
			Log.d("AppInitialService","onHandleIntent: " + action);
			// Calling equals on the constant keeps a null action from throwing.
			if (ACTION_INIT.equals(action)) {
				Log.d("AppInitialService","onHandleIntent call performInit");
				performInit();
			}
		}
	}

	private void performInit() {

		Log.i("AppInitialService","performInit begin:" + System.currentTimeMillis());
		AnalyticsTracker.getInstance().smartInitialize(getApplicationContext());
        Log.i("AppInitialService", "performInit end:" + System.currentTimeMillis());
	}

}
