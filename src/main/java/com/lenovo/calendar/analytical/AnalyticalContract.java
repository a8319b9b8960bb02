package com.lenovo.calendar.analytical;

import android.content.ContentValues;

import com.lenovo.calendar.analytical.events.AnalyticalEvent;
import com.lenovo.calendar.analytical.events.SmsMessage;

/**
 * Connects the event screen, its presenter and the data layer for one analysed event.
 */
public interface AnalyticalContract {

    interface Presenter {

        void confirm();

        void edit();

        void delete();

        void refresh();

        void stop();

        void resume();

        void pause();

        void start();

        void setCity(String city);

        void save(ContentValues values);

    }

    interface EventView {

        void showSuccess();

        void showLoading();

        void hideLoading();

        void showError(int error);

        void showEmpty();

        void showEvent(AnalyticalEvent event);

        void showRoute(String distance, int duration);

        void showDialog();

        void dismissDialog();

        void showWeather(String weather);

        void showDeparture(String departure);

        void showArrival(String arrival);

        void showCity(String city);

    }

    /**
     * Data operations whose results arrive later through ItemCallback.
     */
    interface EventCallback {

        void queryEvent(long id);

        void updateEvent(long id, ContentValues values);

        void deleteEvent(long id);

        void querySms(long id, Object token);

        void queryWeather(String city);

        void startRoute(String departure, String arrival, int transportation, int flight);

        void release();

        /**
         * EventInfoModel reports result 0 for success and 1 for failure. Weather is always
         * reported as 0.
         */
        interface ItemCallback {
            void onEventQueried(int result, AnalyticalEvent event);

            void onEventLoaded(int result, AnalyticalEvent event);

            void onUpdated(int result);

            void onDeleted(int result);

            void onSmsQueried(int result, SmsMessage message, Object data);

            void onWeatherResult(int result, String weather, int icon);

            void onRouteDuration(int result, int duration);

        }

    }

}
