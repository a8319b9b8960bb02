/*
 * Supplies a ViewPager with month grids, turning each page position into one month and building it
 * on demand as a MonthView whose view id is set to that position. The fragment supplies the
 * selected day and the current page number, and it receives day clicks and page-selection
 * callbacks. setPrimaryItem tracks the page now shown and the one shown before it. selectDay and
 * updateEvents use that pair to mark the new page and clear the old one. Display settings are read
 * from the application at construction and can later be replaced through the setters.
 */
package com.lenovo.calendar.monthstyle2;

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

/**
 * pageradapter
 * 
 *
 */
public class MonthPageAdapter extends PagerAdapter
{
	private static final String LOG_TAG = "MonthPageAdapter";

	/**
	 * Page that ViewPager last reported as primary; null until the first setPrimaryItem call.
	 */
	MonthView currentMonthView;

	/**
	 * Page that was primary before currentMonthView, kept so its selection and events can be
	 * cleared.
	 */
	MonthView previousMonthView;

	/**
	 * Position of the primary page, -1 until one is set; updateEvents does nothing while it is -1.
	 */
	int primaryPosition = -1;

	private int weekStartDay = Calendar.SUNDAY;

	private boolean showWeekNum = false;

	private boolean showLunar = true;

	MonthAndWeekFragmentStyle2 fragment;

	CalendarApplication app;

	private String timeZoneId;

	public MonthPageAdapter(MonthAndWeekFragmentStyle2 fragment, CalendarApplication app)
	{
		this.fragment = fragment;
		this.app = app;
		String weekstart = app.getWeekStartSetting();
		weekStartDay = CalendarPositionUtils.getFirstDayOfWeek(app.getApplicationContext(),
				weekstart);
		showWeekNum = app.isShowWeekNumber();
		showLunar = app.isShowLunar();
		timeZoneId = app.getTimeZoneId();
	}

