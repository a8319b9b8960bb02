/*
 * Drives a title bar that shows the selected date, a lunar date and relative-day label, a weekday
 * header row, and a weather summary for today. setDate stores the day and redraws only when the
 * calendar date changes; refreshTitle redraws the date text while resumed and always rebuilds the
 * header. resume reloads the week-start and week-number settings, refreshes, and then loads
 * weather through showToday. Weather is read from a local weather database by matching each
 * forecast's Julian day to today's.
 */
package com.lenovo.calendar.main;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.theme.ThemeManager2;
import com.lenovo.calweather.activity.MainActivity;
import com.lenovo.calweather.data.AddedCity;
import com.lenovo.calweather.data.AirInfo;
import com.lenovo.calweather.data.CurrentConditions;
import com.lenovo.calweather.data.Forcast;
import com.lenovo.calweather.db.WeatherDatabase;
import com.lenovo.calweather.util.CityManager;
import com.lenovo.util.DateLabelUtils;
import com.lenovo.calendar.util.DialogHelper;
import com.lenovo.calendar.util.JulianCalendar;
import com.lenovo.calendar.util.LunarCalendarUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

public class TitleBarWeatherHelper {
	private final Context context;

	private boolean resumed;
	private boolean showWeekLabel;
	AllInOneActivity.TitleBarViews titleBarViews;
	private ThemeManager2 themeUtils;
	private CalendarApplication application;
	/**
	 * Text colour for the weekday header entries that are not Sunday or Saturday, taken from
	 * resources once in the constructor.
	 */
	private int weekdayColor;
	/**
	 * Colour for the Sunday and Saturday headers. It comes from the theme and is read again on
	 * every updateWeekHeader, so a theme change shows on the next refresh.
	 */
	private int weekendColor;
	/**
	 * Shortest upper-case weekday names. Index 0 is Sunday and index 6 is Saturday (the Calendar
	 * constant minus one); filled by initDayNames.
	 */
	private String[] dayNames;
	/**
	 * Read on resume from the app's week-start setting and used only as an offset in
	 * updateWeekHeader.
	 */
	private int firstDayOfWeek;
	private final StringBuilder formatBuilder;
	private final Formatter formatter;
	/**
	 * City last read from the weather database in updateWeather; null means no city is set.
	 */
	private AddedCity city = null;
	private long currentTimeMillis;

	private String timeZoneId;

	public TitleBarWeatherHelper(CalendarApplication cApplication,
			AllInOneActivity.TitleBarViews titleBar, ThemeManager2 themeUtils) {
		application = cApplication;
		context = cApplication.getApplicationContext();
		titleBarViews = titleBar;
		this.themeUtils = themeUtils;

		formatBuilder = new StringBuilder(50);
		formatter = new Formatter(formatBuilder, Locale.getDefault());

		Resources res = cApplication.getResources();
		weekendColor = themeUtils.getHighlightColor();
		weekdayColor = res.getColor(R.color.month_day_names_color);

		initDayNames();
	}

	/**
	 * Date text is drawn only while resumed, but the week header is rebuilt on every call.
	 */
	public void refreshTitle() {
		updateTitleIfResumed();
		updateWeekHeader();
	}

	/**
	 * Uses the current time, not currentTimeMillis, so the weather line always reflects today's
	 * Julian day whatever date the title shows. It also refreshes timeZoneId.
	 */
	public void showToday() {
		timeZoneId = PreferenceUtils.getTimeZone(context, null);

		Calendar mCalendar = Calendar.getInstance(TimeZone
				.getTimeZone(timeZoneId));
		int julianDay = JulianCalendar.toJulianDay(mCalendar);
		updateWeather(julianDay);
	}

	public void pause() {
		resumed = false;
	}

	/**
	 * The week start and week-number flag are reloaded before refreshing so the header uses the
	 * current settings. The weather line is loaded last.
	 */
	public void resume() {
		resumed = true;
		firstDayOfWeek = CalendarPositionUtils.getFirstDayOfWeek(context,
				application.getWeekStartSetting());
		showWeekLabel = application.isShowWeekNumber();
		refreshTitle();
		showToday();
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
		// Same day comparison as the date title: only a change of year, month or day in the zone
		// stores the time and redraws.
		if (mNewCalendar.get(Calendar.YEAR) != mOldCalendar
				.get(Calendar.YEAR)
				|| mNewCalendar.get(Calendar.MONTH) != mOldCalendar
						.get(Calendar.MONTH)
				|| mNewCalendar.get(Calendar.DAY_OF_MONTH) != mOldCalendar
						.get(Calendar.DAY_OF_MONTH)) {
			currentTimeMillis = time;
			refreshTitle();
		}
	}

