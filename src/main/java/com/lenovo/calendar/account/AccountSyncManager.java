/*
 * A static facade over LsfWrapper, SyncPreferences, CalendarAutoSyncController and PrefUtils. The
 * account screens call it for login state, user name, session token, the auto-sync setting, and
 * starting a sync. The account page and the session token are requested for the host held in
 * cloudHost.
 */
package com.lenovo.calendar.account;

import android.app.Activity;
import android.content.Context;

import com.lenovo.calendar.util.PrefUtils;
import com.lenovo.leos.cloud.lcp.common.ProgressListener;
import com.lenovo.leos.cloud.lcp.common.util.lsf.LenovoPsService;
import com.lenovo.leos.cloud.lcp.sync.modules.common.auto.CalendarAutoSyncController;
import com.lenovo.leos.cloud.lcp.wrap.LsfWrapper;

public class AccountSyncManager {
    public static String TAG = "AccountAndSyncManager";
    public static String cloudHost = "service.example";

    public static void showAccountPage(Activity context) {
        LsfWrapper.showAccountPage(context, cloudHost);
    }

    public static boolean isUserLogin(Context context) {
        return LsfWrapper.isUserLogin(context);
    }

    public static String getUserName(Context context) {
        return LsfWrapper.getUserName(context);
    }

    public static void getUkiInfo(Activity activity, LenovoPsService.Callback listener) {
        LsfWrapper.getUkiInfo(activity, listener);
    }

    public static boolean isAutoSyncEnabled(Context context) {
        return SyncPreferences.isAutoSyncOn(context);
    }

    public static boolean setAutoSyncEnabled(Context context, boolean isAutoSync) {
        return SyncPreferences.saveAutoSync(context, isAutoSync);
    }

    /**
     * Returns the code from SyncPreferences.runSync: 0 when the controller's doSync returned
     * without an exception, 1 for an unsupported task type, 2 for a duplicate task, and 3 for any
     * other exception.
     */
    protected static int doSync(ProgressListener syncListener) {
        return SyncPreferences.runSync(syncListener);
    }

    /**
     * 获取上一次手动、自动同步的时间
     */
    public static long getLastSyncTime() {
        return CalendarAutoSyncController.getLastSyncTime();
    }

    /**
     * Preloading is needed only while the "preferences_need_preload" flag, which defaults to true,
     * is set and a user is logged in. The flag is checked first, so login is not queried once the
     * flag is false.
     */
    public static boolean needPreload(Context context) {
        return PrefUtils.getBoolean(context,
                "preferences_need_preload", true)
                && isUserLogin(context);
    }

    public static String getSessionToken(Context mContext) {
        return LsfWrapper.getST(mContext, cloudHost, true);
    }

}
