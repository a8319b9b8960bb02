package com.lenovo.calweather.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.lenovo.calendar.R;
import com.lenovo.calweather.data.AddedCity;
import com.lenovo.calweather.data.PresetCityWithCityCode;
import com.lenovo.calweather.db.WeatherDatabase;
import com.lenovo.calweather.weathermanager.SyncDataFromNetService;

import java.util.ArrayList;
import java.util.List;

/**
 * City list: the added cities (tap makes one the default, long tap removes it) and a search over
 * the preset cities (tap adds one and fetches its weather). Opened with action
 * "action_select_city" it returns the chosen city's name as extra_key_city_name instead.
 */
public class CityListActivity extends Activity {
    private List<AddedCity> mAdded = new ArrayList<AddedCity>();
    private List<PresetCityWithCityCode> mFound = new ArrayList<PresetCityWithCityCode>();
    private ListView mAddedList;
    private ListView mFoundList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_list);
        mAddedList = (ListView) findViewById(R.id.city_added);
        mFoundList = (ListView) findViewById(R.id.city_found);
        final boolean select = "action_select_city".equals(getIntent().getAction());
        mAddedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AddedCity city = mAdded.get(position);
                if (select) {
                    choose(city.getmCityName());
                    return;
                }
                WeatherDatabase.setDefaultCity(CityListActivity.this, city.getmCityServerId());
                sendBroadcast(new Intent("com.lenovo.weather.action.DEF_CITY_CHANGE").setPackage(getPackageName()));
                choose(city.getmCityName());
            }
        });
        mAddedList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                WeatherDatabase.removeCity(CityListActivity.this, mAdded.get(position).getmCityServerId());
                sendBroadcast(new Intent("com.lenovo.weather.action.CITY_CHANGE").setPackage(getPackageName()));
                showAdded();
                return true;
            }
        });
        mFoundList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PresetCityWithCityCode preset = mFound.get(position);
                AddedCity city = new AddedCity();
                city.setmCityServerId(preset.getmCityServerId());
                city.setmCityName(preset.getmCityName());
                city.setmCityNameLanguage(preset.getmCityNameLanguage());
                city.setmTimeZone(preset.getmTimeZone());
                city.setmType(WeatherDatabase.getCurrentCity(CityListActivity.this) == null
                        ? AddedCity.TYPE_DEFAULT_CITY : AddedCity.TYPE_USUAL_CITY);
                WeatherDatabase.addCity(CityListActivity.this, city);
                sendBroadcast(new Intent("com.lenovo.weather.action.CITY_CHANGE").setPackage(getPackageName()));
                startService(new Intent(CityListActivity.this, SyncDataFromNetService.class));
                if (select) {
                    choose(city.getmCityName());
                } else {
                    showAdded();
                }
            }
        });
        ((EditText) findViewById(R.id.city_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mFound = s.length() == 0 ? new ArrayList<PresetCityWithCityCode>()
                        : WeatherDatabase.queryPresetCities(CityListActivity.this, s.toString());
                List<String> names = new ArrayList<String>();
                for (PresetCityWithCityCode city : mFound) {
                    names.add(city.getmCityName());
                }
                mFoundList.setAdapter(new ArrayAdapter<String>(CityListActivity.this,
                        android.R.layout.simple_list_item_1, names));
            }
        });
        showAdded();
    }

    private void showAdded() {
        mAdded = WeatherDatabase.queryAddedCities(this);
        List<String> names = new ArrayList<String>();
        for (AddedCity city : mAdded) {
            names.add(city.getmCityName());
        }
        mAddedList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    private void choose(String cityName) {
        setResult(RESULT_OK, new Intent().putExtra("extra_key_city_name", cityName));
        finish();
    }
}
