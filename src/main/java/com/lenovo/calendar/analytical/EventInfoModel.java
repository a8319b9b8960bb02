/*
 * Loads, updates and deletes one analytical event and reads its source SMS through
 * AsyncQueryHandler. It also reads cached weather for a city and estimates travel time to a
 * departure point with AMap location, tip and route services. Every outcome goes to one
 * ItemCallback. Routing runs as a chain: startRoute, a one-shot location fix, a tip lookup for the
 * departure airport, then a drive or bus search whose duration reaches onRouteDuration. startPoint
 * and endPoint persist between calls, so a repeated startRoute skips straight to the search.
 */
package com.lenovo.calendar.analytical;

import android.content.AsyncQueryHandler;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.lenovo.calendar.R;
import com.lenovo.calendar.analytical.events.AnalyticalEvent;
import com.lenovo.calendar.analytical.events.CityEvent;
import com.lenovo.calendar.analytical.events.CreditCardEvent;
import com.lenovo.calendar.analytical.events.FlightEvent;
import com.lenovo.calendar.analytical.events.HealthCheckEvent;
import com.lenovo.calendar.analytical.events.SmsMessage;
import com.lenovo.calendar.analytical.events.TrainEvent;
import com.lenovo.calendar.main.PreferenceUtils;
import com.lenovo.calendar.provider.CalendarProviderContract;
import com.lenovo.calweather.data.CurrentConditions;
import com.lenovo.calweather.data.Forcast;
import com.lenovo.calweather.data.PresetCityWithCityCode;
import com.lenovo.calweather.db.WeatherDatabase;
import com.lenovo.calweather.util.WeatherUtils;
import com.lenovo.calendar.util.JulianCalendar;
import com.lenovo.calendar.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class EventInfoModel extends AsyncQueryHandler implements AMapLocationListener,
        Inputtips.InputtipsListener, RouteSearch.OnRouteSearchListener, AnalyticalContract.EventCallback {
    private static final String TAG = "EventInfoModel";
    /**
     * Tokens 1 and 2 tag updates and deletes. Queries use 0 for events and 4 for SMS, and
     * onQueryComplete also treats token 5 as a load.
     */
    private final int UPDATE_TOKEN = 1;
    private final int DELETE_TOKEN = 2;
    private AnalyticalContract.EventCallback.ItemCallback listener;

    private Context appContext;
    /**
     * Set by the location and tip callbacks and kept for later startRoute calls; searchRoute does
     * nothing until both are set.
     */
    private LatLonPoint startPoint = null;
    private LatLonPoint endPoint = null;

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    private String departureCity;
    private String departureAirport;
    /**
     * 1 means driving and 2 means bus, as set in startRoute.
     */
    private int routeType = 0;
    private RouteSearch routeSearch;

    /**
     * Only the application context is kept, so the model does not hold the caller's activity.
     */
    public EventInfoModel(Context context, AnalyticalContract.EventCallback.ItemCallback itemListener) {
        super(context.getContentResolver());
        appContext = context.getApplicationContext();
        listener = itemListener;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }

    @Override
    public void queryEvent(long id) {
        Uri uri = ContentUris.withAppendedId(CalendarProviderContract.CalendarUris.CONTENT_URI, id);
        // Token 0 makes onQueryComplete report through onEventQueried.
        startQuery(0, null, uri, null, null, null, null);
    }

    @Override
    public void updateEvent(long id, ContentValues values) {
        Uri uri = ContentUris.withAppendedId(CalendarProviderContract.CalendarUris.CONTENT_URI, id);
        startUpdate(UPDATE_TOKEN, null, uri, values, null, null);
    }

    @Override
    public void deleteEvent(long id) {
        Uri uri = ContentUris.withAppendedId(CalendarProviderContract.CalendarUris.CONTENT_URI, id);
        startDelete(DELETE_TOKEN, null, uri, null, null);
    }

    /**
     * The cursor is closed in finally before the listener runs, so it is released even if parsing
     * throws. Result 0 means a row was parsed and 1 means none was.
     */
    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        if (token == 4) {
            SmsMessage message = null;
            try {
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        message = new SmsMessage();
                        // Only the first row is read, with columns looked up by the Telephony SMS
                        // names.
                        message.setBody(cursor.getString(cursor.getColumnIndex(Telephony.Sms.BODY)));
                        message.setNumber(cursor.getString(cursor.getColumnIndex(Telephony.Sms.ADDRESS)));
                        message.setSmsId(cursor.getLong(cursor.getColumnIndex(Telephony.Sms._ID)));
                        message.setDate(cursor.getLong(cursor.getColumnIndex(Telephony.Sms.DATE)));
                    }
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }

            if (listener != null)
                listener.onSmsQueried(message != null ? 0 : 1, message, cookie);

        } else {
            AnalyticalEvent event = null;
            try {
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        // The type column chooses the parser: 7 flight, 8 credit card, 9 train, 10
                        // health check, 11 city. Any other type leaves event null, which is
                        // reported as failure. For flights only the first parsed event is kept.
                        int type = cursor.getInt(cursor.getColumnIndex("type"));
                        if (type == 7) {
                            event = FlightEvent.fromCursor(cursor).get(0);
                        } else if (type == 8) {
                            event = CreditCardEvent.fromCursor(cursor);
                        } else if (type == 9) {
                            event = TrainEvent.fromCursor(cursor);
                        } else if (type == 10) {
                            event = HealthCheckEvent.fromCursor(cursor);
                        } else if (type == 11) {
                            event = CityEvent.fromCursor(cursor);
                        }
                    }
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }

            if (listener != null) {
                if (token == 5) {
                    listener.onEventLoaded(event != null ? 0 : 1, event);
                } else
                    listener.onEventQueried(event != null ? 0 : 1, event);
            }
        }
    }

    @Override
    protected void onUpdateComplete(int token, Object cookie, int result) {
        if (listener != null)
            listener.onUpdated(result == 1 ? 0 : 1);
    }

    @Override
    protected void onDeleteComplete(int token, Object cookie, int result) {
        if (listener != null)
            listener.onDeleted(result == 1 ? 0 : 1);
    }

    @Override
    public void querySms(long smsId, Object token) {
        // The caller's token object becomes the query cookie and is handed back untouched in
        // onSmsQueried.
        Uri uri = ContentUris.withAppendedId(Uri.parse("content://sms/inbox"), smsId);
        startQuery(4, token, uri, null, null, null, null);
    }

    @Override
    public void queryWeather(String city) {
        // A new task runs per call, and its result reaches the listener on the main thread through
        // onPostExecute.
        new WeatherTask(city).execute();
    }

    private class WeatherTask extends AsyncTask<Void, Void, String> {
        private String city;
        /**
         * Written in the background and read in onPostExecute; it stays 0 when no forecast for
         * today is found.
         */
        private int weatherIcon;

        public WeatherTask(String city) {
            super();
            this.city = city;
        }

        @Override
        protected String doInBackground(Void... voids) {
            return buildWeatherText(voids);
        }

        @Override
        protected void onPostExecute(String s) {
            deliverWeather(s);
        }

        /**
         * Returns an empty string for an unknown city. If no forecasts exist, it gives the city
         * with " --/--" and the unit. If forecasts exist but none is for today, it gives a failure
         * string. Otherwise it gives the city followed by the temperature and status from current
         * conditions.
         */
        protected String buildWeatherText(Void... voids) {
            List<PresetCityWithCityCode> mPresetCityItems = WeatherDatabase.queryPresetCities(appContext, city);
            if(mPresetCityItems.size() <= 0){
                Log.i(TAG, "WeatherTask: mPresetCityItems size <= 0, return");
                return "";
            }
            PresetCityWithCityCode presetCity = mPresetCityItems.get(0);

            String cityId = presetCity.getmCityServerId();
            StringBuilder text = new StringBuilder();
            Calendar mCalendar = Calendar.getInstance(TimeZone
                    .getTimeZone(PreferenceUtils.getTimeZone(appContext, null)));
            // Today's Julian day uses the time zone from the app's preferences, and forecast dates
            // are converted with the same calendar, so the two compare consistently.
            int currentDay = JulianCalendar.toJulianDay(mCalendar);
            ArrayList<Forcast> forcastList = WeatherDatabase.queryForecasts(appContext, cityId);

            if (forcastList != null && forcastList.size() > 0) {
                Log.i(TAG, "WeatherTask: data is ready");
                int indexDay = -1;
                Forcast forcast = forcastList.get(0);
                // Forecast dates are epoch seconds, hence the multiplication by 1000. The loop
                // stops at the first forecast on today's Julian day and leaves forcast pointing at
                // it.
                for (int i = 0; i < forcastList.size(); i++) {
                    forcast = forcastList.get(i);
                    long dbDate = forcast.getmEpochDate();
                    mCalendar.setTimeInMillis(dbDate * 1000);
                    if (currentDay == JulianCalendar.toJulianDay(mCalendar)) {
                        indexDay = i;
                        break;
                    }
                }
                if (indexDay >= 0) {
                    String unitString = appContext.getString(R.string.celsiur);
                    String status, statusNight;
                    int weatherIdDay;
                    int weatherIdNight;
                    status = forcast.getmWeatherDay();
                    statusNight = forcast.getmWeatherNight();
                    weatherIdDay = forcast.getmWeatherIdDay();
                    weatherIdNight = forcast.getmWeatherIdNight();
                    // The icon comes from the worse of the day and night weather ids.
                    int weatherId = WeatherUtils.getWorstWeatherId(new int[] {
                            weatherIdDay, weatherIdNight
                    });
                    weatherIcon = WeatherUtils.getWeatherIcon(
                            appContext, weatherId);
                    // When the day and night texts differ they are joined with the city_disc_to
                    // string between them.
                    if (!TextUtils.equals(status, statusNight)) {
                        status += appContext.getString(R.string.city_disc_to)
                                + statusNight;
                    }
                    // add city name before weather text
                    text.append(city);

                    // current_conditions
                    CurrentConditions currentConditions =
                            WeatherDatabase.queryCurrentConditions(appContext, cityId);
                    Log.i(TAG, "WeatherTask: currentConditions:" + currentConditions);
                    // When current conditions are missing, the text is just the city name.
                    if (currentConditions != null) {
                        // no current temperature is shown when the epoch date is 0
                        if (currentConditions.getmEpochDate() != 0l)
                            text.append("  " + currentConditions.getmTemperature() + unitString);
                        else
                            text.append("  --");
                        text.append("  " + status);
                    }
                } else {
                    // record failed when data isn't for current date
                    Log.i(TAG, "WeatherTask: data is overtime");
                    text.append(appContext.getString(R.string.weather_update_failed));
                }
            } else {
                // no forecast data
                Log.i(TAG, "WeatherTask: no forecast found");
                text.append(city + " --/--" + appContext.getString(R.string.celsiur));
            }
            return text.toString();
        }

        protected void deliverWeather(String result) {
            // The result code is always 0, even for empty or failure text.
            if (listener != null)
                listener.onWeatherResult(0, result, weatherIcon);
        }
    }

    @Override
    public void startRoute(String departureCity, String departureAirport, int type, int token) {
        this.departureCity = departureCity;
        this.departureAirport = departureAirport;
        // 1: driving route, 2: bus route
        routeType = (type == 2) ? 2 : 1;
        routeSearch = new RouteSearch(appContext);
        routeSearch.setRouteSearchListener(this);
        // 先将起点转成坐标
        if (locationClient != null)
            locationClient.onDestroy();
        // Any earlier client was destroyed just above, so only one client listens at a time.
        locationClient = new AMapLocationClient(appContext);
        locationOption = new AMapLocationClientOption();
        Logger.debug(TAG, "devtrace startSelfLocation , departureCity:"
                + departureCity + " departureAirport:" + departureAirport);
        // With both points cached from an earlier run, the search starts at once with mode 0.
        if (startPoint != null && endPoint != null) {
            searchRoute(routeType, 0);
        } else {
            startLocation();
        }
    }

    /**
     * Requests a single battery-saving fix with address, so that onLocationChanged gets a city
     * name.
     */
    private void startLocation() {
        // 设置所需的定位模式
        // Battery_Saving 省电定位模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        // true 单次定位
        locationOption.setOnceLocation(true);
        // 是否返回位置信息的地址
        locationOption.setNeedAddress(true);
        // 设置定位监听
        locationClient.setLocationListener(this);
        // 给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    /**
     * Looks up the departure airport limited to the departure city and biased toward the current
     * position. The first tip becomes the end point.
     */
    private void findEndGeo() {
        Logger.debug(TAG, "devtrace startFindEndGeo");
        InputtipsQuery query = new InputtipsQuery(departureAirport, departureCity);
        query.setLocation(startPoint);// currentAddress
        query.setCityLimit(true);
        Inputtips inputTips = new Inputtips(appContext, query);
        inputTips.setInputtipsListener(this);
        inputTips.requestInputtipsAsyn();
    }

    /**
     * Returns silently until both points exist. routeMode is passed to AMap as the drive or bus
     * mode, and every caller here passes 0. Any routeType other than 1 or 2 searches nothing.
     */
    public void searchRoute(int routeType, int routeMode) {
        Logger.debug(TAG, "devtrace searchRouteResult");
        if (startPoint == null || endPoint == null) {
            return;
        }
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
        if (routeType == 1) {
            // 驾车路径规划
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo,
                    routeMode, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            routeSearch.calculateDriveRouteAsyn(query);
        } else if (routeType == 2) {
            // 公交路径规划
            if (routeType == 2) {
                RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo,
                        routeMode, departureCity, 0);// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市区号，第四个参数表示是否计算夜班车，0表示不计算
                routeSearch.calculateBusRouteAsyn(query);
            }
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        Logger.debug(TAG,
                "devtrace onLocationChanged: " + (aMapLocation != null
                        ? aMapLocation.getErrorCode() + aMapLocation.getErrorInfo() : null));
        // Error code 0 means a good fix. On failure the points stay as they were and nothing
        // reaches the listener.
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                Double geoLat = aMapLocation.getLatitude();
                Double geoLng = aMapLocation.getLongitude();
                String city = aMapLocation.getCity();
                // startPoint is cleared again when the located city does not contain the departure
                // city. For example, a fix in one city with a departure from another stops the
                // chain there, and the listener hears nothing.
                startPoint = new LatLonPoint(geoLat, geoLng);
                // 查询终点坐标
                if (!city.contains(departureCity)) {
                    Logger.debug(TAG,
                            "devtrace onLocationChanged: not in current city, current city:" + city
                                    + " ;departure city:" + departureCity);
                    startPoint = null;
                } else {
                    findEndGeo();
                }
            }
        }
    }

    @Override
    public void onGetInputtips(List<Tip> tipList, int rCode) {
        Logger.debug(TAG, "devtrace onGetInputtips");
        // A failed lookup keeps any earlier endPoint, while a successful lookup with no tips
        // clears it.
        if (rCode == 1000) {// 正确返回
            if (tipList != null && tipList.size() > 0) {
                Tip mTip = tipList.get(0);
                endPoint = mTip.getPoint();
                searchRoute(routeType, 0);
            } else {
                endPoint = null;
            }
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {
        // 1000 is the same success code checked in onGetInputtips. Only the first path's duration
        // is reported, cast to int.
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                final BusPath busPath = result.getPaths().get(0);
                Logger.debug(TAG,
                        "devtrace onBusRouteSearched:" + (int) busPath.getDuration());
                if (listener != null)
                    listener.onRouteDuration(0, (int) busPath.getDuration());
            }
        }
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        Logger.debug(TAG, "devtrace onDriveRouteSearched");
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                final DrivePath drivePath = result.getPaths().get(0);
                // Distance is in metres, so 150000 is the 150 km limit below. taxiCost is only
                // logged.
                int dis = (int) drivePath.getDistance();
                int dur = (int) drivePath.getDuration();
                int taxiCost = (int) result.getTaxiCost();
                Logger.debug(TAG, "devtrace onDriveRouteSearched:距离:" + dis
                        + " 时间: " + dur + " 打车约" + taxiCost + "元");
                // no duration is reported for destinations farther than 150 km
                if (dis <= 150000) {
                    if (listener != null)
                        listener.onRouteDuration(0, dur);
                }
            }
        }
    }

    /**
     * searchRoute only starts drive and bus searches, so walk and ride results have no handling.
     */
    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    @Override
    public void release() {
        if (locationClient != null)
            locationClient.onDestroy();
    }
}
