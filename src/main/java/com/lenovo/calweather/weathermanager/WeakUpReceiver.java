/*
 * Decides on each broadcast whether stored weather forecasts are stale and, if so, schedules
 * update jobs through NetworkChangeJobService. onReceive first applies the job-scheduler and user
 * preference gates and requires a network. It then reads the last hourly and normal update
 * timestamps from the "share_pref_calweather" preferences. needHourlyUpdate and needNormalUpdate
 * each decide independently, so one, both or neither job is scheduled. This class only reads those
 * timestamps.
 */
package com.lenovo.calweather.weathermanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;

import com.lenovo.calendar.util.DialogHelper;
import com.lenovo.calendar.util.PrefUtils;
import com.lenovo.calendar.util.NetworkChecker;

import java.util.Calendar;

public class WeakUpReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    // Does nothing for a null intent or while DialogHelper.isJobSchedulerAvailable() is false. The action itself
    // is never checked.
    if (intent == null || !DialogHelper.isJobSchedulerAvailable()) {
            return;
        }
        // The action is only logged; every broadcast that passes the checks is handled the same
        // way.
        String action = intent.getAction();
        Log.d("WeakUpReceiver", "jdoe getAction:"+ action);
        // "2": auto, "0": wifi only, "1": closed
        String weatherListpref = PrefUtils.getString(context,
                "preferences_weather_listpref",
                "2");
        Log.i("CalendarWeather","user set weatherListpref = "+weatherListpref);
        // "0" stops here when Wi-Fi is down and "1" always stops. The default "2" and any other
        // value go on to the network check.
        if (TextUtils.equals(weatherListpref, "0")) {
            if(!NetworkChecker.isWifiConnected(context)){
                Log.i("CalendarWeather","wifi not connected, return!");
                return;
            }
        } else if (TextUtils.equals(weatherListpref,
                "1")) {
            Log.i("CalendarWeather","just return!");
            return;
        }
        // Uses the same preference file and keys as WeatherManagerReceiver, so both receivers
        // judge staleness from the same timestamps.
        SharedPreferences pref = context.getSharedPreferences("share_pref_calweather", Context.MODE_PRIVATE);
        // Without a network nothing is scheduled, and the stored timestamps are left as they are.
        if (NetworkChecker.isNetworkAvailable(context)) {
            // The default 0 means no update has been recorded, and both checks treat 0 as due.
            long lastUpdateHourlyForcast = pref.getLong(
                    "update_hourly_forcast", 0);
            long lastUpdateNormalForcast = pref.getLong(
                    "update_normal_forcast", 0);
            Log.i("CalendarWeather",
                    "auto lastUpdateHourlyForcast at :"
                            + android.text.format.DateFormat.format(
                                    "yyyy-MM-dd HH:mm:ss",
                                    lastUpdateHourlyForcast));
            Log.i("CalendarWeather",
                    "auto lastUpdateNormalForcast at :"
                            + android.text.format.DateFormat.format(
                                    "yyyy-MM-dd HH:mm:ss",
                                    lastUpdateNormalForcast));
            // Both decisions are made before anything is scheduled, so scheduling one does not
            // affect the other.
            boolean ifNeedUpdateHourly = needHourlyUpdate(lastUpdateHourlyForcast);
            boolean ifNeedUpdateNormal = needNormalUpdate(lastUpdateNormalForcast);
            if (ifNeedUpdateHourly) {
                // This only schedules a job; the update itself runs later in
                // NetworkChangeJobService.
                NetworkChangeJobService.scheduleHourlyUpdate(context);
                Log.i("WeakUpReceiver",
                        "need auto update hourly, at :"+android.text.format.DateFormat.format("yyyy-MM-dd HH:mm:ss",System.currentTimeMillis()));
            }
            if (ifNeedUpdateNormal) {
                 NetworkChangeJobService.scheduleNormalUpdate(context);
                Log.i("CalendarWeather",
                        "need auto update nomal focast, at :"+android.text.format.DateFormat.format("yyyy-MM-dd HH:mm:ss",System.currentTimeMillis()));
            }
        }
    }
    
    /**
     * Returns true when no update is recorded (0) or when the stored time is at least an hour away
     * from now in either direction. For example, last update at 09:10 and now 10:05 gives 55
     * minutes, so false; at 10:10 it returns true.
     */
    private boolean needHourlyUpdate(long lastUpdateHourlyForcast) {
        if (lastUpdateHourlyForcast != 0) {
            long currentTime = System.currentTimeMillis();
            long updateDiff = Math.abs(currentTime - lastUpdateHourlyForcast);
            if (updateDiff < DateUtils.HOUR_IN_MILLIS) {
                return false;
            }
        }
        return true;
    }

    private boolean needNormalUpdate(long lastUpdateNormalForcast) {
        if (lastUpdateNormalForcast == 0) {
            return true;
        }
        // 14 hours
        if (System.currentTimeMillis() - lastUpdateNormalForcast >= 50400000L) {
            return true;
        }
        Calendar currentCalendar = Calendar.getInstance();
        int currentDays = currentCalendar.get(Calendar.YEAR) * 1000
                + currentCalendar.get(Calendar.DAY_OF_YEAR);
        // Hours map to regions: 1 before 08:00, 2 from 08:00 to 10:59, 3 from 11:00 to 17:59, and
        // 4 from 18:00.
        int currentTimeRegion = 0;
        if (currentCalendar.get(Calendar.HOUR_OF_DAY) < 8) {
            currentTimeRegion = 1;
        } else if (currentCalendar.get(Calendar.HOUR_OF_DAY) < 11) {
            currentTimeRegion = 2;
        } else if (currentCalendar.get(Calendar.HOUR_OF_DAY) < 18) {
            currentTimeRegion = 3;
        } else {
            currentTimeRegion = 4;
        }
        // The same Calendar is reused, so currentDays and currentTimeRegion must be taken before
        // this call overwrites its time.
        currentCalendar.setTimeInMillis(lastUpdateNormalForcast);
        int lastTimeRegion = 0;
        if (currentCalendar.get(Calendar.HOUR_OF_DAY) < 8) {
            lastTimeRegion = 1;
        } else if (currentCalendar.get(Calendar.HOUR_OF_DAY) < 11) {
            lastTimeRegion = 2;
        } else if (currentCalendar.get(Calendar.HOUR_OF_DAY) < 18) {
            lastTimeRegion = 3;
        } else {
            lastTimeRegion = 4;
        }
        // Year and day of year are compared, so a change of month or year counts as a later day.
        int lastDays = currentCalendar.get(Calendar.YEAR) * 1000
                + currentCalendar.get(Calendar.DAY_OF_YEAR);
        // On a later day, an update is due once now is past region 1. For example, with the last
        // update at 20:00 the day before: at 07:30 it is 11.5 hours later and in region 1, so
        // false; at 09:00 it is 13 hours later and in region 2, so true.
        if (lastDays < currentDays) {
            if (currentTimeRegion != 1) {
                return true;
            }
        } else {
            if (lastDays == currentDays) {
                // On the same day, moving into a later region is enough. For example, an update at
                // 10:30 (region 2) is due again at 11:15 (region 3), only 45 minutes later.
                if (lastTimeRegion < currentTimeRegion) {
                    return true;
                }
            }
        }
        // Also reached when the stored day is after today, so a future timestamp under 14 hours
        // never triggers an update.
        return false;
    }
}