	private void updateTitle() {
		Calendar mCalendar = Calendar.getInstance(TimeZone
				.getTimeZone(timeZoneId));
		mCalendar.setTimeInMillis(this.currentTimeMillis);
		// The current moment in the same zone; the relative-day label compares it with the shown
		// date.
		Calendar mBaseCalendar = Calendar.getInstance(TimeZone
				.getTimeZone(timeZoneId));

		this.formatBuilder.setLength(0);
		String date_month;
		date_month = DateUtils.formatDateRange(context, formatter,
				currentTimeMillis, currentTimeMillis,
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR
						| DateUtils.FORMAT_NO_MONTH_DAY
						| DateUtils.FORMAT_ABBREV_MONTH,
				timeZoneId).toString();
		// The Chinese layout spreads year plus suffix, month number, month unit, and day plus
		// suffix across the four buttons. It always sets the lunar date and the relative-day
		// label.
		if (DialogHelper.isChineseLocale()) {
			int year = mCalendar.get(Calendar.YEAR);
			String year_unit = context.getResources().getString(
					R.string.year_suffix);
			titleBarViews.mMonthButton1.setText(String.valueOf(year) + year_unit);

			// Splits off the last character of the formatted month as its unit, so the month text
			// is expected to end in a one-character suffix.
			String month = date_month.substring(0, date_month.length() - 1);
			String month_unit = date_month.substring(date_month.length() - 1);
			titleBarViews.mMonthButton2.setText(month);
			titleBarViews.mMonthButton3.setText(month_unit);

			int day = mCalendar.get(Calendar.DATE);
			String day_unit = context.getResources().getString(
					R.string.day_suffix);
			titleBarViews.mMonthButton4.setText(String.valueOf(day) + day_unit);

			String lunar = LunarCalendarUtil.getInstance(context).getLunarDateString(
					mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
					mCalendar.get(Calendar.DAY_OF_MONTH));
			// If the lunar lookup returns null, the button keeps its previous text.
			if (lunar != null) {
				titleBarViews.mLunarMonthButton.setText(lunar);
			}

			titleBarViews.mLunarCountdownButton.setText(DateLabelUtils.getRelativeDayLabel(context, mBaseCalendar,
					mCalendar, false));
		} else {
			int year = mCalendar.get(Calendar.YEAR);
			int day = mCalendar.get(Calendar.DATE);
			// Other locales build month, " day", " , " and year across the same four buttons.
			titleBarViews.mMonthButton1.setText(date_month);
			titleBarViews.mMonthButton2.setText(" " + String.valueOf(day));
			titleBarViews.mMonthButton3.setText(" , ");
			titleBarViews.mMonthButton4.setText(String.valueOf(year));

			titleBarViews.mLunarMonthButton.setVisibility(View.VISIBLE);
			// The lunar preference decides whether the lunar button stays visible and which flag
			// value is passed to the relative-day label.
			if (PreferenceUtils.getBoolean(context,
					"preferences_show_lunar", false)) {
				String lunar = LunarCalendarUtil.getInstance(context)
						.getLunarDateString(mCalendar.get(Calendar.YEAR),
								mCalendar.get(Calendar.MONTH),
								mCalendar.get(Calendar.DAY_OF_MONTH));
				if (lunar != null) {
					titleBarViews.mLunarMonthButton.setText(lunar);
				}
				titleBarViews.mLunarCountdownButton.setText(DateLabelUtils.getRelativeDayLabel(context,
						mBaseCalendar, mCalendar, false));
			} else {
				titleBarViews.mLunarMonthButton.setVisibility(View.GONE);
				titleBarViews.mLunarCountdownButton.setText(DateLabelUtils.getRelativeDayLabel(context,
						mBaseCalendar, mCalendar, true));
			}
		}
	}

	private void updateWeekHeader() {
		ViewGroup mDayNamesHeader = this.titleBarViews.mDayNamesHeader;
		TextView label = (TextView) mDayNamesHeader.findViewById(R.id.wk_label);

		if (showWeekLabel) {
			label.setVisibility(View.VISIBLE);
		} else {
			label.setVisibility(View.GONE);
		}

		// For example, with firstDayOfWeek 1 the offset is 0: child 1 gets dayNames[1] and child 7
		// gets dayNames[7 % 7 = 0]. With firstDayOfWeek 2, child 1 gets dayNames[2] and child 6
		// gets dayNames[0].
		int offset = this.firstDayOfWeek - 1;
		int idx, color;
		weekendColor = themeUtils.getHighlightColor();
		// Children 1 to 7 are the day columns; the loop does not touch child 0.
		for (int i = 1; i < 8; i++) {
			label = (TextView) mDayNamesHeader.getChildAt(i);
			idx = (offset + i) % 7;
			label.setText(this.dayNames[idx]);
			label.setVisibility(View.VISIBLE);

			// dayNames index 6 is Saturday, index 0 is Sunday
			if (idx == 6) {
				color = weekendColor;
				label.setTextColor(color);
			} else if (idx == 0) {
				color = weekendColor;
				label.setTextColor(color);
			} else {
				color = this.weekdayColor;
				label.setTextColor(color);
			}
		}
		mDayNamesHeader.invalidate();
	}

