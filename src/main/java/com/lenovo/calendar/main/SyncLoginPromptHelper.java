/*
 * Decides whether to start SyncReminderActivity in login mode (0) or sync mode (1), with one
 * per-day suppression and two persistent per-mode switches kept in preferences. checkAndPrompt
 * returns at once if rejectToday stored today's day number. Otherwise it registers the
 * LcpConfigHub services, asks AccountSyncManager about login state and starts the activity only if
 * that mode's flag, which defaults to true, is set. rejectToday, setSyncAlertPrompt and
 * setLoginAlertPrompt write the preferences read here.
 */
package com.lenovo.calendar.main;

import android.content.Context;
import android.content.Intent;

import com.lenovo.calendar.account.AccountSyncManager;
import com.lenovo.leos.cloud.lcp.LcpConfigHub;
import com.lenovo.leos.cloud.lcp.common.track.TrackServiceImpl;
import com.lenovo.leos.cloud.lcp.common.util.lsf.LsfService4_5_0;
import com.lenovo.calendar.util.JulianCalendar;
import com.lenovo.calendar.util.Logger;
import com.lenovo.calendar.util.PrefUtils;

import java.util.Calendar;

public class SyncLoginPromptHelper {
    
    public static void checkAndPrompt(Context context) {
        if (isRejectedToday(context)) {
            Logger.debug("yykkmm already rejected today, no need to show alert");
            return;
        }

        // Both services are registered on every call that is not suppressed, before the login
        // state is queried.
        LcpConfigHub.init().setLenovoPsService(new LsfService4_5_0());
        LcpConfigHub.init().setTrackService(TrackServiceImpl.getInstance());
        if (AccountSyncManager.isUserLogin(context)) {
            promptSync(context);
        } else {
            promptLogin(context);
        }
    }
    
    private static void promptSync(Context context) {
        // The flag stays true until setSyncAlertPrompt stores false; rejecting for one day does
        // not change it.
        boolean flag = PrefUtils.getBoolean(context, "show_sync_alert_prompt", true);
        if (flag) {
            Intent intent = new Intent();
            intent.putExtra("extra_key_mode", 1);
            intent.setClass(context, SyncReminderActivity.class);
            // NEW_TASK is needed because the context may be an application context, from which
            // Android refuses to start an activity without this flag.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
    
    private static void promptLogin(Context context) {
        boolean flag = PrefUtils.getBoolean(context, "show_login_alert_prompt", true);
        if (flag) {
            Intent intent = new Intent();
            intent.putExtra("extra_key_mode", 0);
            intent.setClass(context, SyncReminderActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
    
    /**
     * Only a day number is stored, so suppression ends when the local date changes: rejecting at
     * 23:50 still allows a prompt at 00:05 the next day.
     */
    private static boolean isRejectedToday(Context context) {
        Calendar calendar = Calendar.getInstance();
        int today = JulianCalendar.toJulianDay(calendar);
        int rejected = PrefUtils.getInt(context, "rejected_day", 0);
        return rejected == today;
    }
    
    public static void rejectToday(Context context) {
        Calendar cal = Calendar.getInstance();
        int julianDay = JulianCalendar.toJulianDay(cal);
        PrefUtils.putInt(context, "rejected_day", julianDay);
    }
    
    public static void setSyncAlertPrompt(Context context, Boolean value) {
        PrefUtils.putBoolean(context, "show_sync_alert_prompt", value);
    }
    
    public static void setLoginAlertPrompt(Context context, Boolean value) {
        PrefUtils.putBoolean(context, "show_login_alert_prompt", value);
    }

}
