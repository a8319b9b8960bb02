/*
 * Defines how the presenter, the view and the data layer of the analytical event detail screen
 * talk to each other. The presenter drives user actions and EventView renders what comes back.
 * EventCallback starts asynchronous work whose outcomes return through ItemCallback.
 * EventInfoModel implements EventCallback and passes result 0 for success and 1 for failure.
 */
package com.lenovo.calendar.analytical;

import android.content.ContentValues;

import com.lenovo.calendar.analytical.events.AnalyticalEvent;
import com.lenovo.calendar.analytical.events.SmsMessage;

public interface AnalyticalContract {

    /**
     * Actions the user can trigger on the screen, plus start and release for its lifecycle.
     */
    interface Presenter {

        void release();

        void openOnlineCheckIn();

        void reportMistake();

        void openTaxi();

        void navigateToDeparture();

        void loadSmsText();

        void deleteEvent();

        void start();

        void showOnMap(String address);

        void save(ContentValues values);

    }

    /**
     * Display operations, called with the data the presenter receives back.
     */
    interface EventView {

        void showCorrectButton();

        void showLoading();

        void hideLoading();

        void showToast(int messageId);

        void showSetCityPrompt();

        void showEvent(AnalyticalEvent event);

        void showArrivalWeather(String weather, int icon);

        void hideCorrectButton();

        void closeScreen();

        void showTraffic(String traffic);

        void showTripDuration(String text);

        void showAirlineIcon(String iconUrl);

        void showSmsText(String body);

    }

    /**
     * Asynchronous requests; each answer arrives on the matching ItemCallback method rather than
     * as a return value.
     */
    interface EventCallback {

        void queryEvent(long id);

        void updateEvent(long id, ContentValues values);

        void deleteEvent(long id);

        /**
         * The token object comes back unchanged as the data argument of onSmsQueried.
         */
        void querySms(long id, Object token);

        void queryWeather(String city);

        void startRoute(String departureCity, String departureAirport, int type, int token);

        void release();

        /**
         * Completion callbacks; the int result argument is a status code, not a count.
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
