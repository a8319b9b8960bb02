/*
 * Runs the next-alarm check on the service's worker thread for the check_next_alert action, and
 * logs and ignores any other action. It reads the removeAlarms extra, which defaults to false, and
 * passes it with the provider to the scheduler's checkNextAlarm. It then calls finishAlarmCheck to
 * close the check that the receiver opened with prepareAlarmCheck.
 */
package com.lenovo.calendar.provider;

import android.app.IntentService;
import android.content.Intent;

import com.lenovo.calendar.util.Logger;

public class LeCalendarProviderIntentService extends IntentService {
    public LeCalendarProviderIntentService() {
        super("LeCalendarProviderIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.info("LeCalendarProviderIntentService", "yykkmm Received Intent: " + intent);
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.lenovo.calendar.provider.intent.check_next_alert".equals(action)) {
                LeCalendarProvider p = LeCalendarProvider.getInstance();
                boolean removeAlarms = intent.getBooleanExtra("removeAlarms", false);
                p.getScheduler().checkNextAlarm(removeAlarms,p);
                // finishAlarmCheck follows checkNextAlarm so that the check the receiver prepared
                // is closed after the work is done.
                p.getScheduler().finishAlarmCheck();
            } else {
                Logger.info("LeCalendarProviderIntentService", "yykkmm Invalid Intent action: " + action);
            }
        }
    }
}
