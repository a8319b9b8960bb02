package com.lenovo.calendar.residentnotification.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.lenovo.calendar.R;
import com.lenovo.calendar.analytical.events.AnalyticalEvent;
import com.lenovo.calendar.analytical.events.FlightEvent;
import com.lenovo.calendar.analytical.events.TrainEvent;
import com.lenovo.calendar.provider.CalendarProviderContract;
import com.lenovo.calendar.residentnotification.model.Advertisement;
import com.lenovo.calendar.residentnotification.model.DayInfo;
import com.lenovo.calendar.residentnotification.model.NotificationData;
import com.lenovo.calendar.util.JulianCalendar;
import com.lenovo.calendar.util.LunarCalendarUtil;
import com.lenovo.calweather.data.AddedCity;
import com.lenovo.calweather.data.CurrentConditions;
import com.lenovo.calweather.data.Forcast;
import com.lenovo.calweather.data.PresetCityWithCityCode;
import com.lenovo.calweather.db.WeatherDatabase;
import com.lenovo.calweather.util.WeatherUtils;
import com.lenovo.util.DateLabelUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The ongoing notification with today's date, the lunar date and festival, the current city's weather and forecast
 * (or the set-city prompt when no city is added), the next flight or train read from SMS with its destination's
 * weather, and the running ad of highest weight from the resident_notification_adv table. A tap opens the calendar.
 */
public class ResidentNotificationHelper {
    public static final int NOTIFICATION_ID = 1000;
    private static final String CHANNEL = "resident";

    public static NotificationData load(Context context) {
        NotificationData data = NotificationData.create();
        long now = System.currentTimeMillis();
        data.getCalendar().setDate(DateUtils.formatDateTime(context, now,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY));
        Calendar today = Calendar.getInstance();
        LunarCalendarUtil lunar = LunarCalendarUtil.getInstance(context);
        String festival = lunar.getFestival(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH));
        String lunarDate = lunar.formatLunarDate(lunar.solarToLunar(today));
        data.getCalendar().setFestival(festival == null ? lunarDate : lunarDate + " " + festival);
        AddedCity city = WeatherDatabase.getCurrentCity(context);
        data.setShowSetCity(city == null);
        if (city != null) {
            data.getCity().setLocation(city.getmCityName());
            data.getWeather().setCityServerId(city.getmCityServerId());
            CurrentConditions weather = WeatherDatabase.queryCurrentConditions(context, city.getmCityServerId());
            if (weather != null) {
                data.getWeather().setCurrentWeather(weather.getmWeatherName() + " " + weather.getmTemperature() + "°");
            }
            data.getWeather().setForecast(forecast(context, city.getmCityServerId()));
            data.getWeather().setShowForecast(!data.getWeather().getForecast().isEmpty());
        }
        loadTrip(context, data.getTrip(), now);
        data.setShowTrip(data.getTrip().getTripId() > 0);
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