	protected void initDayNames() {
		this.dayNames = new String[7];
		// Calendar.SUNDAY through SATURDAY are 1 to 7, so i - 1 maps them to indexes 0 to 6.
		for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
			this.dayNames[i - 1] = DateUtils.getDayOfWeekString(i,
					DateUtils.LENGTH_SHORTEST).toUpperCase();
		}
	}

	/**
	 * Fills the location text with one of four outcomes. With no city it shows a prompt to set
	 * one. A city with no forecasts shows the city with "--/--". If no forecast falls on
	 * selectedDay, it shows an update-failed message. Otherwise it shows city, temperature,
	 * weather and air quality.
	 */
	private void updateWeather(int selectedDay) {
		if (context != null) {
			city = WeatherDatabase.getCurrentCity(context);
			// context is the application context, so the weather screen is started with
			// FLAG_ACTIVITY_NEW_TASK, as the platform requires outside an activity. An analytics
			// event is logged first.
			titleBarViews.mWeatherLayout
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							MobclickAgent.onEvent(
									context, "click_weather");
							Intent intent = new Intent(
									context, MainActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					});
			titleBarViews.mWeatherLayout.setVisibility(View.VISIBLE);
			TextView mLocation = (TextView) titleBarViews.mWeatherLayout
					.findViewById(R.id.location_tv);
			StringBuilder stringBuilder = new StringBuilder();
			if (city == null) {
				stringBuilder.append(context.getString(R.string.city_set));
				mLocation.setText(stringBuilder.toString());
			} else {
				ArrayList<Forcast> forcastWeatherList = WeatherDatabase
						.queryForecasts(context, city.getmCityServerId());
				if (forcastWeatherList != null
						&& forcastWeatherList.size() > 0) {
					Log.i("TitleBarHelper", "setWeather: data is ready");
					int index = -1;
					Forcast forcastWeather = forcastWeatherList.get(0);
					// Each forecast's epoch date is in seconds, scaled to milliseconds, then
					// turned into a Julian day in the preference zone. The first forecast matching
					// selectedDay wins.
					for (int i = 0; i < forcastWeatherList.size(); i++) {
						forcastWeather = forcastWeatherList.get(i);
						long mEpochDate = forcastWeather.getmEpochDate();
						Calendar mCalendar = Calendar
								.getInstance(TimeZone
										.getTimeZone(PreferenceUtils.getTimeZone(
												context, null)));
						mCalendar.setTimeInMillis(1000 * mEpochDate);
						int julianDay = JulianCalendar
								.toJulianDay(mCalendar);
						if (selectedDay == julianDay) {
							index = i;
							break;
						}
					}
					// forcastWeather still holds the matched item because the loop breaks on the
					// match.
					if (index >= 0) {
						String celsiur = context
								.getString(R.string.celsiur);
						String dayWeather = forcastWeather.getmWeatherDay();
						String nightWeather = forcastWeather
								.getmWeatherNight();
						String weather = dayWeather;
						// When day and night weather differ, they are joined with a connector
						// string; identical values are shown once.
						if (!TextUtils.equals(dayWeather, nightWeather)) {
							weather = dayWeather
									+ context
											.getString(R.string.city_disc_to)
									+ nightWeather;
						}
						stringBuilder.append(city.getmCityName());

						CurrentConditions currentConditions = WeatherDatabase.queryCurrentConditions(
								context, city.getmCityServerId());
						// Without current conditions only the city name is appended, with no
						// temperature, weather or air line.
						if (currentConditions != null) {
							// An epoch date of 0 is read as no reading and shown as "--" in place
							// of a temperature.
							if (currentConditions.getmEpochDate() != 0) {
								stringBuilder
										.append("  "
												+ currentConditions
														.getmTemperature()
												+ celsiur);
							} else {
								stringBuilder.append("  --");
							}
							stringBuilder.append("  " + weather);
							stringBuilder.append("\n");
							AirInfo airInfo = currentConditions
									.getmAirInfo();
							// AQI and PM both 0 is treated as missing and shown as "--". Otherwise
							// it shows the PM label and value, then the text for the AQI level
							// from CityManager.
							if (airInfo.getValueAQI() == 0
									&& airInfo.getValuePM() == 0) {
								stringBuilder.append("--");
							} else {

								stringBuilder.append(context
										.getResources()
										.getString(R.string.pm_25)
										+ airInfo.getValuePM()
										+ "/"
										+ context.getString(CityManager
												.getAqiLevelRes(airInfo.getValueAQI())));
							}

						}
					} else {
						Log.i("TitleBarHelper", "setWeather: data is overtime");
						stringBuilder.append(context
								.getString(R.string.weather_update_failed));
					}
					mLocation.setText(stringBuilder.toString());
					return;
				} else {
					stringBuilder.append(city.getmCityName() + " --/--"
							+ context.getString(R.string.celsiur));
					mLocation.setText(stringBuilder.toString());
					return;
				}
			}
		}
	}
}
