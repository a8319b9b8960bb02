package com.lenovo.calendar.monthstyle2;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.calendar.R;
import com.lenovo.calendar.main.CalendarApplication;
import com.lenovo.calendar.main.CalendarPositionUtils;
import com.lenovo.calendar.main.EventController;
import com.lenovo.calendar.month.SlidingPaneLayout;
import com.lenovo.calendar.util.JulianCalendar;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The style-2 month screen: the month pager, the week strip that takes its place while the day
 * list is pulled up, and the day list of the selected day under them. A tapped or paged-to day
 * goes round as an EventController GO_TO event, as in style 1.
 */
public class MonthAndWeekFragmentStyle2 extends Fragment implements EventController.EventListener,
        WeekView.OnDayClickListener, SlidingPaneLayout.PanelSlideListener, DayDetailMarker {

    private static final String KEY_TIME = "time";

    private CalendarApplication app;
    private EventController eventController;
    private EventLoader eventLoader;
    private Calendar selectedDay;
    private ViewPager monthPager;
    private ViewPager weekPager;
    private SlidingPaneLayout slidingLayout;
    private MonthPageAdapter monthAdapter;
    private WeekPageAdapter weekAdapter;
    private DayDetailFragment dayDetailFragment;

    public static MonthAndWeekFragmentStyle2 newInstance(long timeMillis) {
        MonthAndWeekFragmentStyle2 fragment = new MonthAndWeekFragmentStyle2();
        Bundle args = new Bundle();
        args.putLong(KEY_TIME, timeMillis);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        app = (CalendarApplication) activity.getApplication();
        eventController = EventController.getInstance(activity);
        eventLoader = new EventLoader(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedDay = Calendar.getInstance(TimeZone.getTimeZone(app.getTimeZoneId()));
        long time = getArguments() != null ? getArguments().getLong(KEY_TIME, 0) : 0;
        if (time != 0) {
            selectedDay.setTimeInMillis(time);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.month_and_week_layout, container, false);
        monthPager = (ViewPager) v.findViewById(R.id.main_month);
        weekPager = (ViewPager) v.findViewById(R.id.main_week);
        slidingLayout = (SlidingPaneLayout) v.findViewById(R.id.sliding_layout);
        slidingLayout.setPanelExpandedOffset(getResources().getDimensionPixelSize(R.dimen.weekview_offset));
        slidingLayout.setPanelCollapsedOffset(getResources().getDimensionPixelSize(R.dimen.monthview_offset));
        slidingLayout.setPanelSlideListener(this);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dayDetailFragment = DayDetailFragment.newInstance(selectedDay.getTimeInMillis(), slidingLayout);
        dayDetailFragment.setMonthAndWeekFragment(this);
        eventController.registerEventHandler(R.id.list_frame, dayDetailFragment);
        getChildFragmentManager().beginTransaction().replace(R.id.list_frame, dayDetailFragment).commit();
        monthAdapter = new MonthPageAdapter(this, app);
        monthPager.setAdapter(monthAdapter);
        monthPager.setCurrentItem(getCurrentMonthPage());
        weekAdapter = new WeekPageAdapter(this, app);
        weekPager.setAdapter(weekAdapter);
        weekPager.setCurrentItem(getCurrentWeekPage());
    }

    @Override
    public void onResume() {
        super.onResume();
        eventLoader.start();
        // Back from the settings screen with another week start, week numbers, lunar or time zone.
        if (monthAdapter.getWeekStart() != getFirstDayOfWeek() || monthAdapter.isShowWeekNum() != app.isShowWeekNumber()
                || monthAdapter.isShowLunar() != app.isShowLunar() || !app.getTimeZoneId().equals(monthAdapter.getTimeZoneId())) {
            selectedDay = JulianCalendar.fromJulianDay(JulianCalendar.toJulianDay(selectedDay), app.getTimeZoneId());
            monthAdapter.setWeekStart(getFirstDayOfWeek());
            monthAdapter.setShowWeekNum(app.isShowWeekNumber());
            monthAdapter.setShowLunar(app.isShowLunar());
            monthAdapter.setTimeZoneId(app.getTimeZoneId());
            weekAdapter.setWeekStart(getFirstDayOfWeek());
            weekAdapter.setShowWeekNum(app.isShowWeekNumber());
            weekAdapter.setShowLunar(app.isShowLunar());
            weekAdapter.setTimeZoneId(app.getTimeZoneId());
            monthAdapter.notifyDataSetChanged();
            weekAdapter.notifyDataSetChanged();
            updateSelectedDate(selectedDay);
        }
    }

    @Override
    public void onPause() {
        eventLoader.stop();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        eventController.deregisterEventHandler(R.id.list_frame);
        super.onDestroyView();
    }

    public Calendar getSelectedDay() {
        return selectedDay;
    }

    private int getFirstDayOfWeek() {
        return CalendarPositionUtils.getFirstDayOfWeek(app, app.getWeekStartSetting());
    }

    public int getCurrentMonthPage() {
        return CalendarPositionUtils.getMonthPosition(selectedDay, selectedDay.getTimeZone().getID());
    }

    public int getCurrentWeekPage() {
        return JulianCalendar.weekIndexOf(JulianCalendar.toJulianDay(selectedDay), getFirstDayOfWeek());
    }

    /** A month (type 1) or week (type 2) page became current: count its days' entries. */
    public void onPageSelected(final int type, final int position) {
        final View page = (type == 1 ? monthPager : weekPager).findViewById(position);
        if (!(page instanceof WeekView)) {
            return;
        }
        final SparseIntArray counts = new SparseIntArray();
        eventLoader.load(position, counts, ((WeekView) page).getFirstJulianDay(), ((WeekView) page).getLastJulianDay(),
                0, 0, app.isShowLunar(), new Runnable() {
            @Override
            public void run() {
                if (page instanceof MonthView && monthAdapter != null) {
                    monthAdapter.updateEvents((MonthView) page, position, counts);
                } else if (!(page instanceof MonthView) && weekAdapter != null) {
                    weekAdapter.updateEvents((WeekView) page, position, counts);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /** Paging the month keeps the day of the month, within the new month's length. */
    public void onMonthPageSelected(int position) {
        if (position == getCurrentMonthPage()) {
            monthAdapter.selectDay(JulianCalendar.toJulianDay(selectedDay));
            return;
        }
        Calendar day = (Calendar) selectedDay.clone();
        int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);
        JulianCalendar.setCalendarToMonth(day, position);
        day.set(Calendar.DAY_OF_MONTH, Math.min(dayOfMonth, day.getActualMaximum(Calendar.DAY_OF_MONTH)));
        goTo(day);
    }

    /** Paging the week keeps the weekday. */
    public void onWeekPageSelected(int position) {
        int offset = position - getCurrentWeekPage();
        if (offset == 0) {
            weekAdapter.selectDay(JulianCalendar.toJulianDay(selectedDay));
            return;
        }
        Calendar day = (Calendar) selectedDay.clone();
        day.add(Calendar.DATE, offset * 7);
        goTo(day);
    }

    public void onNoSelectedDayInWeek() {
        onWeekPageSelected(weekPager.getCurrentItem());
    }

    @Override
    public void onDayClick(boolean sameDay, int julianDay) {
        goTo(JulianCalendar.fromJulianDay(julianDay, app.getTimeZoneId()));
    }

    private void goTo(Calendar day) {
        eventController.sendEvent(this, EventController.GO_TO, day, null, day, -1, 104L, null, null);
    }

    @Override
    public long getSupportedEventTypes() {
        return EventController.GO_TO | EventController.EVENTS_CHANGED;
    }

    @Override
    public void onCalendarEvent(EventController.EventInfo event) {
        if (event.eventType == EventController.GO_TO) {
            updateSelectedDate(event.selectedTime != null ? event.selectedTime : event.startTime);
        } else if (event.eventType == EventController.EVENTS_CHANGED && monthAdapter != null) {
            onPageSelected(1, monthPager.getCurrentItem());
            onPageSelected(2, weekPager.getCurrentItem());
        }
    }

    public void onCalendarAction(Calendar time, long requestType) {
        updateSelectedDate(time);
    }

    /** Moves both pagers and the day list to the day. */
    public void updateSelectedDate(Calendar time) {
        selectedDay = (Calendar) time.clone();
        if (monthAdapter == null) {
            return;
        }
        int day = JulianCalendar.toJulianDay(selectedDay);
        monthPager.setCurrentItem(getCurrentMonthPage());
        monthAdapter.selectDay(day);
        weekPager.setCurrentItem(getCurrentWeekPage());
        weekAdapter.selectDay(day);
        dayDetailFragment.goToTime(selectedDay);
    }

    /** The list's filter; this screen has no search mode, so it is always 0. */
    public int getFilterType() {
        return 0;
    }

    public void exitSearchMode() {
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        monthPager.setAlpha(slideOffset);
        weekPager.setVisibility(slideOffset < 1 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onPanelCollapsed(View panel) {
        weekPager.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPanelExpanded(View panel) {
        weekPager.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPanelAnchored(View panel) {
    }
}
