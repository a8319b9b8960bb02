/*
 * Reacts to connectivity-change and user-present broadcasts by starting SyncDataFromNetService
 * with a specific action. The same preference gate as WeakUpReceiver runs first, then the
 * timestamps in "share_pref_calweather" are read. On a connectivity change with a network, it
 * starts auto location unless a stored block time lies in the future or the last location is under
 * two hours old. On user present with a network, it starts the hourly and/or normal forecast
 * update by the same staleness rules WeakUpReceiver uses. This class reads those timestamps but
 * never writes them.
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

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lenovo.calendar.util.PrefUtils;
import com.lenovo.calendar.util.NetworkChecker;

import java.util.Calendar;

public class WeatherManagerReceiver extends BroadcastReceiver {
    

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intent and action are used without a null check; the action.equals calls below require a
        // non-null action.
        String action = intent.getAction();
        Log.i("CalendarWeather",
                "WeatherManagerReceiver receive:" + action);

        // "2": auto, "0": wifi only, "1": closed
        String weatherListpref = PrefUtils.getString(context,
                "preferences_weather_listpref",
                "2");
        Log.i("CalendarWeather",
                "user set weatherListpref = " + weatherListpref);
        // "0" needs Wi-Fi, "1" always stops, and the default "2" or any other value continues.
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
        // Same preference file and keys as WeakUpReceiver.
        SharedPreferences pref = context.getSharedPreferences(
                "share_pref_calweather", Context.MODE_PRIVATE);
        // Broadcasts with any other action pass the preference gate and then do nothing.
        if (action.equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (NetworkChecker.isNetworkAvailable(context)) {
                long failTimeStamp = pref.getLong(
                        "location_fail_timestamp", 0);
                // A nonzero value acts as a block-until time: while the current time is before it,
                // background location is skipped. The default 0 means no block.
                if (failTimeStamp != 0
                        && System.currentTimeMillis() < failTimeStamp) {
                    Log.i("CalendarWeather",
                            "failTimeStamp :"
                                    + android.text.format.DateFormat.format(
                                            "yyyy-MM-dd HH:mm:ss",
                                            failTimeStamp)
                                    + "not allow background location, just return");
                    return;
                }
                // 0 means no location is recorded, which needAutoLocation treats as due.
                long lastAutoLocationTime = pref.getLong(
                        "auto_location_time", 0);
                Log.i("CalendarWeather",
                        "auto location at :"
                                + android.text.format.DateFormat.format(
                                        "yyyy-MM-dd HH:mm:ss",
                                        lastAutoLocationTime));
                if (needAutoLocation(lastAutoLocationTime)) {
                    // startService throws IllegalStateException when the platform refuses to start
                    // a service, for example from the background. The exception is printed and the
                    // receiver carries on.
                    try {
                        Intent intentLocation = new Intent(context,
                                SyncDataFromNetService.class);
                        intentLocation.setAction(SyncDataFromNetService.ACTION_AUTO_LOCATION);
                        context.startService(intentLocation);
                    } catch (IllegalStateException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    // The log line runs even when the start above failed.
                    Log.i("CalendarWeather",
                            "need auto location, at :"
                                    + android.text.format.DateFormat.format(
                                            "yyyy-MM-dd HH:mm:ss",
                                            System.currentTimeMillis()));
                }
            }
        } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
            // Same network requirement as the location branch. The hourly and normal checks are
            // independent and both see the timestamps read here.
            if (NetworkChecker.isNetworkAvailable(context)) {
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
                boolean ifNeedUpdateHourly = needHourlyUpdate(lastUpdateHourlyForcast);
                boolean ifNeedUpdateNormal = needNormalUpdate(lastUpdateNormalForcast);
                if (ifNeedUpdateHourly) {
                    // Each update type gets its own intent and action, and each start has its own
                    // try, so a failure to start one does not prevent the other.
                    Intent intentHourly = new Intent(context,
                            SyncDataFromNetService.class);
                    intentHourly.setAction(SyncDataFromNetService.ACTION_UPDATE_HOURLY);
                    try {
                        context.startService(intentHourly);
                    } catch (IllegalStateException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    Log.i("CalendarWeather",
                            "need auto update hourly, at :"
                                    + android.text.format.DateFormat.format(
                                            "yyyy-MM-dd HH:mm:ss",
                                            System.currentTimeMillis()));
                }
                if (ifNeedUpdateNormal) {
                    Intent intentNormal = new Intent(context,
                            SyncDataFromNetService.class);
                    // The normal update uses ACTION_UPDATE_NORMAL, so the service can tell it
                    // apart from the hourly request started above.
                    intentNormal.setAction(SyncDataFromNetService.ACTION_UPDATE_NORMAL);
                    try {
                        context.startService(intentNormal);
                    } catch (IllegalStateException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    Log.i("CalendarWeather",
                            "need auto update nomal focast, at :"
                                    + android.text.format.DateFormat.format(
                                            "yyyy-MM-dd HH:mm:ss",
                                            System.currentTimeMillis()));
                }
            }
        }
    }

    /**
     * Returns true when no location is recorded or when the stored time is at least two hours from
     * now in either direction. For example, last at 12:00 and now 13:30 gives 5400000 ms, so
     * false; at exactly 14:00 the difference equals 7200000, so true.
     */
    private boolean needAutoLocation(long lastAutoLocationTime) {
        if (lastAutoLocationTime == 0) {
            // this is first time location , need auto location!
            return true;
        }
        long currentTime = System.currentTimeMillis();
        long updateDiff = Math.abs(currentTime - lastAutoLocationTime);
        // two hours
        if (updateDiff < 7200000L) {
            return false;
        }
        return true;
    }

    /**
     * Due when nothing is recorded or the difference from now is at least one hour; a stored time
     * more than an hour in the future also counts as due.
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

    /**
     * Due on no record, on 14 or more elapsed hours, on a later day once now is past 08:00, or on
     * the same day in a later region.
     */
    private boolean needNormalUpdate(long lastUpdateNormalForcast) {
        if (lastUpdateNormalForcast == 0) {
            return true;
        }
//      it's already more than 14 hours!
        if (System.currentTimeMillis() - lastUpdateNormalForcast >= 50400000L) {
            return true;
        }
        Calendar currentCalendar = Calendar.getInstance();
        int currentDays = currentCalendar.get(Calendar.YEAR) * 1000
                + currentCalendar.get(Calendar.DAY_OF_YEAR);
        // Regions: 1 is before 08:00, 2 is 08:00–10:59, 3 is 11:00–17:59, and 4 is from 18:00.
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
        // This must come after the current day and region are taken, because it moves the shared
        // Calendar to the stored time.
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
        // Example: last update at 19:00 the day before; at 06:00 it is region 1 and 11 hours
        // later, so false; at 08:30 it is region 2 and 13.5 hours later, so true.
        if (lastDays < currentDays) {
            if (currentTimeRegion != 1) {
                return true;
            }
        } else {
            if (lastDays == currentDays) {
                // Example: last update at 07:50 (region 1) and now 08:05 (region 2) gives true
                // after only 15 minutes.
                if (lastTimeRegion < currentTimeRegion) {
                    return true;
                }
            }
        }
        // Reached for the same region on the same day, for region 1 on a later day within 14
        // hours, and when the stored day is after today.
        return false;
    }

}