    /**
     * The next flight or train (reminder types 7 and 9, read from SMS) and the weather at its destination, which
     * the trip's info screen may also set.
     */
    private static void loadTrip(Context context, NotificationData.TripInfo trip, long now) {
        Cursor c = context.getContentResolver().query(CalendarProviderContract.CalendarUris.CONTENT_URI, null,
                "(type=? OR type=?) AND StartDate>=?", new String[]{"7", "9", String.valueOf(now)}, "StartDate ASC");
        if (c == null) {
            return;
        }
        if (c.moveToFirst()) {
            String description = c.getString(c.getColumnIndex("flight_id")) + " "
                    + c.getString(c.getColumnIndex("from_location"));
            AnalyticalEvent event = c.getInt(c.getColumnIndex("type")) == 7 ? FlightEvent.fromCursor(c).get(0)
                    : TrainEvent.fromCursor(c);
            String target = event instanceof FlightEvent ? ((FlightEvent) event).getArrivalCity()
                    : ((TrainEvent) event).getArrivalCity();
            trip.setTripId(event.getId());
            trip.setDescription(TextUtils.isEmpty(target) ? description
                    : description + context.getString(R.string.city_disc_to) + target);
            Calendar departure = Calendar.getInstance();
            departure.setTimeInMillis(event.getDepartureTime());
            trip.setDiffDay(JulianCalendar.toJulianDay(departure) - JulianCalendar.toJulianDay(Calendar.getInstance()));
            trip.setTargetCity(target);
            if (TextUtils.isEmpty(target)) {
                trip.setNoTargetText(context.getString(R.string.rn_please_set_city));
            } else {
                // Found as the info screen finds it: the first preset city of that name.
                List<PresetCityWithCityCode> cities = WeatherDatabase.queryPresetCities(context, target);
                String id = cities.isEmpty() ? "" : cities.get(0).getmCityServerId();
                trip.setTargetCityId(id);
                CurrentConditions weather = WeatherDatabase.queryCurrentConditions(context, id);
                if (weather != null) {
                    trip.setTargetWeather(weather.getmWeatherName() + " " + weather.getmTemperature() + "°");
                }
                trip.setTargetForecast(forecast(context, id));
            }
        }
        c.close();
    }

    /** A city's forecast from today on, each day named as the weather screen names it. */
    private static List<DayInfo> forecast(Context context, String serverId) {
        List<DayInfo> days = new ArrayList<DayInfo>();
        int today = JulianCalendar.toJulianDay(Calendar.getInstance());
        Calendar day = Calendar.getInstance();
        for (Forcast f : WeatherDatabase.queryForecasts(context, serverId)) {
            day.setTimeInMillis(f.getmEpochDate() * 1000);
            int offset = JulianCalendar.toJulianDay(day) - today;
            if (offset >= 0) {
                DayInfo info = new DayInfo();
                info.setDate(WeatherUtils.getWeekdayName(context, offset == 0 ? -1 : day.get(Calendar.DAY_OF_WEEK) - 1));
                info.setDescription(WeatherUtils.getWeatherDesc(context, f) + " "
                        + context.getString(R.string.weather_range, f.getmMinTemperature(), f.getmMaxTemperature()));
                days.add(info);
            }
        }
        return days;
    }

    /** The forecast's days on one line. */
    private static String line(List<DayInfo> days) {
        StringBuilder text = new StringBuilder();
        for (DayInfo day : days) {
            text.append(text.length() == 0 ? "" : "  ").append(day.getDate()).append(' ').append(day.getDescription());
        }
        return text.toString();
    }

    /** Runs off the main thread: it may fetch the ad's image. */
    public static void show(Context context) {
        NotificationData data = load(context);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.resident_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.day_icon_event_dark)
                .setOngoing(true)
                .setContentTitle(data.getCalendar().getDate());
        String summary = data.getWeather().getCurrentWeather() == null ? data.getCalendar().getFestival()
                : data.getCalendar().getFestival() + "  " + data.getCity().getLocation() + " "
                + data.getWeather().getCurrentWeather();
        builder.setContentText(summary);
        StringBuilder parts = new StringBuilder(summary);
        if (data.getWeather().isShowForecast()) {
            parts.append('\n').append(line(data.getWeather().getForecast()));
        }
        if (data.isShowSetCity()) {
            parts.append('\n').append(context.getString(R.string.city_set));
        }
        if (data.isShowTrip()) {
            NotificationData.TripInfo trip = data.getTrip();
            Calendar departure = Calendar.getInstance();
            departure.add(Calendar.DAY_OF_MONTH, trip.getDiffDay());
            parts.append('\n').append(DateLabelUtils.getRelativeDayLabel(context, Calendar.getInstance(), departure, false))
                    .append("  ").append(trip.getDescription()).append('\n');
            parts.append(trip.getNoTargetText() != null ? trip.getNoTargetText() : trip.getTargetCity() + " "
                    + (trip.getTargetWeather() == null ? "" : trip.getTargetWeather() + "  ") + line(trip.getTargetForecast()));
        }
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(parts));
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
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
