/*
 * Drives the detail screen for one parsed travel or city event. Each user action shows loading on
 * the view and starts an asynchronous call on EventInfoModel, and the model answers through the
 * callback methods here, which update the view. A successful event query caches the event, its SMS
 * id and its departure data, then requests the airline icon, the arrival weather and a route
 * estimate. Reporting a mistake chains three steps: an SMS query, an upload of that message, and
 * an update that re-queries the event. The remaining actions hand off to external taxi, map and
 * browser apps through intents.
 */
package com.lenovo.calendar.analytical;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.lenovo.calendar.util.HttpUtils2;
import com.lenovo.calendar.util.JulianCalendar;
import com.lenovo.calendar.util.Logger;
import com.lenovo.calendar.R;
import com.lenovo.calendar.analytical.events.AnalyticalEvent;
import com.lenovo.calendar.analytical.events.CityEvent;
import com.lenovo.calendar.analytical.events.FlightEvent;
import com.lenovo.calendar.analytical.events.SmsMessage;
import com.lenovo.calendar.analytical.events.TrainEvent;
import com.lenovo.calendar.reminder.ReminderTimeUtils;
import com.lenovo.smsparser.AirlineManager;
import com.lenovo.smsparser.SmsParserManager;
import com.lenovo.smsparser.model.Airline;

import java.util.Calendar;
import java.util.List;

public class AnalyticalInfoPresenter implements AnalyticalContract.EventCallback.ItemCallback, AnalyticalContract.Presenter {
    private static String LOG_TAG = "analyticalInfoPresenter";
    private AnalyticalContract.EventView view;
    private Context context;
    private AnalyticalContract.EventCallback model;
    /**
     * Source SMS id of the loaded event. It stays 0 until onEventQueried succeeds, and loadSmsText
     * and reportMistake both read it.
     */
    private long smsId;
    private long eventId;
    /**
     * Last successfully queried event, read by onRouteDuration and openOnlineCheckIn to choose
     * flight or train behaviour. It is null before the first query.
     */
    private AnalyticalEvent event;
    /**
     * Departure millis and place saved by loadTripEstimate, for the later route, navigation and
     * trip-length callbacks.
     */
    private long departureTime;
    private String departurePlace;

    AnalyticalInfoPresenter(Context context, AnalyticalContract.EventView eventInfoView, long eventId) {
        this.context = context;
        this.view = eventInfoView;
        this.eventId = eventId;
        // The model reports back to this presenter, so every model call below finishes in one of
        // the on* callbacks.
        model = new EventInfoModel(context, this);
    }

    @Override
    public void start() {
        view.showLoading();
        // Loading stays visible until onEventQueried either hides it or closes the screen.
        model.queryEvent(eventId);
    }

    @Override
    public void save(ContentValues values) {
        view.showLoading();
        // A successful update triggers a fresh query in onUpdated, which redraws the event.
        model.updateEvent(eventId, values);
    }

    /**
     * Deletes the event. onDeleted hides loading and closes the screen on success.
     */
    @Override
    public void deleteEvent() {
        view.showLoading();
        model.deleteEvent(eventId);
    }

