package com.lenovo.calendar.alerts;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.text.format.DateUtils;

/**
 * Alert screens: the device is kept awake from the moment an alarm's alert is sent until its
 * screen is resumed, and the screen shows over the lock screen and turns the display on (the
 * window flags for that stop working from Android 8.1 on).
 */
public class AlertUtils {
    private static PowerManager.WakeLock sWakeLock;

    /** Called as an alert is sent, before its screen can come up. */
    static synchronized void holdWakeLock(Context context) {
        if (sWakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AlertUtils");
            sWakeLock.acquire(DateUtils.MINUTE_IN_MILLIS);
        }
    }

    public static void onAlertShown(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setShowWhenLocked(true);
            activity.setTurnScreenOn(true);
        }
    }

    public static synchronized void onAlertResumed() {
        if (sWakeLock != null) {
            if (sWakeLock.isHeld()) {
                sWakeLock.release();
            }
            sWakeLock = null;
        }
    }
}
