package com.lenovo.calweather;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.lenovo.calweather.db.WeatherDatabase;
import com.lenovo.calweather.weathermanager.SyncDataFromNetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherSyncTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void runService(String action) throws InterruptedException {
        SyncDataFromNetService service = Robolectric.buildService(SyncDataFromNetService.class,
                new Intent(context, SyncDataFromNetService.class).setAction(action)).create().startCommand(0, 1).get();
        long deadline = System.currentTimeMillis() + 10000;
        while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void autoLocationWithoutAFixAddsNoCityAndHoldsBackgroundLocation() throws Exception {
        runService(SyncDataFromNetService.ACTION_AUTO_LOCATION);
        SharedPreferences pref = context.getSharedPreferences("share_pref_calweather", Context.MODE_PRIVATE);
        assertTrue(pref.getLong("location_fail_timestamp", 0) > System.currentTimeMillis());
        assertNull(WeatherDatabase.getCurrentCity(context));
    }
}
