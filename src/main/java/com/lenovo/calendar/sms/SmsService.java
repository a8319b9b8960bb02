package com.lenovo.calendar.sms;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.lenovo.calendar.birthday.BirthdayNotifier;
import com.lenovo.calendar.birthday.BirthdayRecord;
import com.lenovo.calendar.birthday.BirthdayUtils;
import com.lenovo.calendar.birthday.ImportFromContactActivity;
import com.lenovo.calendar.common.backup.BackupHelper;
import com.lenovo.calendar.extentions.SplashSyncTask;
import com.lenovo.calendar.main.PreferenceUtils;
import com.lenovo.calendar.util.NetworkChecker;
import com.lenovo.calendar.util.PrefUtils;

/**
 * The alarm-mode twin of RegularSmsJobService, started by SmsReceiver with "extra_action":
 * 0 the SMS permission was just granted: parse the whole inbox; 3 the contacts permission was just
 * granted: import the contacts' birthdays while their auto sync is on; 4 started by the app and 9
 * the regular run: birthday notices and the new messages (4 also syncs from the net); 7 sync the
 * splash pictures; 8 recompute the next alarm of the contacts' birthdays; 10 back the events up
 * once. 11 (update the holiday data) is left: nothing in the app fetches holiday data.
 */
public class SmsService extends IntentService {
    private static final String TAG = "SmsService";

    public SmsService() {
        super("SmsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int action = intent == null ? -1 : intent.getIntExtra("extra_action", -1);
        Log.d(TAG, "extra_action " + action);
        switch (action) {
            case 0:
                PrefUtils.putLong(this, SmsParser.PREF_LAST_SMS_ID, 0);
                new SmsParser().parse(this);
                break;
            case 3:
                if (PreferenceUtils.getBoolean(this, "preferences_auto_sync_birthday", true)) {
                    ImportFromContactActivity.importBirthdays(this, true);
                }
                break;
            case 4:
            case 9:
                BirthdayNotifier.notifyBirthdays(this);
                new SmsParser().parse(this);
                if (action == 4 && NetworkChecker.isNetworkAvailable(this)) {
                    new SplashSyncTask(getApplicationContext()).sync();
                }
                break;
            case 7:
                new SplashSyncTask(getApplicationContext()).sync();
                break;
            case 8:
                for (BirthdayRecord birthday : BirthdayUtils.getCalendarBirthdays(this)) {
                    BirthdayUtils.updateBirthdayAlarmById(this, birthday.getBirthdayId());
                }
                break;
            case 10:
                if (!BackupHelper.isBackedUp(getApplicationContext())) {
                    new BackupHelper().backup(getApplicationContext(), false);
                }
                break;
            default:
                Log.w(TAG, "not supported action " + action);
                break;
        }
    }
}
