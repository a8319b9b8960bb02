package com.lenovo.calweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.lenovo.calendar.R;
import com.lenovo.calweather.activity.CityListActivity;
import com.lenovo.calweather.data.AddedCity;
import com.lenovo.calweather.db.WeatherDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CityListActivityTest {

    private static void search(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.city_search)).setText(text);
        ListView found = activity.findViewById(R.id.city_found);
        shadowOf(found).populateItems();
        assertTrue(shadowOf(found).performItemClick(0));
    }

    @Test
    public void searchingAndTappingAPresetCityAddsItAsTheDefault() {
        CityListActivity activity = Robolectric.setupActivity(CityListActivity.class);
        search(activity, "杭");
        AddedCity current = WeatherDatabase.getCurrentCity(activity);
        assertEquals("101210101", current.getmCityServerId());
        assertEquals(AddedCity.TYPE_DEFAULT_CITY, current.getmType());
        assertEquals(1, ((ListView) activity.findViewById(R.id.city_added)).getAdapter().getCount());
        // The added city's weather is fetched at once.
        assertEquals("com.lenovo.calweather.weathermanager.SyncDataFromNetService", shadowOf(activity).getNextStartedService().getComponent().getClassName());

        // Picking a city that is already there leaves it as it is.
        search(activity, "上海市");
        search(activity, "杭");
        assertEquals("101210101", WeatherDatabase.getCurrentCity(activity).getmCityServerId());
        assertEquals(2, ((ListView) activity.findViewById(R.id.city_added)).getAdapter().getCount());
    }

    @Test
    public void selectActionReturnsTheChosenCityName() {
        ActivityController<CityListActivity> controller = Robolectric.buildActivity(CityListActivity.class,
                new Intent("action_select_city")).setup();
        search(controller.get(), "上海市");
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        assertEquals("上海", shadowOf(controller.get()).getResultIntent().getStringExtra("extra_key_city_name"));
    }

}
