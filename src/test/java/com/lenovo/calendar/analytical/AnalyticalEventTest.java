package com.lenovo.calendar.analytical;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContentValues;
import android.database.Cursor;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Telephony;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.server.CloudServer;
import com.example.server.SmsParserService;
import com.lenovo.calendar.R;
import com.lenovo.calendar.analytical.events.AnalyticalEvent;
import com.lenovo.calendar.analytical.list.AnalyticalEventListActivity;
import com.lenovo.calendar.main.CalendarLauncher;
import com.lenovo.calendar.provider.CalendarProviderContract;
import com.lenovo.calweather.data.Forcast;
import com.lenovo.calweather.db.WeatherDatabase;
import com.lenovo.smsparser.SmsParserSdkTest;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import hostprovider.TelephonyStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AnalyticalEventTest {
    private Application app;
    private long smsId;
    private long eventId;

    /** Records what the presenter shows. */
    static class RecordingView implements AnalyticalContract.EventView {
        AnalyticalEvent event;
        int messageId;
        int weatherIcon;

        public void showCorrectButton() { }
        public void showLoading() { }
        public void hideLoading() { }
        public void showToast(int messageId) { this.messageId = messageId; }
        public void showSetCityPrompt() { }
        public void showEvent(AnalyticalEvent event) { this.event = event; }
        public void showArrivalWeather(String weather, int icon) { weatherIcon = icon; }
        public void hideCorrectButton() { }
        public void closeScreen() { }
        public void showTraffic(String traffic) { }
        public void showTripDuration(String text) { }
        public void showAirlineIcon(String iconUrl) { }
        public void showSmsText(String body) { }
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.call());
    }

    @Before
    public void setUp() throws Exception {
        SmsParserSdkTest.resetSdk();
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(TelephonyStandIn.class).create("sms");
        ContentValues sms = new ContentValues();
        sms.put("address", "95583");
        sms.put("body", "CA1234 Beijing PEK 2030-05-01 09:00 seat 12A");
        sms.put("type", Telephony.Sms.MESSAGE_TYPE_INBOX);
        smsId = Long.parseLong(app.getContentResolver().insert(Uri.parse("content://sms"), sms).getLastPathSegment());

        JSONObject data = new JSONObject().put("flight_number", "CA1234").put("airline", "Air China")
                .put("departure_time", "2030-05-01 09:00").put("departure_place", "Beijing")
                .put("departure_airport", "PEK").put("arrival_place", "Shanghai").put("seat_number", "12A");
        ContentValues card = new ContentValues();
        card.put("data2", new JSONObject().put("data", data.toString()).toString());
        card.put("sms_id", smsId);
        Uri row = app.getContentResolver().insert(CalendarProviderContract.CalendarUris.PLANE_TICKET_REMINDER_URI, card);
        eventId = Long.parseLong(row.getLastPathSegment());
    }

    /** The host's geocoder: every fix lies in Beijing, and a place name is found north-east of the fix. */
    @Implements(Geocoder.class)
    public static class ShadowPlaces {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address place = new Address(Locale.US);
            place.setLocality("Beijing");
            place.setLatitude(latitude);
            place.setLongitude(longitude);
            return Collections.singletonList(place);
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            return getFromLocation(40.08, 116.58, max);
        }
    }

    @Test
    @Config(shadows = ShadowPlaces.class)
    public void flightCardFromTheAnalyticalPathIsListedAndShownInDetail() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9);
        here.setLongitude(116.4);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        JSONObject hotel = new JSONObject().put("hotel_name", "Grand Hotel").put("hotel_checkin_time", "2030-05-02 14:00");
        ContentValues card = new ContentValues();
        card.put("data2", new JSONObject().put("data", hotel.toString()).toString());
        app.getContentResolver().insert(CalendarProviderContract.CalendarUris.HOTEL_REMINDER_URI, card);

        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        CalendarLauncher.openAnalyticalEventList(launcher);
        AnalyticalEventListActivity list = Robolectric.buildActivity(AnalyticalEventListActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        final ListView flights = (ListView) list.findViewById(R.id.list);
        waitFor(() -> flights.getCount() == 1);
        View row = flights.getAdapter().getView(0, null, flights);
        assertEquals("CA1234  Air China", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // the hotel tab shows the hotel page
        final ViewGroup pages = (ViewGroup) list.findViewById(R.id.pager_container);
        assertFalse(texts(pages).contains("Grand Hotel"));
        list.findViewById(R.id.hotel_tab).performClick();
        waitFor(() -> texts(pages).contains("Grand Hotel"));

        flights.performItemClick(row, 0, flights.getItemIdAtPosition(0));
        final AnalyticalEventInfoActivity info = Robolectric.buildActivity(AnalyticalEventInfoActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        final TextView title = (TextView) info.findViewById(R.id.main_title);
        waitFor(() -> title.getText().toString().contains("CA1234"));
        assertEquals("CA1234  Air China", title.getText().toString());
        String rows = texts((ViewGroup) info.findViewById(R.id.dynamic_view));
        assertTrue(rows, rows.contains("Beijing - PEK"));
        assertTrue(rows, rows.contains("12A"));
        // the way to the airport, timed from here
        waitFor(() -> texts((ViewGroup) info.findViewById(R.id.dynamic_view)).contains("Leave for the airport by"));
    }

    private static String texts(ViewGroup group) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                all.append(((TextView) child).getText()).append('|');
            } else if (child instanceof ViewGroup) {
                all.append(texts((ViewGroup) child));
            }
        }
        return all.toString();
    }

    @Test
    public void deletingAnSmsEventReportsTheSmsAndMarksTheEvent() throws Exception {
        CloudServer.start();
        final RecordingView view = new RecordingView();
        AnalyticalInfoPresenter presenter = new AnalyticalInfoPresenter(app, view, eventId);
        presenter.start();
        waitFor(() -> view.event != null);
        final int reported = SmsParserService.REPORTED.size();
        presenter.reportMistake();
        waitFor(() -> view.event.isMistake());
        assertEquals(R.string.post_success, view.messageId);
        assertEquals("CA1234 Beijing PEK 2030-05-01 09:00 seat 12A", SmsParserService.REPORTED.get(reported).getString("body"));
        try (Cursor c = app.getContentResolver().query(CalendarProviderContract.CalendarUris.CONTENT_URI,
                new String[] {"data1"}, "_id=?", new String[] {String.valueOf(eventId)}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("is_mistake", c.getString(0));
        }
    }

    @Test
    public void arrivalWeatherWithADayCodeWithoutASeverityShowsTheNightsIcon() throws Exception {
        Forcast today = new Forcast();
        today.setmCityServerId("101020100");
        today.setmEpochDate(System.currentTimeMillis() / 1000);
        today.setmWeatherIdDay(9);
        today.setmWeatherIdNight(12);
        WeatherDatabase.saveForecasts(app, "101020100", Collections.singletonList(today));
        final RecordingView view = new RecordingView();
        new EventInfoModel(app, new AnalyticalInfoPresenter(app, view, eventId)).queryWeather("上海");
        waitFor(() -> view.weatherIcon != 0);
        assertEquals(R.drawable.laweather_widget_icon_rain_shower, view.weatherIcon);
    }
}
