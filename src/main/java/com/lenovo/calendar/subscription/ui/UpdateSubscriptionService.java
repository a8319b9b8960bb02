/*
 * Runs subscription refresh work in an IntentService, which handles queued intents one at a time
 * on a worker thread. Only the m_action extra value 1 does anything: it refreshes channels, syncs
 * subscriptions, refreshes contents and discovery channels in order, then broadcasts to that app's
 * package that the sync is done.
 */
package com.lenovo.calendar.subscription.ui;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import com.lenovo.calendar.subscription.util.SubscribePrefs;
import com.lenovo.calendar.util.Logger;

public class UpdateSubscriptionService extends IntentService {

    public UpdateSubscriptionService() {
        super("UpdateSubscriptionService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra reads as 0, so such intents do nothing.
        int m_action = intent.getIntExtra("m_action", 0);
        Logger.debug("UpdateSubscriptionService", "onHandleIntent m_action: " + m_action);
        if (m_action == 1) {
            SubscribePrefs.refreshChannels(this);
            SubscribePrefs.syncSubscribedChannels(this);
            SubscribePrefs.refreshChannelContents(this);
            SubscribePrefs.refreshDiscoveryChannels(this);
            // Sent only after all four calls return, so receivers can reload what they wrote.
            Intent mIntent = new Intent("com.lenovo_calendar.subscribe_channels_synced_action");
            mIntent.setPackage("com.lenovo.calendar");
            sendBroadcast(mIntent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound; it is used only through started intents.
        return null;
    }
}
