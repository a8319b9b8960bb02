package com.lenovo.calweather.weathermanager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.lenovo.calweather.data.AddedCity;
import com.lenovo.calweather.data.CurrentConditions;
import com.lenovo.calweather.data.Forcast;
import com.lenovo.calweather.data.PresetCityWithCityCode;
import com.lenovo.calweather.db.WeatherDatabase;
import com.lenovo.leos.cloud.lcp.common.util.LDSUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Locates the phone's city, fetches current conditions and forecasts of the added cities from the
 * weather server, stores them and broadcasts the com.lenovo.weather.action.* updates.
 */
public class SyncDataFromNetService extends Service {
    public static final String ACTION_AUTO_LOCATION = "com.lenovo.calendar.calweather.action_auto_location";
    public static final String ACTION_UPDATE_HOURLY = "com.lenovo.calendar.calweather.action_update_hourly";
    public static final String ACTION_UPDATE_NORMAL = "com.lenovo.calendar.calweather.action_update_normal";
    private static final String TAG = "CalendarWeather";
    /** After a failed location, background location waits this long. */
    private static final long LOCATION_RETRY_DELAY = DateUtils.HOUR_IN_MILLIS;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        sync(this, intent == null ? null : intent.getAction(), new Runnable() {
            @Override
            public void run() {
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    /**
     * Runs one action off the main thread and then calls done: auto location locates first and
     * then updates everything, hourly updates current conditions, normal updates forecasts.
     */
    static void sync(Context context, final String action, final Runnable done) {
        final Context appContext = context.getApplicationContext();
        if (ACTION_AUTO_LOCATION.equals(action)) {
            final AMapLocationClient client = new AMapLocationClient(appContext);
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setOnceLocation(true);
            client.setLocationOption(option);
            client.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(final AMapLocation location) {
                    client.onDestroy();
                    new Thread() {
                        @Override
                        public void run() {
                            onLocated(appContext, location);
                            // The added cities are updated whether the location was found or not.
                            update(appContext, true, true);
                            done.run();
                        }
                    }.start();
                }
            });
            client.startLocation();
            return;
        }
        new Thread() {
            @Override
            public void run() {
                update(appContext, !ACTION_UPDATE_NORMAL.equals(action),
                        !ACTION_UPDATE_HOURLY.equals(action));
                done.run();
            }
        }.start();
    }

    /** Makes the located city the located entry of the city list, when it is known. */
    private static void onLocated(Context context, AMapLocation location) {
        SharedPreferences pref = prefs(context);
        List<PresetCityWithCityCode> cities = null;
        if (location != null && location.getErrorCode() == 0 && !TextUtils.isEmpty(location.getCity())) {
            cities = WeatherDatabase.queryPresetCities(context, location.getCity());
        }
        if (cities == null || cities.isEmpty()) {
            Log.i(TAG, "location failed: " + (location == null ? null : location.getErrorInfo()));
            pref.edit().putLong("location_fail_timestamp",
                    System.currentTimeMillis() + LOCATION_RETRY_DELAY).apply();
            return;
        }
        PresetCityWithCityCode preset = cities.get(0);
        AddedCity city = new AddedCity();
        city.setmCityServerId(preset.getmCityServerId());
        city.setmCityName(preset.getmCityName());
        city.setmCityNameLanguage(preset.getmCityNameLanguage());
        city.setmTimeZone(preset.getmTimeZone());
        city.setmIsLocation(true);
        AddedCity current = WeatherDatabase.getCurrentCity(context);
        city.setmType(current == null || current.ismIsLocation()
                ? AddedCity.TYPE_DEFAULT_CITY : AddedCity.TYPE_LOCALITY_CITY);
        WeatherDatabase.addCity(context, city);
        pref.edit().putLong("auto_location_time", System.currentTimeMillis())
                .putLong("location_fail_timestamp", 0).apply();
        broadcast(context, "com.lenovo.weather.action.LOCATION_CITY_CHANGE");
    }

    /** Fetches and stores the weather of every added city. */
    static void update(Context context, boolean conditions, boolean forecasts) {
        boolean conditionsDone = false;
        boolean forecastsDone = false;
        for (AddedCity city : WeatherDatabase.queryAddedCities(context)) {
            String serverId = city.getmCityServerId();
            try {
                if (conditions) {
                    WeatherDatabase.saveCurrentConditions(context,
                            parseConditions(serverId, new JSONObject(get("current", serverId))));
                    conditionsDone = true;
                }
            } catch (IOException | JSONException e) {
                Log.w(TAG, "weather update failed for " + serverId, e);
            }
            try {
                if (forecasts) {
                    WeatherDatabase.saveForecasts(context, serverId,
                            parseForecasts(serverId, new JSONArray(get("forecast", serverId))));
                    forecastsDone = true;
                }
            } catch (IOException | JSONException e) {
                Log.w(TAG, "weather update failed for " + serverId, e);
            }
        }
        SharedPreferences.Editor editor = prefs(context).edit();
        if (conditionsDone) {
            editor.putLong("update_hourly_forcast", System.currentTimeMillis());
            broadcast(context, "com.lenovo.weather.action.CURRENT_CONDITIONS_UPDATE");
        }
        if (forecastsDone) {
            editor.putLong("update_normal_forcast", System.currentTimeMillis());
            broadcast(context, "com.lenovo.weather.action.FORCAST_UPDATE");
        }
        editor.apply();
    }

    /**
     * The reply's keys are the CurrentConditions columns; airInfo holds the {"p":{...}} object
     * AirInfo reads.
     */
    private static CurrentConditions parseConditions(String serverId, JSONObject json)
            throws JSONException {
        CurrentConditions c = new CurrentConditions();
        c.setmCityServerId(serverId);
        c.setmEpochDate(json.getLong(CurrentConditions.EPOCH_DATE));
        c.setmTemperature(json.getInt(CurrentConditions.TEMPERATURE));
        c.setmWeatherID(json.optInt(CurrentConditions.WEATHER_ID));
        c.setmWeatherName(json.optString(CurrentConditions.WEATHER_NAME));
        JSONObject air = json.optJSONObject(CurrentConditions.AIR_INFO);
        c.setmAirInfo(air == null ? null : air.toString());
        return c;
    }

    /** The reply is an array of days whose keys are the Forcast columns. */
    private static List<Forcast> parseForecasts(String serverId, JSONArray days)
            throws JSONException {
        List<Forcast> forecasts = new ArrayList<Forcast>();
        for (int i = 0; i < days.length(); i++) {
            JSONObject day = days.getJSONObject(i);
            Forcast f = new Forcast();
            f.setmCityServerId(serverId);
            f.setmEpochDate(day.getLong(Forcast.EPOCH_DATE));
            f.setmMaxTemperature(day.getInt(Forcast.MAX_TEMPERATURE));
            f.setmMinTemperature(day.getInt(Forcast.MIN_TEMPERATURE));
            f.setmWeatherIdDay(day.optInt(Forcast.WEATHER_ID_DAY));
            f.setmWeatherIdNight(day.optInt(Forcast.WEATHER_ID_NIGHT));
            f.setmWeatherDay(day.optString(Forcast.WEATHER_DAY));
            f.setmWeatherNight(day.optString(Forcast.WEATHER_NIGHT));
            forecasts.add(f);
        }
        return forecasts;
    }

    private static String get(String kind, String serverId) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(LDSUtil.getServerAddress("wth")[0] + "weather/" + kind + "?cityid="
                + URLEncoder.encode(serverId, "UTF-8")).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("share_pref_calweather", Context.MODE_PRIVATE);
    }

    private static void broadcast(Context context, String action) {
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
    }
}
