package com.lenovo.calendar.residentnotification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.text.format.DateUtils;

import com.lenovo.calendar.residentnotification.util.ResidentNotificationHelper;
import com.lenovo.calweather.data.AddedCity;
import com.lenovo.calweather.data.CurrentConditions;
import com.lenovo.calweather.db.WeatherDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResidentNotificationTest {

    @Test
    public void postsAnOngoingNotificationWithTodaysDateAndWeather() {
        Application app = RuntimeEnvironment.getApplication();
        AddedCity city = new AddedCity();
        city.setmCityServerId("101010100");
        city.setmCityName("Beijing");
        WeatherDatabase.addCity(app, city);
        CurrentConditions weather = new CurrentConditions();
        weather.setmCityServerId("101010100");
        weather.setmWeatherName("Sunny");
        weather.setmTemperature(21);
        WeatherDatabase.saveCurrentConditions(app, weather);
        ResidentNotificationHelper.show(app);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(manager).getNotification(ResidentNotificationHelper.NOTIFICATION_ID);
        assertNotNull(n);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        String today = DateUtils.formatDateTime(app, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY);
        assertEquals(today, n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("Beijing Sunny 21°"));
    }
}
