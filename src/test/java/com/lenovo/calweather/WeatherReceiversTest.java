package com.lenovo.calweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.format.DateUtils;

import com.lenovo.calendar.util.PrefUtils;
import com.lenovo.calweather.weathermanager.SyncDataFromNetService;
import com.lenovo.calweather.weathermanager.WeakUpReceiver;
import com.lenovo.calweather.weathermanager.WeatherManagerReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeatherReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private List<JobInfo> pendingJobs() {
        List<JobInfo> jobs = new java.util.ArrayList<>(
                ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs());
        // The application's own start-up job is not a weather update.
        jobs.removeIf(job -> job.getId() == com.lenovo.common.JobIds.APPLICATION_INITIAL_JOB_ID);
        return jobs;
    }

    @Test
    public void wakeUpSchedulesBothUpdatesUnlessWeatherIsSwitchedOff() {
        PrefUtils.getPreferences(app).edit().putString("preferences_weather_listpref", "1").commit();
        new WeakUpReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals(0, pendingJobs().size());

        PrefUtils.getPreferences(app).edit().putString("preferences_weather_listpref", "2").commit();
        // The last forecast update is recent; only the never-run hourly update is due.
        app.getSharedPreferences("share_pref_calweather", Context.MODE_PRIVATE).edit()
                .putLong("update_normal_forcast", System.currentTimeMillis()).commit();
        new WeakUpReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals(1, pendingJobs().size());
        assertEquals(SyncDataFromNetService.ACTION_UPDATE_HOURLY, pendingJobs().get(0).getExtras().getString("key"));
    }

    @Test
    public void connectivityStartsAutoLocationOnlyOutsideTheFailureHold() {
        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        app.getSharedPreferences("share_pref_calweather", Context.MODE_PRIVATE).edit()
                .putLong("location_fail_timestamp", System.currentTimeMillis() + DateUtils.MINUTE_IN_MILLIS).commit();
        new WeatherManagerReceiver().onReceive(app, connectivity);
        assertNull(shadowOf(app).getNextStartedService());

        app.getSharedPreferences("share_pref_calweather", Context.MODE_PRIVATE).edit()
                .putLong("location_fail_timestamp", System.currentTimeMillis() - 1).commit();
        new WeatherManagerReceiver().onReceive(app, connectivity);
        assertEquals(SyncDataFromNetService.ACTION_AUTO_LOCATION, shadowOf(app).getNextStartedService().getAction());
    }
}