	@Override
	public int getCount()
	{
		// Fixed page count; every position from 0 to 1619 is turned into a month by
		// instantiateItem.
		return 1620;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public int getItemPosition(Object object)
	{
		// Page ids equal page positions (set in instantiateItem). With current page 10, views 9,
		// 10 and 11 get POSITION_NONE and are rebuilt on notifyDataSetChanged, while view 12 gets
		// POSITION_UNCHANGED.
		View rightView = (View) object;
		int current = fragment.getCurrentMonthPage();
		// Only the current page and its direct neighbours get recreated
		if (current != rightView.getId()
				&& Math.abs(current - rightView.getId()) != 1)
		{
			return POSITION_UNCHANGED;
		}
		else
		{
			return POSITION_NONE;
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		Log.d(LOG_TAG, "monthpageradapter--instantiateItem: " + position);
		Calendar selectedCalendar = fragment.getSelectedDay();
		// Built in the selected day's time zone so the month is computed in the same zone as the
		// fragment's calendar.
		Calendar monthCalendar = Calendar.getInstance(selectedCalendar
				.getTimeZone());
		JulianCalendar.setCalendarToMonth(monthCalendar, position);

		Logger.debug(
				LOG_TAG,
				" position: " + position + " " + monthCalendar.get(Calendar.YEAR)
				+ " " + (monthCalendar.get(Calendar.MONTH) + 1) + " "
				+ monthCalendar.get(Calendar.DATE));
		// Julian day of the date setCalendarToMonth left in monthCalendar; its week index decides
		// where the grid starts.
		int selectDay = JulianCalendar.toJulianDay(monthCalendar);
		
		int firstWeek = JulianCalendar.weekIndexOf(selectDay, weekStartDay);
		Logger.debug(LOG_TAG, " firstWeek: " + firstWeek);
		// Julian day on which the first grid row begins, aligned to weekStartDay.
		int julianMonday = JulianCalendar.weekStartJulianDay(firstWeek);
		Logger.debug(LOG_TAG, " julianMonday: " + julianMonday);
		// The row count depends on both the month and the week start, so each MonthView is sized
		// for its own month.
		int numOfWeeks = JulianCalendar.weeksInMonth(monthCalendar, weekStartDay);
		Logger.debug(LOG_TAG, " numberOfWeeks: " + numOfWeeks);

		MonthView monthView = new MonthView(app.getApplicationContext(),
				numOfWeeks);

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		monthView.setLayoutParams(lp);
		monthView.setClickable(true);
		monthView.setOnDayClickListener(fragment);
		// The day goes in the first day argument with -1 in the second, the reverse of what
		// WeekPageAdapter passes.
		monthView.setWeekParams(selectDay, -1, showWeekNum, julianMonday,
				weekStartDay, monthCalendar.getTimeZone().getID());

		// getItemPosition relies on this id being the page position.
		monthView.setId(position);
		container.addView(monthView);

		return monthView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		Log.d(LOG_TAG, "cr1--destroyItem: " + position);
		container.removeView((View) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, final int position,
			final Object object)
	{
		// The identity check makes the handover and fragment callbacks run once per page change,
		// not on every call for the same page.
		if (currentMonthView != object)
		{
			Log.d(LOG_TAG, "cr1--setPrimaryItem: " + position);
			primaryPosition = position;
			// The old page must be saved before currentMonthView is overwritten, or selectDay and
			// updateEvents could not clear it.
			previousMonthView = currentMonthView;
			currentMonthView = (MonthView) object;
			// Passes 1 here, where WeekPageAdapter passes 2.
			fragment.onPageSelected(1, position);
			fragment.onMonthPageSelected(position);
		}
	}

	public void selectDay(int julainday)
	{
		// Only the primary page keeps a selection, because the previous page is given -1. Either
		// step is skipped while its view is null.
		if (currentMonthView != null)
		{
			currentMonthView.setSelectedDay(julainday);
		}

		if (previousMonthView != null)
		{
			previousMonthView.setSelectedDay(-1);
		}
	}

	public void updateEvents(MonthView mv, int id, SparseIntArray mEventDays)
	{
		// Math.abs(id - primaryPosition) < 1 holds only when id equals primaryPosition, so events
		// for any other page are dropped. The previous page's events are cleared whenever the
		// three guards pass, even if mv was not updated.
		if (primaryPosition != -1 && id != -1 && mv != null)
		{
			if (Math.abs(id - primaryPosition) < 1)
			{
				mv.setEvents(mEventDays);
			}
			if (previousMonthView != null)
			{
				previousMonthView.clearEvents();
			}
		}
	}

	/**
	 * Returns -1 before any page has become primary.
	 */
	public int getCurrentWeekStart()
	{
		if (currentMonthView != null)
		{
			return currentMonthView.getWeekStart();
		}
		else
		{
			return -1;
		}

	}

	/**
	 * Returns -1 before any page has become primary.
	 */
	public int getCurrentWeekCount()
	{
		if (currentMonthView != null)
		{
			return currentMonthView.getWeekCount();
		}
		else
		{
			return -1;
		}

	}

	/**
	 * @param weekStart
	 *            the weekStart to set
	 */
	public void setWeekStart(int weekStart)
	{
		// Only stores the value; pages already built keep theirs until instantiateItem creates
		// them again.
		this.weekStartDay = weekStart;
	}

	/**
	 * @return the weekStart
	 */
	public int getWeekStart()
	{
		return weekStartDay;
	}

	/**
	 * @param showWeekNum
	 *            the showWeekNum to set
	 */
	public void setShowWeekNum(boolean showWeekNum)
	{
		this.showWeekNum = showWeekNum;
	}

	/**
	 * @return the showWeekNum
	 */
	public boolean isShowWeekNum()
	{
		return showWeekNum;
	}

	/**
	 * @param showLunarCalendar
	 *            the showLunar to set
	 */
	public void setShowLunar(boolean showLunarCalendar)
	{
		this.showLunar = showLunarCalendar;
	}

	/**
	 * @return the showLunar
	 */
	public boolean isShowLunar()
	{
		return showLunar;
	}

	/**
	 * @return the timeZoneId
	 */
	public String getTimeZoneId()
	{
		return timeZoneId;
	}

	/**
	 * @param timeZoneId
	 *            the timeZoneId to set
	 */
	public void setTimeZoneId(String timeZoneId)
	{
		this.timeZoneId = timeZoneId;
	}

	public int getCurrentDayCount()
	{
		// Returns 0 when no page is primary.
		return currentMonthView != null ? currentMonthView.getDayCount() : 0;
	}
}
