package com.lenovo.calweather.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.calendar.R;
import com.lenovo.calweather.data.AddedCity;
import com.lenovo.calweather.data.AirInfo;
import com.lenovo.calweather.data.CurrentConditions;
import com.lenovo.calweather.data.Forcast;
import com.lenovo.calweather.db.WeatherDatabase;
import com.lenovo.calweather.util.CityListLauncher;
import com.lenovo.calweather.util.CityManager;
import com.lenovo.calweather.util.TimeUtils;
import com.lenovo.calweather.util.WeatherUtils;
import com.lenovo.calweather.weathermanager.SyncDataFromNetService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Weather screen: the current city's conditions and forecast; it reloads on each weather
 * broadcast and opens the city list.
 */
public class MainActivity extends Activity {
    private static final int REQUEST_CITY = 1;

    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weather_main);
        findViewById(R.id.weather_cities).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CityListLauncher.launchCityList(MainActivity.this, REQUEST_CITY);
            }
        });
        findViewById(R.id.weather_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startService(new Intent(MainActivity.this, SyncDataFromNetService.class));
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lenovo.weather.action.CURRENT_CONDITIONS_UPDATE");
        filter.addAction("com.lenovo.weather.action.FORCAST_UPDATE");
        filter.addAction("com.lenovo.weather.action.LOCATION_CITY_CHANGE");
        registerReceiver(mUpdateReceiver, filter);
        show();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mUpdateReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        show();
    }

    private void show() {
        TextView cityView = (TextView) findViewById(R.id.weather_city);
        TextView currentView = (TextView) findViewById(R.id.weather_current);
        ImageView icon = (ImageView) findViewById(R.id.weather_icon);
        List<String> days = new ArrayList<String>();
        AddedCity city = WeatherDatabase.getCurrentCity(this);
        if (city == null) {
            cityView.setText(R.string.weather_no_city);
            currentView.setText("");
        } else {
            cityView.setText(city.getmCityName());
            CurrentConditions now = WeatherDatabase.queryCurrentConditions(this, city.getmCityServerId());
            if (now == null) {
                currentView.setText("--");
            } else {
                StringBuilder text = new StringBuilder(getString(R.string.weather_temperature,
                        now.getmTemperature())).append("  ").append(now.getmWeatherName());
                AirInfo air = now.getmAirInfo();
                if (air.getValueAQI() != 0 || air.getValuePM() != 0) {
                    text.append('\n').append(getString(R.string.weather_air, air.getValuePM(),
                            getString(CityManager.getAqiLevelRes(air.getValueAQI()))));
                }
                text.append('\n').append(getString(R.string.weather_updated,
                        TimeUtils.formatTimeOfDay(this, now.getmEpochDate(), city.getmTimeZone())));
                currentView.setText(text);
                icon.setImageResource(WeatherUtils.getWeatherIcon(this, now.getmWeatherID()));
                findViewById(R.id.weather_layout).setBackgroundResource(WeatherUtils.getAppBackground(
                        this, now.getmWeatherID(), WeatherUtils.isDaytime()));
            }
            Calendar day = Calendar.getInstance(TimeZone.getTimeZone("GMT+" + city.getmTimeZone()));
            for (Forcast f : WeatherDatabase.queryForecasts(this, city.getmCityServerId())) {
                day.setTimeInMillis(f.getmEpochDate() * 1000);
                int weekday = TimeUtils.isToday(f.getmEpochDate(), city.getmTimeZone())
                        ? -1 : day.get(Calendar.DAY_OF_WEEK) - 1;
                days.add(WeatherUtils.getWeekdayName(this, weekday) + "  "
                        + WeatherUtils.getWeatherDesc(this, f) + "  "
                        + getString(R.string.weather_range, f.getmMinTemperature(), f.getmMaxTemperature()));
            }
        }
        ((ListView) findViewById(R.id.weather_forecast)).setAdapter(
                new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, days));
    }
}
