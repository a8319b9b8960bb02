package com.lenovo.calendar.residentnotification.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;

import com.lenovo.calendar.R;
import com.lenovo.calendar.provider.CalendarProviderContract;
import com.lenovo.calendar.residentnotification.model.Advertisement;
import com.lenovo.calendar.residentnotification.model.NotificationData;
import com.lenovo.calweather.data.AddedCity;
import com.lenovo.calweather.data.CurrentConditions;
import com.lenovo.calweather.db.WeatherDatabase;
import com.nlf.calendar.Lunar;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;

/**
 * The ongoing notification with today's date, the lunar date, the current city's weather and the
 * running ad of highest weight from the resident_notification_adv table. A tap opens the calendar.
 */
public class ResidentNotificationHelper {
    public static final int NOTIFICATION_ID = 1000;
    private static final String CHANNEL = "resident";

    public static NotificationData load(Context context) {
        NotificationData data = NotificationData.create();
        long now = System.currentTimeMillis();
        data.getCalendar().setDate(DateUtils.formatDateTime(context, now,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY));
        Lunar lunar = Lunar.fromDate(new Date(now));
        data.getCalendar().setFestival(lunar.getMonthInChinese() + "月" + lunar.getDayInChinese());
        AddedCity city = WeatherDatabase.getCurrentCity(context);
        if (city != null) {
            data.getCity().setLocation(city.getmCityName());
            CurrentConditions weather = WeatherDatabase.queryCurrentConditions(context, city.getmCityServerId());
            if (weather != null) {
                data.getWeather().setCurrentWeather(weather.getmWeatherName() + " " + weather.getmTemperature() + "°");
            }
        }
        Cursor c = context.getContentResolver().query(CalendarProviderContract.ResidentAdUris.CONTENT_URI,
                new String[]{"image_url", "weight", "slot"}, "start_time<=? AND end_time>=?",
                new String[]{String.valueOf(now), String.valueOf(now)}, "weight DESC");
        if (c != null) {
            if (c.moveToFirst()) {
                Advertisement advert = new Advertisement();
                advert.setImageUrl(c.getString(0));
                advert.setWeight(c.getInt(1));
                advert.setSlot(c.getInt(2));
                data.setAdvert(advert);
            }
            c.close();
        }
        return data;
    }

    /** Runs off the main thread: it may fetch the ad's image. */
    public static void show(Context context) {
        NotificationData data = load(context);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.resident_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.day_icon_event_dark)
                .setOngoing(true)
                .setContentTitle(data.getCalendar().getDate())
                .setContentText(data.getWeather().getCurrentWeather() == null ? data.getCalendar().getFestival()
                        : data.getCalendar().getFestival() + "  " + data.getCity().getLocation() + " "
                        + data.getWeather().getCurrentWeather());
        if (open != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE));
        }
        Advertisement advert = data.getAdvert();
        if (advert != null) {
            try {
                InputStream is = new URL(advert.getImageUrl()).openStream();
                advert.setImage(BitmapFactory.decodeStream(is));
                is.close();
                builder.setLargeIcon(advert.getImage());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Notification notification = builder.build();
        manager.notify(NOTIFICATION_ID, notification);
    }
}
