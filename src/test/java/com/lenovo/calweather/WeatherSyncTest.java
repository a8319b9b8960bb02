package com.lenovo.calweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.example.server.CloudServer;
import com.lenovo.calendar.R;
import com.lenovo.calweather.activity.CityListActivity;
import com.lenovo.calweather.activity.MainActivity;
import com.lenovo.calweather.data.AddedCity;
import com.lenovo.calweather.data.CurrentConditions;

import com.lenovo.calweather.db.WeatherDatabase;
import com.lenovo.calweather.weathermanager.SyncDataFromNetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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

    /** Posts a report for 杭州 (101210101) to the weather stand-in, as a weather station would. */
    public static void report(String kind, String json) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("lcp.server")
                + "/weather/" + kind + "?cityid=101210101").openConnection();
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        out.write(json.getBytes("UTF-8"));
        out.close();
        assertEquals(200, conn.getResponseCode());
    }

    @Test
    public void syncStoresTheCitysWeatherAndTheWeatherScreenShowsIt() throws Exception {
        CloudServer.start();
        long now = System.currentTimeMillis() / 1000;
        report("current", "{\"epochDate\":" + now + ",\"Temperature\":25,\"weatherId\":1,\"weatherName\":\"多云\","
                + "\"airInfo\":{\"p\":{\"p1\":30,\"p2\":160,\"p9\":\"202612151200\"}}}");
        report("forecast", "[{\"epochDate\":" + now + ",\"maxTemperature\":27,\"minTemperature\":18,\"weatherDay\":\"多云\",\"weatherNight\":\"多云\"},"
                + "{\"epochDate\":" + (now + 86400) + ",\"maxTemperature\":22,\"minTemperature\":15,\"weatherDay\":\"小雨\",\"weatherNight\":\"小雨\"}]");
        AddedCity city = new AddedCity();
        city.setmCityServerId("101210101");
        city.setmCityName("杭州");
        city.setmTimeZone(8);
        city.setmType(AddedCity.TYPE_DEFAULT_CITY);
        WeatherDatabase.addCity(context, city);

        runService(null);

        CurrentConditions stored = WeatherDatabase.queryCurrentConditions(context, "101210101");
        assertEquals(25, stored.getmTemperature());
        assertEquals(2, WeatherDatabase.queryForecasts(context, "101210101").size());
        SharedPreferences pref = context.getSharedPreferences("share_pref_calweather", Context.MODE_PRIVATE);
        assertTrue(pref.getLong("update_hourly_forcast", 0) > 0);
        assertTrue(pref.getLong("update_normal_forcast", 0) > 0);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.lenovo.weather.action.CURRENT_CONDITIONS_UPDATE".equals(i.getAction())));

        MainActivity screen = Robolectric.setupActivity(MainActivity.class);
        assertEquals("杭州", ((TextView) screen.findViewById(R.id.weather_city)).getText().toString());
        String current = ((TextView) screen.findViewById(R.id.weather_current)).getText().toString();
        assertTrue(current, current.startsWith("25°C  多云\nPM2.5 30 / Moderately polluted"));
        ListView days = screen.findViewById(R.id.weather_forecast);
        assertEquals("Today  多云  18°/27°C", days.getAdapter().getItem(0));

        // The city list opens while there is room for a city, and not past the limit.
        screen.findViewById(R.id.weather_cities).performClick();
        assertEquals(CityListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        for (int i = 1; i <= 8; i++) {
            city.setmCityServerId("10101010" + i);
            WeatherDatabase.addCity(context, city);
        }
        screen.findViewById(R.id.weather_cities).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(context.getString(R.string.city_num_full), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoLocationWithoutAFixHoldsBackgroundLocationAndStillUpdatesTheChosenCity() throws Exception {
        CloudServer.start();
        report("current", "{\"epochDate\":" + System.currentTimeMillis() / 1000 + ",\"Temperature\":12}");
        AddedCity city = new AddedCity();
        city.setmCityServerId("101210101");
        city.setmCityName("杭州");
        WeatherDatabase.addCity(context, city);

        runService(SyncDataFromNetService.ACTION_AUTO_LOCATION);
        SharedPreferences pref = context.getSharedPreferences("share_pref_calweather", Context.MODE_PRIVATE);
        assertTrue(pref.getLong("location_fail_timestamp", 0) > System.currentTimeMillis());
        assertEquals(1, WeatherDatabase.queryAddedCities(context).size());
        assertEquals(12, WeatherDatabase.queryCurrentConditions(context, "101210101").getmTemperature());
    }
}
