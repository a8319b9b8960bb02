/*
 * Gathers what one notification shows: calendar date and festival, city, traffic, current weather
 * and forecast, a trip summary, an optional advertisement, and two display flags. The private
 * constructor makes create() the only way to build one. Every section object is made with the
 * instance and has no setter, so callers fill sections through the references that getCalendar(),
 * getTrip() and the other getters return. advert stays null until setAdvert is called.
 */
package com.lenovo.calendar.residentnotification.model;

import android.graphics.Bitmap;

import java.util.List;

public class NotificationData {

    public static NotificationData create() {
        return new NotificationData();
    }

    private NotificationData() {}

    /**
     * The sections are inner classes, so each belongs to the NotificationData that created it and
     * cannot be built without one.
     */
    private CalendarInfo calendar = new CalendarInfo();

    private CityInfo city = new CityInfo();

    private TrafficInfo traffic = new TrafficInfo();

    private WeatherInfo weather = new WeatherInfo();

    private TripInfo trip = new TripInfo();

    /**
     * Both flags start false, so a fresh instance shows neither the trip nor the set-city state
     * until a caller sets them.
     */
    private boolean showTrip = false;
    private boolean showSetCity = false;

    private Advertisement advert;

    public CalendarInfo getCalendar() {
        return calendar;
    }

    public CityInfo getCity() {
        return city;
    }

    public TrafficInfo getTraffic() {
        return traffic;
    }

    public WeatherInfo getWeather() {
        return weather;
    }

    public TripInfo getTrip() {
        return trip;
    }

    public boolean isShowTrip() {
        return showTrip;
    }

    public void setShowTrip(boolean showTrip) {
        this.showTrip = showTrip;
    }

    public boolean isShowSetCity() {
        return showSetCity;
    }

    public void setShowSetCity(boolean showSetCity) {
        this.showSetCity = showSetCity;
    }

    public Advertisement getAdvert() {
        return advert;
    }

    public void setAdvert(Advertisement advert) {
        this.advert = advert;
    }

    /**
     * Both strings are null until their setters run.
     */
    public class CalendarInfo {
        String date,festival;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getFestival() {
            return festival;
        }

        public void setFestival(String festival) {
            this.festival = festival;
        }
    }

    public class CityInfo {

        String location;

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }
    }

    /**
     * showTraffic and showGoSetting start false; the description and bitmap are null until set.
     */
    public class TrafficInfo {
        String trafficDescription;
        Bitmap trafficBitmap;
        boolean showTraffic = false;
        boolean showGoSetting = false;

        public boolean isShowTraffic() {
            return showTraffic;
        }

        public void setShowTraffic(boolean showTraffic) {
            this.showTraffic = showTraffic;
        }

        public String getTrafficDescription() {
            return trafficDescription;
        }

        public void setTrafficDescription(String trafficDescription) {
            this.trafficDescription = trafficDescription;
        }

        public Bitmap getTrafficBitmap() {
            return trafficBitmap;
        }

        public void setTrafficBitmap(Bitmap trafficBitmap) {
            this.trafficBitmap = trafficBitmap;
        }

        public boolean isShowGoSetting() {
            return showGoSetting;
        }

        public void setShowGoSetting(boolean showGoSetting) {
            this.showGoSetting = showGoSetting;
        }
    }

    public class WeatherInfo {
        String currentWeather;
        int currentWeatherIcon;
        /**
         * setForecast stores the given list reference, so later changes to that list show through
         * getForecast.
         */
        List<DayInfo> forecast;
        boolean showForecast;
        String cityServerId;
        
        public String getCurrentWeather() {
            return currentWeather;
        }

        public void setCurrentWeather(String currentWeather) {
            this.currentWeather = currentWeather;
        }

        public int getCurrentWeatherIcon() {
            return currentWeatherIcon;
        }

        public void setCurrentWeatherIcon(int currentWeatherIcon) {
            this.currentWeatherIcon = currentWeatherIcon;
        }

        public List<DayInfo> getForecast() {
            return forecast;
        }

        public void setForecast(List<DayInfo> forecast) {
            this.forecast = forecast;
        }

        public boolean isShowForecast() {
            return showForecast;
        }

        public void setShowForecast(boolean showForecast) {
            this.showForecast = showForecast;
        }

        public String getCityServerId() {
            return cityServerId;
        }

        public void setCityServerId(String cityServerId) {
            this.cityServerId = cityServerId;
        }
    }

    /**
     * Trip details, with their own trafficBitmap and forecast list apart from those in TrafficInfo
     * and WeatherInfo; targetCityId can be set but has no getter here.
     */
    public class TripInfo {
        String description;
        boolean showTraffic;
        String trafficToStation;
        String targetWeather;
        String targetCity;
        String targetCityId;
        Bitmap trafficBitmap;
        int currentTargetWeatherIcon;
        List<DayInfo> targetForecast;
        String noTargetText;
        int diffDay;
        long suggestLeaveTime;
        long tripId;

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getTargetWeather() {
            return targetWeather;
        }

        public void setTargetWeather(String targetWeather) {
            this.targetWeather = targetWeather;
        }

        public String getTrafficToStation() {
            return trafficToStation;
        }

        public void setTrafficToStation(String trafficToStation) {
            this.trafficToStation = trafficToStation;
        }

        public Bitmap getTrafficBitmap() {
            return trafficBitmap;
        }

        public void setTrafficBitmap(Bitmap trafficBitmap) {
            this.trafficBitmap = trafficBitmap;
        }

        public int getCurrentTargetWeatherIcon() {
            return currentTargetWeatherIcon;
        }

        public void setCurrentTargetWeatherIcon(int currentTargetWeatherIcon) {
            this.currentTargetWeatherIcon = currentTargetWeatherIcon;
        }

        public List<DayInfo> getTargetForecast() {
            return targetForecast;
        }

        public void setTargetForecast(List<DayInfo> targetForecast) {
            this.targetForecast = targetForecast;
        }

        public String getTargetCity() {
            return targetCity;
        }

        public void setTargetCity(String targetCity) {
            this.targetCity = targetCity;
        }

        /**
         * The primitive field is boxed on return; the setter unboxes its Boolean argument, so
         * passing null throws NullPointerException.
         */
        public Boolean getShowTraffic() {
            return showTraffic;
        }

        public void setShowTraffic(Boolean showTraffic) {
            this.showTraffic = showTraffic;
        }
        
        public long getTripId() {
            return tripId;
        }

        public void setTripId(long tripId) {
            this.tripId = tripId;
        }

        public String getNoTargetText() {
            return noTargetText;
        }

        public void setNoTargetText(String noTargetText) {
            this.noTargetText = noTargetText;
        }

        public int getDiffDay() {
            return diffDay;
        }

        public void setDiffDay(int diffDay) {
            this.diffDay = diffDay;
        }

        public long getSuggestLeaveTime() {
            return suggestLeaveTime;
        }

        public void setSuggestLeaveTime(long suggestLeaveTime) {
            this.suggestLeaveTime = suggestLeaveTime;
        }

        public void setTargetCityId(String targetCityId) {
            this.targetCityId = targetCityId;
        }
    }

}
