package com.lenovo.calendar.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.day.CalendarEvent;
import com.lenovo.calendar.util.PrefUtils;
import com.lenovo.calweather.WeatherSyncTest;
import com.lenovo.calweather.activity.CityListActivity;
import com.lenovo.calweather.weathermanager.SyncDataFromNetService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Today's weather of the city chosen in the city list, fetched from the weather stand-in, in the
 * launcher's style-1 title bar and in the style-2 day list.
 */
@RunWith(RobolectricTestRunner.class)
public class TitleBarWeatherTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StartTest.launcherHost();
        StartTest.returningUser(app);
        long now = System.currentTimeMillis() / 1000;
        WeatherSyncTest.report("current", "{\"epochDate\":" + now + ",\"Temperature\":25,\"weatherName\":\"多云\","
                + "\"airInfo\":{\"p\":{\"p1\":30,\"p2\":160,\"p9\":\"202612151200\"}}}");
        WeatherSyncTest.report("forecast", "[{\"epochDate\":" + now + ",\"maxTemperature\":27,\"minTemperature\":18,"
                + "\"weatherDay\":\"多云\",\"weatherNight\":\"小雨\"}]");
    }

    /** Adds 杭州 in the city list and runs the weather sync the list starts. */
    private void chooseCityAndSync() throws Exception {
        CityListActivity cities = Robolectric.setupActivity(CityListActivity.class);
        ((EditText) cities.findViewById(R.id.city_search)).setText("杭");
        ListView found = cities.findViewById(R.id.city_found);
        shadowOf(found).populateItems();
        shadowOf(found).performItemClick(0);
        SyncDataFromNetService sync = Robolectric.buildService(SyncDataFromNetService.class,
                shadowOf(cities).getNextStartedService()).create().startCommand(0, 1).get();
        long deadline = System.currentTimeMillis() + 10000;
        while (!shadowOf(sync).isStoppedBySelf() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void theTitleBarShowsTodaysWeatherOnceTheChosenCityIsSynced() throws Exception {
        PrefUtils.setMonthStyle(app, 1);
        AllInOneActivity launcher = Robolectric.buildActivity(AllInOneActivity.class).setup().get();
        TextView weather = launcher.findViewById(R.id.location_tv);
        assertEquals(app.getString(R.string.city_set), weather.getText().toString());

        chooseCityAndSync();

        String[] lines = weather.getText().toString().split("\n");
        assertEquals("杭州  25°C  多云 to 小雨", lines[0]);
        assertTrue(lines[1], lines[1].startsWith("PM2.5") && lines[1].endsWith("30/Moderately polluted"));
    }

    @Test
    public void theStyle2DayListShowsTodaysWeather() throws Exception {
        chooseCityAndSync();
        PrefUtils.setMonthStyle(app, 2);
        AllInOneActivity launcher = Robolectric.buildActivity(AllInOneActivity.class).setup().get();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        ViewPager days = launcher.findViewById(R.id.main_day);
        ListView today = (ListView) days.findViewById(days.getCurrentItem());
        ListAdapter adapter = today.getAdapter();
        View row = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((CalendarEvent) adapter.getItem(i)).getType() == 31) {
                row = adapter.getView(i, null, today);
            }
        }
        assertEquals("杭州", ((TextView) row.findViewById(R.id.tv_location)).getText().toString());
        assertEquals("  25°C  多云 to 小雨", ((TextView) row.findViewById(R.id.tv_weatherinfo)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tv_airinfo)).getText().toString().endsWith("30/Moderately polluted"));
    }
}
