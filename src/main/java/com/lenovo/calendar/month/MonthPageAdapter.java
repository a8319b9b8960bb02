/*
 * Supplies month pages to a ViewPager, one MonthView per position, built in the time zone of the
 * fragment's selected date. Each page is a grid of whole weeks that starts on the week holding the
 * month's first Julian day. setPrimaryItem tracks the current and previous pages and asks the
 * fragment to load events, which then come back through updateEvents. selectDay moves the visible
 * selection between those two pages.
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
import com.lenovo.calendar.util.Logger;

import java.util.Calendar;

public class MonthPageAdapter extends PagerAdapter {

    /**
     * The two latest primary pages: selectDay clears previousView's selection and updateEvents
     * refreshes it.
     */
    MonthView previousView;
    MonthView currentView;

    /**
     * Page position of the current primary view, or -1 until setPrimaryItem first runs;
     * updateEvents does nothing while it is -1.
     */
    int primaryPosition = -1;

    /**
     * These defaults are replaced in the constructor by the application's settings; the week start
     * comes from the stored setting string through CalendarPositionUtils.
     */
    private int weekStartDay = 1;
    private boolean showWeekNum = false;
    private boolean showLunar = true;
    private String timeZoneId;

    MonthAndWeekFragment fragment;

    CalendarApplication app;

    public MonthPageAdapter(MonthAndWeekFragment fragment, CalendarApplication cApplicaiton) {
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
        // Fixed page count; each position from 0 to 1619 is turned into a month by
        // JulianCalendar.setCalendarToMonth.
        return 1620;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        final View view = (View) object;

        // Views whose id equals the selected month position or differs by one return
        // POSITION_NONE, so notifyDataSetChanged rebuilds them. For example, with month 100
        // selected, pages 99, 100 and 101 are recreated and the rest are kept.
        int curMonth = fragment.getSelectedMonthPosition();

        if (curMonth == view.getId() || Math.abs(curMonth - view.getId()) == 1) {
            return POSITION_NONE;
        } else {
            return POSITION_UNCHANGED;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup viewPager, int position) {
        Log.d("MonthPageAdapter", "monthpageradapter--instantiateItem: " + position);

        Calendar selectedDate = fragment.getSelectedDate();

        Calendar firstDayCal = Calendar.getInstance(selectedDate.getTimeZone());//so selected date and first day of week is same timeZone
        JulianCalendar.setCalendarToMonth(firstDayCal, position);
        Logger.debug("MonthPageAdapter", " position: " + position + " " + firstDayCal.get(Calendar.YEAR) + " " + (firstDayCal.get(Calendar.MONTH) + 1)
                + " " + firstDayCal.get(Calendar.DATE));

        int firstDay = JulianCalendar.toJulianDay(firstDayCal);
        // julianMonday is the first Julian day of the week holding firstDay, on whatever weekday
        // weekStartDay names.
        int firstWeek = JulianCalendar.weekIndexOf(firstDay, weekStartDay);
        Logger.debug("MonthPageAdapter", " firstWeek: " + firstWeek);

        int julianMonday = JulianCalendar.weekStartJulianDay(firstWeek);
        Logger.debug("MonthPageAdapter", " julianMonday: " + julianMonday);

        // The row count depends on the month and week start, and is fixed into the view at
        // construction.
        int numberOfWeeks = JulianCalendar.weeksInMonth(firstDayCal, weekStartDay);

        Logger.debug("MonthPageAdapter", " numberOfWeeks: " + numberOfWeeks);
        MonthView v = new MonthView(app.getApplicationContext(), numberOfWeeks);

        ViewGroup.LayoutParams layoutparams =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        v.setLayoutParams(layoutparams);

        v.setClickable(true);// set click event

        // set fragment as day click listener
        v.setOnDayClickListener(fragment);

        // -1 goes where WeekPageAdapter passes the selected Julian day; the selection is applied
        // later through selectDay.
        v.setWeekParams(firstDay, -1, showWeekNum, julianMonday, weekStartDay, firstDayCal.getTimeZone().getID());
        // The id holds the page position that getItemPosition compares with the fragment's
        // selected month.
        v.setId(position);

        viewPager.addView(v);

        return v;
    }

    @Override
    public void destroyItem(ViewGroup viewPager, int position, Object view) {
        Log.d("MonthPageAdapter", "cr1--destroyItem: " + position);
        // Only detaches the view; nothing is cached per position, so a revisited month is rebuilt
        // by instantiateItem.
        viewPager.removeView((View) view);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {

        // The pager calls this repeatedly; the identity check makes event loading and the fragment
        // callback run once per page change. The old page is kept as previousView before the swap.
        if (currentView != object) {
            Log.d("MonthPageAdapter", "cr1--setPrimaryItem: " + position);
            this.primaryPosition = position;
            previousView = currentView;
            currentView = (MonthView) object;
            fragment.loadEvents(1, position);
            fragment.onMonthPositionSelected(position);
        }

    }

    /**
     * The new day is marked on the current page and cleared with -1 on the previous one, so only
     * one page shows a selection.
     */
    public void selectDay(int day) {
        if (currentView != null) {
            currentView.setSelectedDay(day);
        }
        if (previousView != null) {
            previousView.setSelectedDay(-1);
        }
    }

    public void updateEvents(MonthView mv, int startDay, SparseIntArray mEvents) {
        if (primaryPosition != -1 && startDay != -1 && mv != null) {
            // For ints this holds only when startDay equals primaryPosition, so events are applied
            // just for the primary page; the previous page is refreshed either way.
            if (Math.abs(startDay - primaryPosition) < 1) {
                mv.setEvents(mEvents);
            }
            if (previousView != null) {
                previousView.refresh();
            }
        }
    }

    /**
     * Both bounds come from the primary view and are -1 until a primary item exists.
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
