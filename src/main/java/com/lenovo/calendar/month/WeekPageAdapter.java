/*
 * Supplies single-week pages to a ViewPager, using each position directly as a week index to find
 * the week's first Julian day. Each WeekView is built with the fragment's selected date, grid
 * lines and selection applied at creation. setPrimaryItem tracks current and previous pages. On a
 * page change it either resets the fragment's week adapter, when the new page has no selected day,
 * or loads events, which return through updateEvents.
 */
package com.lenovo.calendar.month;

import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.calendar.main.CalendarApplication;
import com.lenovo.calendar.main.CalendarPositionUtils;
import com.lenovo.calendar.util.JulianCalendar;

import java.util.Calendar;

public class WeekPageAdapter extends PagerAdapter {

    /**
     * The two latest primary pages; selectDay clears previousView and updateEvents refreshes it.
     */
    WeekView previousView;
    WeekView currentView;

    /**
     * Current primary position, or -1 until setPrimaryItem runs; updateEvents ignores calls while
     * it is -1.
     */
    int primaryPosition = -1;

    private int weekStartDay = 1;
    private boolean showWeekNum = false;
    private boolean showLunar = true;
    private String timeZoneId;

    MonthAndWeekFragment fragment;

    CalendarApplication app;

    public WeekPageAdapter(MonthAndWeekFragment fragment, CalendarApplication cApplicaiton) {
        this.fragment = fragment;
        this.app = cApplicaiton;

        String weekStart = app.getWeekStartSetting();
        this.weekStartDay = CalendarPositionUtils.getFirstDayOfWeek(cApplicaiton.getApplicationContext(), weekStart);
        this.showWeekNum = app.isShowWeekNumber();
        this.showLunar = app.isShowLunar();
        this.timeZoneId = app.getTimeZoneId();
    }

    @Override
    public int getCount() {
        // Fixed page count; each position from 0 to 7044 is used as a week index.
        return 7045;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        final View view = (View) object;

        int curWeek = fragment.getSelectedWeekPosition();

        // Views at the selected week position or next to it return POSITION_NONE and are rebuilt
        // by notifyDataSetChanged; others are kept.
        if (curWeek == view.getId() || Math.abs(curWeek - view.getId()) == 1) {
            return POSITION_NONE;
        } else {
            return POSITION_UNCHANGED;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup viewPager, int position) {
        Log.d("WeekPageAdapter", "weekpageradapter--instantiateItem: " + position);

        Calendar mSelectedDay = fragment.getSelectedDate();

        // The selected date as a Julian day, passed to the view as its selection.
        int selectedDay = JulianCalendar.toJulianDay(mSelectedDay);

        // Unlike the month adapter, no month arithmetic is needed: the position is the week index
        // itself.
        int julianMonday = JulianCalendar.weekStartJulianDay(position);//first day of week

        // One week row per page.
        WeekView v = new WeekView(app.getApplicationContext(), 1);

        ViewGroup.LayoutParams layoutparams =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        v.setLayoutParams(layoutparams);

        v.setClickable(true);// set click event

        // set fragment as day click listener
        v.setOnDayClickListener(fragment);

        v.setWeekParams(-1, selectedDay, showWeekNum, julianMonday, weekStartDay, mSelectedDay.getTimeZone().getID());
        // buildGridLines runs before setSelectedDay; in the MonthView override, the calculated
        // flag it sets decides whether a first selection is stored.
        v.buildGridLines(v.getWidth(), v.getHeight());
        v.setSelectedDay(selectedDay);

        // The id is the position that getItemPosition compares with the fragment's selected week.
        v.setId(position);

        viewPager.addView(v);

        return v;
    }

    @Override
    public void destroyItem(ViewGroup viewPager, int position, Object view) {
        Log.d("WeekPageAdapter", "cr1--destroyItem: " + position);
        viewPager.removeView((View) view);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {

        if (currentView != object) {
            Log.d("WeekPageAdapter", "cr1--setPrimaryItem1: " + position);
            previousView = currentView;
            this.primaryPosition = position;
            currentView = (WeekView) object;
            // The new primary page is made visible before its selection is read.
            currentView.setVisibility(View.VISIBLE);
            Log.d("xxxtrace", "cr1--setPrimaryItem2: " + "" + currentView.getSelectedDay());
            // A page with no selected day makes the fragment reset the week adapter instead of
            // loading events for it.
            if (currentView.getSelectedDay() == -1) {
                fragment.resetWeekAdapter();
            } else {
                fragment.loadEvents(2, position);
                fragment.onWeekPositionSelected(position);
            }
        }

    }


    /**
     * Marks the day on the current page and clears the previous page with -1, so only one page
     * shows a selection.
     */
    public void selectDay(int day) {

        Log.d("WeekPageAdapter", "cr1--setSelectedDay: " + day + "mCurrentWeekView != null " + (currentView != null));

        if (currentView != null) {
            currentView.setSelectedDay(day);
        }
        if (previousView != null) {
            previousView.setSelectedDay(-1);
        }
    }

    public void updateEvents(WeekView wv, int startDay, SparseIntArray mEvents) {
        if (primaryPosition != -1 && startDay != -1 && wv != null) {
            // For ints this holds only when startDay equals primaryPosition; the previous page is
            // refreshed either way.
            if (Math.abs(startDay - primaryPosition) < 1) {
                wv.setEvents(mEvents);
            }
            if (previousView != null) {
                previousView.refresh();
            }
        }
    }

    /**
     * Both bounds come from the primary view and are -1 until one exists.
     */
    public int getFirstJulianDay() {

        return currentView != null ? currentView.getFirstJulianDay() : -1;
    }

    public int getLastJulianDay() {
        return currentView != null ? currentView.getLastJulianDay() : -1;
    }

    /**
     * Setters only store values; instantiateItem reads weekStartDay and showWeekNum, so only pages
     * created afterwards use the new values.
     */
    public void setWeekStartDay(int weekStartDay) {
        this.weekStartDay = weekStartDay;
    }

    public int getWeekStartDay() {
        return weekStartDay;
    }

    public void setShowWeekNum(boolean showWeekNum) {
        this.showWeekNum = showWeekNum;
    }

    public boolean isShowWeekNum() {
        return showWeekNum;
    }

    public void setShowLunar(boolean showLunar) {
        this.showLunar = showLunar;
    }

    public boolean isShowLunar() {
        return showLunar;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }
}
