package com.lenovo.calendar.analytical.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.analytical.events.AnalyticalEvent;
import com.lenovo.calendar.analytical.events.CityEvent;
import com.lenovo.calendar.analytical.events.FlightEvent;
import com.lenovo.calendar.analytical.events.TrainEvent;

import java.util.List;

/**
 * One tab of the event list: the events of one type, each opening its info screen.
 */
public class AnalyticalEventListFragment extends Fragment implements AnalyticalEventContract.AnalyticalEventView {
    private AnalyticalEventContract.AnalyticalEventPresenter presenter;
    private ListView list;
    private View empty;
    private View progress;

    /**
     * @param type the reminder type listed: 7 flights, 9 trains, 11 hotels
     */
    public static AnalyticalEventListFragment newInstance(int type) {
        AnalyticalEventListFragment fragment = new AnalyticalEventListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.analytical_event_list_fragment, container, false);
        list = (ListView) v.findViewById(R.id.list);
        empty = v.findViewById(R.id.empty);
        progress = v.findViewById(R.id.progress);
        presenter = new AnalyticalEventPresenterImpl(getActivity(), this, getArguments().getInt("type"));
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.loadEvents();
    }

    @Override
    public void showLoading() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progress.setVisibility(View.GONE);
    }

    @Override
    public void showContent() {
        list.setVisibility(View.VISIBLE);
        empty.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyState() {
        list.setVisibility(View.GONE);
        empty.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEvents(final List<? extends AnalyticalEvent> events) {
        if (getActivity() == null) {
            return;
        }
        list.setAdapter(new ArrayAdapter<AnalyticalEvent>(getActivity(), android.R.layout.simple_list_item_2,
                android.R.id.text1, (List<AnalyticalEvent>) events) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                AnalyticalEvent event = getItem(position);
                String title;
                String time;
                if (event instanceof FlightEvent) {
                    FlightEvent flight = (FlightEvent) event;
                    title = flight.getFlightNumber() + "  " + flight.getAirlineName();
                    time = formatTime(flight.getDepartureTime());
                } else if (event instanceof TrainEvent) {
                    TrainEvent train = (TrainEvent) event;
                    title = train.getTrainName() + "(" + train.getTrainNumber() + ")";
                    time = formatTime(train.getStartTime());
                } else {
                    title = ((CityEvent) event).getHotelName();
                    time = ((CityEvent) event).getCheckInTime();
                }
                ((TextView) row.findViewById(android.R.id.text1)).setText(title);
                ((TextView) row.findViewById(android.R.id.text2)).setText(time);
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openEvent(events.get(position));
            }
        });
    }

    private String formatTime(long millis) {
        return DateUtils.formatDateTime(getActivity(), millis, DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
    }

    @Override
    public void openEvent(AnalyticalEvent event) {
        presenter.openEvent(event);
    }
}
