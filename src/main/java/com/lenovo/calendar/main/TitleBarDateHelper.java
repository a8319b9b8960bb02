/*
 * Builds the month-and-year title text for a title bar showing one selected day. setDate records
 * the day and redraws only when the calendar date changes in the stored time zone. pause and
 * resume toggle a flag that blocks or allows drawing. updateTitle formats the month with the
 * platform date utilities, adds the year, and picks the layout by locale.
 */
package com.lenovo.calendar.main;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import com.lenovo.calendar.R;
import com.lenovo.calendar.theme.ThemeManager2;
import com.lenovo.calendar.util.DialogHelper;

import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

public class TitleBarDateHelper {
	private final Context context;

	private boolean resumed;
	AllInOneActivity.TitleBarViewsBasic titleBarViews;
	private ThemeManager2 themeUtils;
	private CalendarApplication application;
	private final StringBuilder formatBuilder;
	private final Formatter formatter;
	/**
	 * Day shown in the title, in epoch milliseconds. It starts at 0, so the first setDate for any
	 * day other than the epoch's date in the chosen zone triggers a redraw.
	 */
	private long currentTimeMillis;

	/**
	 * Assigned only by setDate, from the stored time-zone preference. updateTitle formats in this
	 * zone, so the title uses the zone read at the most recent setDate call.
	 */
	private String timeZoneId;

	public TitleBarDateHelper(CalendarApplication cApplication,
			AllInOneActivity.TitleBarViewsBasic titleBar, ThemeManager2 themeUtils) {
		application = cApplication;
		context = cApplication.getApplicationContext();
		titleBarViews = titleBar;
		this.themeUtils = themeUtils;

		formatBuilder = new StringBuilder(50);
		formatter = new Formatter(formatBuilder, Locale.getDefault());

		cApplication.getResources();
	}

	public void refresh() {
		updateTitleIfResumed();
	}

	public void pause() {
		resumed = false;
	}

	/**
	 * The flag is set before refreshing because refresh draws only while resumed.
	 */
	public void resume() {
		resumed = true;
		refresh();
	}

	private void updateTitleIfResumed() {
		if (!resumed)
			Log.d("TitleBarHelper", "not resumed, don't update title");
		else
			updateTitle();
	}

	public void setDate(long time) {
		timeZoneId = PreferenceUtils.getTimeZone(context, null);

		Calendar mNewCalendar = Calendar.getInstance(TimeZone
				.getTimeZone(timeZoneId));
		mNewCalendar.setTimeInMillis(time);
		Calendar mOldCalendar = Calendar.getInstance(TimeZone
				.getTimeZone(timeZoneId));
		mOldCalendar.setTimeInMillis(currentTimeMillis);
		// Compares year, month and day rather than raw millis. Moving within one day (e.g. 09:00
		// to 17:00) causes no redraw, while crossing midnight in the zone does.
		if (mNewCalendar.get(Calendar.YEAR) != mOldCalendar
				.get(Calendar.YEAR)
				|| mNewCalendar.get(Calendar.MONTH) != mOldCalendar
						.get(Calendar.MONTH)
				|| mNewCalendar.get(Calendar.DAY_OF_MONTH) != mOldCalendar
						.get(Calendar.DAY_OF_MONTH)) {
			currentTimeMillis = time;
			refresh();
		}
	}

	private void updateTitle() {
		Calendar mCalendar = Calendar.getInstance(TimeZone
				.getTimeZone(timeZoneId));
		mCalendar.setTimeInMillis(this.currentTimeMillis);

		// The builder and formatter are reused for every title, and formatDateRange appends to the
		// builder, so it must be emptied first.
		this.formatBuilder.setLength(0);
		String date_month;
		// These flags request the abbreviated month alone, with no day or year; the year is
		// appended from the Calendar below.
		date_month = DateUtils.formatDateRange(context, formatter,
				currentTimeMillis, currentTimeMillis,
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR
						| DateUtils.FORMAT_NO_MONTH_DAY
						| DateUtils.FORMAT_ABBREV_MONTH,
				timeZoneId).toString();
		if (DialogHelper.isChineseLocale()) {
			int year = mCalendar.get(Calendar.YEAR);
			String year_unit = context.getResources().getString(
					R.string.year_suffix);

			// Treats the last character as the month unit, so this branch expects the formatted
			// month to end in a one-character suffix. For example, a 3-character text gives a
			// 2-character month part and a 1-character unit.
			String month = date_month.substring(0, date_month.length() - 1);
			String month_unit = date_month.substring(date_month.length() - 1);
			titleBarViews.mMonthText.setText(String.valueOf(year) + year_unit
					+ month + month_unit);

		} else {
			int year = mCalendar.get(Calendar.YEAR);
			// Other locales show the month, the literal " , " separator, then the year.
			titleBarViews.mMonthText.setText(date_month + " , "
					+ String.valueOf(year));
		}
	}
}
