/*
 * Drives one event list for a single event type. loadEvents shows the spinner and asks the loader
 * for that type. The loader answers through onEventsLoaded, which hides the spinner and shows
 * either the list or the empty state. openEvent opens the chosen event's details by its record id.
 */
package com.lenovo.calendar.analytical.list;

import android.content.Context;

import com.lenovo.calendar.analytical.events.AnalyticalEvent;
import com.lenovo.calendar.main.CalendarLauncher;

import java.util.List;

public class AnalyticalEventPresenterImpl implements
        AnalyticalEventContract.AnalyticalEventLoader.AnalyticalEventLoadCallback,
        AnalyticalEventContract.AnalyticalEventPresenter{
    private Context context;
    private AnalyticalEventContract.AnalyticalEventView view;
    private AnalyticalEventContract.AnalyticalEventLoader loader;
    private int type;

    public AnalyticalEventPresenterImpl(Context context, AnalyticalEventContract.AnalyticalEventView eventListView, int type){
        this.context = context;
        this.view = eventListView;
        this.type = type;
        // The loader is given this presenter as its callback, so its results come back to
        // onEventsLoaded.
        loader = new AnalyticalEventLoaderImpl(context, this);
    }

    @Override
    public void loadEvents() {
        view.showLoading();
        loader.load(type);
    }

    @Override
    public void openEvent(AnalyticalEvent event) {
        CalendarLauncher.openAnalyticalEventInfo(context, event.getRecordId());
    }

    @Override
    public void onEventsLoaded(int result, List<? extends AnalyticalEvent> list) {
        view.hideLoading();
        // A result of 0 means the load succeeded
        if(result == 0 && list != null && list.size() > 0){
            view.showContent();
            view.showEvents(list);
        }else{
            view.showEmptyState();
        }
    }
}