    private void loadAirlineIcon(AnalyticalEvent event) {
        if (event instanceof FlightEvent) {
            String flightNum = ((FlightEvent) event).getFlightNumber();
            if (!TextUtils.isEmpty(flightNum)) {
                try {
                    // the first two characters of a flight number are the airline code
                    String code = flightNum.substring(0, 2);
                    // The airline is looked up synchronously on the calling thread. No icon is
                    // shown when the code is unknown or the airline has no icon.
                    Airline airline = AirlineManager.getInstance(context)
                            .queryAirlineSync(code);
                    if (airline != null && !TextUtils.isEmpty(airline.getIcon()))
                        view.showAirlineIcon(airline.getIcon());
                } catch (IndexOutOfBoundsException e) {
                    // A one-character flight number makes substring throw. The exception is caught
                    // here and the icon stays unset.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Picks the arrival city for flights and trains, or the event's own city for city events, and
     * asks the model for its weather. An empty city prompts the user to set one instead, and other
     * event types do nothing.
     */
    public void loadCityWeather(AnalyticalEvent event) {
        if (event instanceof FlightEvent) {
            String city = ((FlightEvent) event).getArrivalCity();
            if (TextUtils.isEmpty(city)) {
                view.showSetCityPrompt();
            } else {
                model.queryWeather(city);
            }
        } else if (event instanceof TrainEvent) {
            String city = ((TrainEvent) event).getArrivalCity();
            if (TextUtils.isEmpty(city)) {
                view.showSetCityPrompt();
            } else {
                model.queryWeather(city);
            }
        } else if (event instanceof CityEvent) {
            String city = ((CityEvent) event).getCity();
            if (TextUtils.isEmpty(city)) {
                view.showSetCityPrompt();
            } else {
                model.queryWeather(city);
            }
        }
    }

    public void loadTripEstimate(AnalyticalEvent event) {
        if (event instanceof FlightEvent) {
            String start = ((FlightEvent) event).getDepartureCity();
            String des = ((FlightEvent) event).getDepartureAirport();
            // departureTime and departurePlace are stored even when no route is requested, because
            // navigateToDeparture, onRouteDuration and onEventLoaded read them later.
            departureTime = ((FlightEvent) event).getDepartureTime();
            departurePlace = des;
            // A route is requested only for a future departure with a known place, and the model
            // answers in onRouteDuration. For flights the route runs from the departure city to
            // the departure airport.
            if (!TextUtils.isEmpty(des) && System.currentTimeMillis() < departureTime)
                model.startRoute(start, des, ((FlightEvent) event).getRouteParam(), 0);
        } else if (event instanceof TrainEvent) {
            // Trains pass an empty start, so only the station is given as the destination.
            String start = "";
            String des = ((TrainEvent) event).getDepartureStation();
            departurePlace = des;
            departureTime = ((TrainEvent) event).getDepartureTime();
            if (!TextUtils.isEmpty(des) && System.currentTimeMillis() < departureTime)
                model.startRoute(start, des, ((TrainEvent) event).getRouteParam(), 0);

        }

    }

    @Override
    public void onEventQueried(int result, AnalyticalEvent event) {
        Logger.debug("yykkmm onloadfinished:" + result);
        // Result 0 means success. Any other result closes the screen directly.
        if (result == 0) {
            view.hideLoading();
            view.showEvent(event);
            // loadSmsText and reportMistake depend on smsId, so they need a successful query first.
            // Until then smsId is 0 and reportMistake does nothing.
            smsId = event.getSmsId();
            this.event = event;
            // The correct button is shown only when the event comes from an SMS (smsId > 0) and has
            // not been flagged as a mistake. Otherwise it is hidden.
            boolean canReportMistake = smsId > 0 && !event.isMistake();
            if (canReportMistake) {
                view.showCorrectButton();
            } else {
                view.hideCorrectButton();
            }
            // These three calls run after the event is cached, because later callbacks read
            // this.event and the saved departure fields.
            loadAirlineIcon(event);
            loadCityWeather(event);
            loadTripEstimate(event);
        } else {
            view.closeScreen();
        }
    }

    @Override
    public void onUpdated(int result) {
        Logger.debug("yykkmm onUpdateFinished:" + result);
        // On failure only loading is hidden, and the previously shown event stays on screen.
        if (result == 0) {
            model.queryEvent(eventId);
        } else {
            view.hideLoading();
        }
    }

    @Override
    public void onDeleted(int result) {
        Logger.debug("yykkmm onDeleteFinished:" + result);
        if (result == 0) {
            view.hideLoading();
            view.closeScreen();
        } else {
            view.hideLoading();
        }
    }

    @Override
    public void loadSmsText() {
        view.showLoading();
        // Cookie 0 makes onSmsQueried show the body rather than report it.
        model.querySms(smsId, 0);
    }

    @Override
    public void onSmsQueried(int result, SmsMessage message, Object cookie) {
        // Loading is hidden first. The report branch shows it again until onReportFinished runs.
        view.hideLoading();
        if (message != null && result == 0) {
            // The cookie tells the two callers apart: 0 comes from loadSmsText and shows the body,
            // 1 comes from reportMistake and reports the SMS.
            if (cookie.equals(0)) {
                view.showSmsText(message.getBody());
            } else if (cookie.equals(1)) {
                // A message with an empty body is not reported.
                if (!TextUtils.isEmpty(message.getBody())) {
                    try {
                        view.showLoading();
                        // Both listener callbacks and the catch block route to onReportFinished,
                        // which hides loading and handles the outcome.
                        SmsParserManager.getInstance(context)
                                .reportSms(smsId, message.getNumber(), message.getBody(), System.currentTimeMillis(), new SmsParserManager.OnReportSmsListener() {
                                    @Override
                                    public void onNetworkError(String s) {
                                        onReportFinished(false);
                                        Log.e(LOG_TAG, "yykkmm post template failed, result:" + s);
                                    }

                                    @Override
                                    public void onReportResult(boolean b) {
                                        onReportFinished(b);
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                        onReportFinished(false);
                        Log.e(LOG_TAG, "yykkmm post template failed, result:" + e);
                    }
                }
            }
        }
    }

    @Override
    public void onWeatherResult(int result, String tempterature, int weatherCode) {
        // Nonzero weather results are ignored and leave the weather area unchanged.
        if (result == 0) {
            view.showArrivalWeather(tempterature, weatherCode);
        }
    }

    @Override
    public void onRouteDuration(int schemeIndex, int duration) {
        // Only scheme 0 is handled. Other indexes are ignored.
        if (schemeIndex == 0) {
            // Compares calendar days as Julian day numbers, not elapsed time, so any hour tomorrow
            // counts as a later day.
            Calendar current = Calendar.getInstance();
            int todayJulianDay = JulianCalendar.toJulianDay(current);
            current.setTimeInMillis(departureTime);
            int departureJulianDay = JulianCalendar.toJulianDay(current);
            String trafficText = "";
            if (todayJulianDay < departureJulianDay) {
                // Before the departure day, the suggested start is the departure minus the route
                // time minus a two-hour margin. Example: a departure tomorrow at 09:00 with a
                // 3600-second route gives 09:00 minus one hour minus two hours, a suggested start
                // of 06:00 tomorrow.
                long departureTimeMillis = departureTime - duration * 1000 - 2 * DateUtils.HOUR_IN_MILLIS;
                if (event instanceof FlightEvent) {
                    trafficText = context.getString(R.string.analytical_traffic_to_airport_suggest, DateUtils.formatDateTime(context, departureTimeMillis,
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE));
                } else if (event instanceof TrainEvent) {
                    trafficText = context.getString(R.string.analytical_traffic_to_train_station_suggest, DateUtils.formatDateTime(context, departureTimeMillis,
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE));
                }
            } else if (todayJulianDay == departureJulianDay) {
                // On the departure day itself, the text is the travel-time label for the airport
                // or station followed by the formatted duration.
                if (event instanceof FlightEvent) {
                    trafficText = context.getString(R.string.analytical_time_cost_to_airport) +
                            ReminderTimeUtils.formatSeconds(context, duration);
                } else if (event instanceof TrainEvent) {
                    trafficText =
                            context.getString(R.string.analytical_time_cost_to_train_station) +
                                    ReminderTimeUtils.formatSeconds(context, duration);
                }
            }
            // trafficText stays empty when the departure day has passed or the event is neither a
            // flight nor a train.
            view.showTraffic(trafficText);

        }
    }

    @Override
    public void openTaxi() {
        // Tries the taxi app first: the intent is limited to its package, and
        // queryIntentActivities tells whether that app can answer. Otherwise the web entry page is
        // opened with ACTION_VIEW, which a browser can take.
        Intent intent = new Intent();
        intent.setAction("com.didi.home");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage("com.sdu.didi.psnger");
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (infos != null && infos.size() > 0) {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            Logger.debug(LOG_TAG, "yykkmm didi not exist");
            intent = new Intent();
            intent.setData(Uri.parse("https://common.diditaxi.com.cn/general/webEntry"));
            intent.setAction(Intent.ACTION_VIEW);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void navigateToDeparture() {
        // Does nothing until loadTripEstimate has stored a departure station or airport.
        if (!TextUtils.isEmpty(departurePlace)) {
            navigateByMap(departurePlace);
        }
    }

    @Override
    public void showOnMap(String address) {
        if (!TextUtils.isEmpty(address)) {
            showAddressOnMap(address);
        }
    }

    @Override
    public void openOnlineCheckIn() {
        if (event instanceof FlightEvent) {
            String flightNum = ((FlightEvent) event).getFlightNumber();
            if (!TextUtils.isEmpty(flightNum)) {
                // The airline is found from the flight number's first two characters, as in
                // loadAirlineIcon, and its link opens in a web view. The lookup is synchronous and
                // runs between showLoading and hideLoading.
                try {
                    String code = flightNum.substring(0, 2);
                    view.showLoading();
                    Airline airline = AirlineManager.getInstance(context)
                            .queryAirlineSync(code);
                    if (airline != null)
                        openLink(airline.getLink());
                    view.hideLoading();
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void openLink(String link) {
        HttpUtils2.openWebView(context, link);
    }

    /**
     * Starts driving directions to the place name, which is inserted into the URI as given.
     */
    private void navigateByMap(String name) {
        Intent intent = new Intent();
        if (isPackageInstalled("com.baidu.BaiduMap"))//若已经安装百度地图就在百度地图中显示
        {
            intent.setData(Uri.parse("baidumap://map/direction?destination="
                    + name + "&mode=driving&sy=0&index=0&target=1"));
        } else//若没安装百度地图就在高德地图中打开
        {
            intent.setAction("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setData(Uri.parse("androidamap://keywordNavi?sourceApplication=LenovoCalendar&keyword=" + name + "&style=2"));
            intent.setPackage("com.autonavi.minimap");
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Logger.debug(LOG_TAG, "yykkmm no baidu map or gaode map found");
        }
    }

    private void showAddressOnMap(String name) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        // Prefers the navigation app, then the other map app, and finally a generic geo: query
        // that any map app can resolve.
        if (isPackageInstalled("com.autonavi.minimap")) {
            intent.setData(Uri.parse("androidamap://poi?sourceApplication=com.lenovo.calendar&" +
                    "keywords=" + name + "&dev=0"));
            intent.setPackage("com.autonavi.minimap");
        } else if (isPackageInstalled("com.baidu.BaiduMap")) {
            intent.setData(Uri.parse("baidumap://map/geocoder?src=andr.baidu.openAPIdemo&address=" + name));
        } else {
            intent.setData(Uri.parse("geo:0,0?q=" + name));
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Logger.debug(LOG_TAG, "yykkmm no baidu map or gaode map found");
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed. That
     * exception is logged and the method returns false.
     */
    private boolean isPackageInstalled(String packageName) {
        boolean result = false;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            if (info != null) {
                result = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.debug(LOG_TAG, packageName + " package not found.");
        }
        return result;
    }

    @Override
    public void release() {
        // Only the model is released. The view and context references are kept.
        model.release();
    }

    /**
     * Hides the correct button and fetches the SMS with cookie 1. onSmsQueried then reports it.
     */
    @Override
    public void reportMistake() {
        // Does nothing before a successful event query, or for events that did not come from an
        // SMS.
        if (smsId > 0) {
            view.showLoading();
			view.hideCorrectButton();
            model.querySms(smsId, 1);
        }
    }

    /**
     * On success, the event is marked by writing "is_mistake" into data1 through save. That
     * triggers onUpdated and a re-query. On failure, the correct button is shown again.
     */
    private void onReportFinished(boolean success) {
        view.hideLoading();
        if (context != null) {
            if (success) {
                view.showToast(R.string.post_success);
                ContentValues values = new ContentValues();
                // AnalyticalEvent.readRow reads data1 "is_mistake" back as isMistake, so after the
                // re-query the correct button stays hidden.
                values.put("data1", "is_mistake");
                save(values);
            } else {
                view.showToast(R.string.post_failed);
				view.showCorrectButton();
            }

        }
    }

    @Override
    public void onEventLoaded(int result, AnalyticalEvent backEvent) {
        Logger.debug("yykkmm onEventLoaded:" + result);
        // Counts the days and nights between the outbound departure saved by loadTripEstimate and
        // the return flight's departure. Only a flight that returns on a later day shows anything.
        if (result == 0) {
            view.hideLoading();
            if (backEvent instanceof FlightEvent) {
                long backTime = ((FlightEvent) backEvent).getDepartureTime();
                Calendar current = Calendar.getInstance();
                current.setTimeInMillis(departureTime);
                int departureHour = current.get(Calendar.HOUR_OF_DAY);
                int departureJulianDay = JulianCalendar.toJulianDay(current);
                current.setTimeInMillis(backTime);
                int returnHour = current.get(Calendar.HOUR_OF_DAY);
                int returnJulianDay = JulianCalendar.toJulianDay(current);
                if (returnJulianDay > departureJulianDay) {
                    // n counts the full days strictly between the two dates. Example: leaving day
                    // D at 10:00 and returning day D+3 at 18:00 gives n = 2. The early departure
                    // then raises day to 3, and the afternoon return raises day to 4 and night to
                    // 3.
                    int n = returnJulianDay - departureJulianDay - 1;
                    int day = n;
                    int night = n;
                    // A departure at or before 15:00 counts its first day. A return before noon
                    // adds only a night, while a return at noon or later adds both a day and a
                    // night.
                    if (departureHour <= 15)
                        day++;
                    if (returnHour < 12) {
                        night++;
                    } else {
                        day++;
                        night++;
                    }
                    view.showTripDuration(context.getString(R.string.analytical_days_and_nights, day, night));
                }
            }
        }
    }
}
