/*
 * Groups the three roles of the event list screen. A view switches between the loading, content
 * and empty states. A presenter starts loads and opens events, and a loader reports its results
 * back through a callback.
 */
package com.lenovo.calendar.analytical.list;

import com.lenovo.calendar.analytical.events.AnalyticalEvent;

import java.util.List;

public interface AnalyticalEventContract {
    interface AnalyticalEventView {
        void showLoading();
        void hideLoading();
        void showContent();
        void showEmptyState();
        void showEvents(List<? extends AnalyticalEvent> events);
        void openEvent(AnalyticalEvent event);
    }

    interface AnalyticalEventPresenter {
        void loadEvents();
        void openEvent(AnalyticalEvent event);
    }

    interface AnalyticalEventLoader {
        interface AnalyticalEventLoadCallback {
            /**
             * The presenter treats a result of 0 as success.
             */
            void onEventsLoaded(int result, List<? extends AnalyticalEvent> events);
        }
        void load(int eventType);
    }
}
