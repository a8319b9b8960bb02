/*
 * Supplies a ViewPager with one-week strips, using each page position directly as a week index and
 * building it on demand as a WeekView whose id is that position. Every new page is handed the
 * fragment's selected day. When a page becomes primary it either reports its position to the
 * fragment or, if its selected Julian day is -1, tells the fragment the week holds no selected
 * day. The previous primary page is kept so that selectDay and updateEvents can clear it.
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

import java.util.Calendar;

/**
 * pageradapter
 * 
 *
 */
public class WeekPageAdapter extends PagerAdapter
{
	private static final String LOG_TAG = "MonthPageAdapter";

	WeekView currentWeekView;

	WeekView previousWeekView;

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

	public WeekPageAdapter(MonthAndWeekFragmentStyle2 fragment, CalendarApplication app)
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
		// Fixed page count; each position from 0 to 7044 is passed straight to weekStartJulianDay.
		return 7045;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public int getItemPosition(Object object)
	{
		// Same id-to-position comparison as the month adapter: with current page 10, views 9 to 11
		// are rebuilt.
		View rightView = (View) object;
		int current = fragment.getCurrentWeekPage();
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
		Log.d(LOG_TAG, "weekpageradapter--instantiateItem: " + position);
		Calendar selectedCalendar = fragment.getSelectedDay();
		// Every page gets the Julian day of the same selected day, whichever week it shows.
		int selectDay = JulianCalendar.toJulianDay(selectedCalendar);
		// The page position itself is the week index, unlike month pages, which derive it from a
		// date.
		int julianMonday = JulianCalendar.weekStartJulianDay(position);
		WeekView weekView = new WeekView(app.getApplicationContext(), 1);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		weekView.setLayoutParams(lp);
		weekView.setClickable(true);
		weekView.setOnDayClickListener(fragment);
		// -1 goes first and the selected day second, the reverse of the month adapter.
		weekView.setWeekParams(-1, selectDay, showWeekNum, julianMonday,
				weekStartDay, selectedCalendar.getTimeZone().getID());

		// Runs before the view is added to the container, using whatever size getWidth and
		// getHeight report at that moment.
		weekView.layoutCells(weekView.getWidth(), weekView.getHeight());

		weekView.setSelectedDay(selectDay);
		weekView.setId(position);
		container.addView(weekView);

		return weekView;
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
		if (currentWeekView != object)
		{
			 Log.d(LOG_TAG, "cr1--setPrimaryItem1: "+position);
			// The old page must be saved before currentWeekView is overwritten so that selectDay
			// and updateEvents can clear it.
			previousWeekView = currentWeekView;
			primaryPosition = position;
			currentWeekView = (WeekView) object;
			currentWeekView.setVisibility(View.VISIBLE);
			 Log.d("xxxacme", "cr1--setPrimaryItem2: "+currentWeekView.getSelectedJulianDay());
			
			// A page whose selected Julian day is -1 triggers onNoSelectedDayInWeek instead of the
			// page-selection callbacks, so onWeekPageSelected runs only for pages that hold a
			// selection.
			if(currentWeekView.getSelectedJulianDay()==-1)
			{ 
				fragment.onNoSelectedDayInWeek();
				
			}else{
				// Passes 2 here, where MonthPageAdapter passes 1.
				fragment.onPageSelected(2, position);
				fragment.onWeekPageSelected(position);
			}
			
		}
	}

	public void selectDay(int julainday)
	{
		 Log.d(LOG_TAG, "cr1--setSelectedDay: "+julainday+"mCurrentWeekView != null "+(currentWeekView != null));
		 
		// The day is set on the primary page and the previous page is given -1, so only one week
		// shows a selection.
		if (currentWeekView != null)
		{
			currentWeekView.setSelectedDay(julainday);
		}

		if (previousWeekView != null)
		{
			previousWeekView.setSelectedDay(-1);
		}
	}

	public void updateEvents(WeekView wv, int id, SparseIntArray arr)
	{
		if (primaryPosition != -1 && id != -1 && wv != null)
		{
			// True only when id equals primaryPosition. The previous page's events are cleared
			// whenever the three guards pass.
			if (Math.abs(id - primaryPosition) < 1)
			{
				wv.setEvents(arr);
			}
			if (previousWeekView != null)
			{
				previousWeekView.clearEvents();
			}
		}
	}

	/**
	 * Returns -1 before any page has become primary.
	 */
	public int getCurrentWeekStart()
	{
		if (currentWeekView != null)
		{
			 
			return currentWeekView.getWeekStart();
		}
		else
		{
			return -1;
		}

	}

	public int getCurrentWeekCount()
	{
		if (currentWeekView != null)
		{
			return currentWeekView.getWeekCount();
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
}
