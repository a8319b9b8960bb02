/*
 * Starts the subscription update service when connectivity changes and a network is available. It
 * does so no more often than every eight hours by a stored timestamp, and only when a token is
 * stored and the database is not flagged as cleared.
 */
package com.lenovo.calendar.subscription.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lenovo.calendar.util.NetworkChecker;
import com.lenovo.calendar.util.PrefUtils;

public class CheckConnectionStateReceiver extends BroadcastReceiver {

	@Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(
                ConnectivityManager.CONNECTIVITY_ACTION)) {
        	if (NetworkChecker.isNetworkAvailable(context)) {
		        long lastsyncTime = PrefUtils.getLong(context, "preference_key_updatesubscriptionservice_timestamp", 0);
		        // 8 * 3600 * 1000 is 28,800,000 ms; a zero timestamp means no attempt has been
		        // recorded yet.
		        if ( lastsyncTime == 0 || ((System.currentTimeMillis() - lastsyncTime) >= 8 * 3600 * 1000)) { //8 hour
		        	// The timestamp is written before the token and cleared-flag checks, so a
		        	// skipped start still waits out the next eight hours.
		        	PrefUtils.putLong(context, "preference_key_updatesubscriptionservice_timestamp", System.currentTimeMillis());
		        	String token = PrefUtils.getString(context, "token_str_ssl", "");
		        	Boolean isClearDB = PrefUtils.getBoolean(context, "subscribe_db_cleared", true);
		        	// A missing flag counts as cleared, so the service starts only once the flag
		        	// is stored as false.
		        	if (!token.isEmpty() && !isClearDB) {
		        		Intent mIntent = new Intent(context, UpdateSubscriptionService.class);
		        		mIntent.putExtra("m_action", 1);
		        		context.startService(mIntent);
		        	}
		        }
        	}
        } 
    }

}
