/*
 * Responds to account status broadcasts. When the action contains the status string and LsfWrapper
 * reports a logged-in user, a new thread requests a token and then runs three SubscribePrefs
 * refresh and sync calls one after another. onReceive itself returns at once, and nothing happens
 * for a null intent or a logged-out user.
 */
package com.lenovo.calendar.subscription.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.calendar.subscription.util.SubscribePrefs;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;
import com.lenovo.calendar.util.Logger;

public class LenovoAccountStatusReceiver extends BroadcastReceiver {
    public static String TAG = "LenovoAccountStatusReceiver";
    /**
     * Saved so the background thread can reach the context after onReceive has returned.
     */
    private Context appContext;

    @Override
    public void onReceive(Context context, Intent data) {
        if (data != null) {
            appContext = context;
            Logger.debug("tokenid", "LenovoAccountStatusReceiver action: " + data.getAction() + " islogin: " + LsfWrapper.isUserLogin());
            // contains() accepts any action string that includes this text, not just an exact
            // match.
            if (data.getAction().contains("android.intent.action.LENOVOUSER_STATUS")) {
                if (LsfWrapper.isUserLogin(appContext)) {
                    new Thread() {
                        @Override
                        public void run() {
                            Logger.debug("tokenid", "LenovoAccountStatusReceiver start to getToken with lenovoid ");
                            // The calls run in sequence on one thread, so each starts only after
                            // the previous one returns, with the token request first.
                            SubscribePrefs.requestToken(appContext);
                            SubscribePrefs.refreshAccountData(appContext);
                            SubscribePrefs.syncSubscribedChannels(appContext);
                            SubscribePrefs.syncAccountSubscriptions(appContext);
                            Logger.debug("tokenid", "LenovoAccountStatusReceiver end of getToken with lenovoid ");
                        }
                    }.start();
                }
            }
        }
    }
}
