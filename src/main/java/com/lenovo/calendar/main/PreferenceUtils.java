package com.lenovo.calendar.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;

import com.lenovo.calendar.util.PrefUtils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The app's settings (PrefUtils' getters and setters, plus the display time zone, week start and
 * lunar switches) and the timers the screens refresh with.
 */
public class PreferenceUtils extends PrefUtils {

    /**
     * The time zone the calendar is shown in: the home time zone when the setting is on, else the
     * device's. The callback is kept for the callers that pass one; the value is read at once.
     */
    public static String getTimeZone(Context context, Runnable callback) {
        if (getBoolean(context, "preferences_home_tz_enabled", false)) {
            return getString(context, "preferences_home_tz", TimeZone.getDefault().getID());
        }
        return TimeZone.getDefault().getID();
    }

    /** First day of the week, 0 for Sunday. */
    public static int getWeekStart(Context context) {
        return CalendarPositionUtils.getFirstDayOfWeek(context,
                getString(context, "preferences_week_start_day", "-1"));
    }

    /** Whether the lunar calendar is shown beside the solar one. */
    public static boolean isUseAltCalendar(Context context) {
        return getBoolean(context, "preferences_show_lunar", true);
    }

    public static boolean isLunarFestivalShown(Context context) {
        return getBoolean(context, "preferences_show_lunar_festival", true);
    }

    public static String getRingtoneUri(Context context) {
        return getString(context, "preferences_alerts_ringtone",
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString());
    }

    public static boolean isKitKatOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** AlarmManager.setExact exists from KitKat on. */
    public static boolean isExactAlarmSupported() {
        return isKitKatOrHigher();
    }

    /** The "beginTime" extra, else the "time" extra, else now. */
    public static long timeFromIntentInMillis(Intent intent) {
        long millis = intent.getLongExtra("beginTime", -1);
        if (millis == -1) {
            millis = intent.getLongExtra("time", -1);
        }
        return millis == -1 ? System.currentTimeMillis() : millis;
    }

    /** Runs the refresh a second after the next midnight in the given time zone. */
    public static void setMidnightUpdater(Handler handler, Runnable refresh, String timeZone) {
        if (handler == null || refresh == null || timeZone == null) {
            return;
        }
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        Calendar midnight = (Calendar) now.clone();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 1);
        handler.removeCallbacks(refresh);
        handler.postDelayed(refresh, midnight.getTimeInMillis() - now.getTimeInMillis());
    }

    public static void resetMidnightUpdater(Handler handler, Runnable refresh) {
        if (handler != null && refresh != null) {
            handler.removeCallbacks(refresh);
        }
    }

    /** Runs the refresh when the date, time or time zone changes; returns the registered receiver. */
    public static BroadcastReceiver setTimeChangesReceiver(Context context, final Runnable refresh) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh.run();
            }
        };
        context.registerReceiver(receiver, filter);
        return receiver;
    }

    public static void clearTimeChangesReceiver(Context context, BroadcastReceiver receiver) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }
}
