package com.lenovo.calendar.residentnotification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.text.format.DateUtils;

import com.lenovo.calendar.R;
import com.lenovo.calendar.provider.CalendarProviderContract;
import com.lenovo.calendar.residentnotification.util.ResidentNotificationHelper;
import com.lenovo.calweather.data.AddedCity;
import com.lenovo.calweather.data.CurrentConditions;
import com.lenovo.calweather.data.Forcast;
import com.lenovo.calweather.db.WeatherDatabase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ResidentNotificationTest {

    private static Notification shown(Application app) {
        ResidentNotificationHelper.show(app);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(ResidentNotificationHelper.NOTIFICATION_ID);
    }

    /** A city's current weather and its forecast for today. */
    private static void weather(Application app, String serverId, String weather, int temperature, int min, int max) {
        CurrentConditions now = new CurrentConditions();
        now.setmCityServerId(serverId);
        now.setmWeatherName(weather);
        now.setmTemperature(temperature);
        WeatherDatabase.saveCurrentConditions(app, now);
        Forcast day = new Forcast();
        day.setmCityServerId(serverId);
        day.setmEpochDate(System.currentTimeMillis() / 1000);
        day.setmWeatherDay(weather);
        day.setmWeatherNight(weather);
        day.setmMinTemperature(min);
        day.setmMaxTemperature(max);
        WeatherDatabase.saveForecasts(app, serverId, Collections.singletonList(day));
    }

    @Test
    public void postsAnOngoingNotificationWithTodaysDateAndWeather() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No city yet: the notification asks for one.
        assertTrue(shown(app).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString()
                .contains(app.getString(R.string.city_set)));

        AddedCity city = new AddedCity();
        city.setmCityServerId("101010100");
        city.setmCityName("Beijing");
        WeatherDatabase.addCity(app, city);
        weather(app, "101010100", "Sunny", 21, 15, 25);
        // Tomorrow's flight to Shanghai (a preset city, 101020100), read from an SMS, and the weather there.
        Calendar departure = Calendar.getInstance();
        departure.add(Calendar.DAY_OF_MONTH, 1);
        departure.set(Calendar.HOUR_OF_DAY, 9);
        JSONObject flight = new JSONObject().put("flight_number", "CA1234").put("departure_place", "北京")
                .put("arrival_place", "上海")
                .put("departure_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(departure.getTime()));
        ContentValues card = new ContentValues();
        card.put("data2", new JSONObject().put("data", flight.toString()).toString());
        card.put("sms_id", 1);
        app.getContentResolver().insert(CalendarProviderContract.CalendarUris.PLANE_TICKET_REMINDER_URI, card);
        weather(app, "101020100", "Rain", 18, 16, 20);

        Notification n = shown(app);
        assertNotNull(n);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        String today = DateUtils.formatDateTime(app, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY);
        assertEquals(today, n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("Beijing Sunny 21°"));
        String parts = n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
        assertFalse(parts.contains(app.getString(R.string.city_set)));
        assertTrue(parts, parts.contains("Beijing Sunny 21°\n" + app.getString(R.string.today) + " Sunny 15°/25°C\n"
                + app.getString(R.string.relative_tomorrow) + "  CA1234 北京" + app.getString(R.string.city_disc_to) + "上海\n"
                + "上海 Rain 18°  " + app.getString(R.string.today) + " Rain 16°/20°C"));
    }
}
