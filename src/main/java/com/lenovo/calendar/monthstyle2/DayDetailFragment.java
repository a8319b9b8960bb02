/*
 * Shows a swipeable pager of single-day event lists and loads each day's events in the background
 * around the visible page. A ViewPager position is a Julian day minus JULIAN_DAY_START, and
 * mSelectDate holds the chosen date. When the page changes or events change, onPageSelected loads
 * the current day and its neighbours through EventLoader, and setAdapterData hands each result to
 * DayPageAdapter for the matching ListView. Row clicks open a detail screen chosen by the event
 * type code and log a MobclickAgent event. The loader runs only between onResume and onPause.
 */
package com.lenovo.calendar.monthstyle2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.day.CalendarEvent;
import com.lenovo.calendar.main.CalendarApplication;
import com.lenovo.calendar.main.CalendarLauncher;
import com.lenovo.calendar.main.EventController;
import com.lenovo.calendar.main.PreferenceUtils;
import com.lenovo.calendar.subscription.ui.SubscriptionUtils;
import com.lenovo.calendar.util.HttpUtils2;
import com.lenovo.calendar.util.JulianCalendar;
import com.lenovo.calendar.util.Logger;
import com.lenovo.calweather.activity.MainActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

@SuppressLint("ValidFragment")
public class DayDetailFragment extends Fragment implements AdapterView.OnItemClickListener, EventController.EventListener,
		DayDetailAdapter.DataChangeListener {
	/**
	 * Static, so the listener passed to the most recent newInstance call is shared by every
	 * instance of this fragment.
	 */
	protected static DayListView.ScrollTopListener scrollListener;
	private Context context;

	private static final String TIME = "time";
	private static final String LOG_TAG = "DayDetialFragment";
	
	/**
	 * viewPaper of day page(only one days )
	 */
	private ViewPager viewPager;

	/**
	 * data adapter
	 */
	private DayPageAdapter dayPagerAdapter;
	private CalendarApplication application;

	/**
	 * dataManager is an async loader for our event items
	 */
	private EventLoader dataManager;

	/**
	 * The date travels in the arguments Bundle under TIME so that onCreate can read it back; the
	 * listener is stored in the static field above.
	 */
	public static DayDetailFragment newInstance(long timestamp,
			DayListView.ScrollTopListener dayScrollTouchListener) {
		scrollListener = dayScrollTouchListener;
		DayDetailFragment f = new DayDetailFragment();

		Bundle b = new Bundle();
		b.putLong(TIME, timestamp);
		f.setArguments(b);

		return f;
	}
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// A missing or zero timestamp keeps mSelectDate at its field default, the current time in
		// the default zone.
		Bundle args = getArguments();
		if (null != args) {
			// long time to calendar
			long timestamp = args.getLong(TIME, 0);
			if (timestamp != 0) {
				mSelectDate.setTimeInMillis(timestamp);
			}
		}

		// Created here and started in onResume, so no loads run before the fragment resumes.
		dataManager = new EventLoader(getActivity());
		touchslop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Also needed by setAdapterData and onItemClick before onCreateView reassigns it.
		context = activity;
		String tz = PreferenceUtils.getTimeZone(activity, null);
		Time tempTime = new Time(tz);
		tempTime.set(System.currentTimeMillis());

		// Kept for loadDayData, which reads isShowAlmanac for every load.
		application = (CalendarApplication) activity.getApplication();
	}

	/**
	 * Inflates the day pager and moves it to the selected date.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.full_day_list_style2, null);
		viewPager = (ViewPager) v.findViewById(R.id.main_day);
		dayPagerAdapter = new DayPageAdapter(context, this);
		viewPager.setAdapter(dayPagerAdapter);


		// Page index = Julian day - JULIAN_DAY_START; for example, Julian day 2415761 opens page
		// 10.
		final int initPosViewPager = JulianCalendar
				.toJulianDay(mSelectDate);
		viewPager.setCurrentItem(initPosViewPager - JULIAN_DAY_START, true);

		context = getActivity();

		return v;
	}

	/**
	 * set ListView data using the given data
	 * 
	 * @param julianDay
	 * @param data
	 */
	private void setAdapterData(int julianDay, ArrayList<CalendarEvent> data) {
		Logger.info(LOG_TAG, "setAdapter: data.size() " + data.size()
				+ " julianday " + julianDay + " data " + data);
		// Background loads can finish after the view or activity is gone, so late results are
		// dropped here.
		if (null == getActivity() || null == dayPagerAdapter) {
			return;
		}

		String tz = PreferenceUtils.getTimeZone(context, null);
		Calendar dateTime = JulianCalendar.fromJulianDay(julianDay, tz);


		// Null when that day's page has not been created, in which case the loaded data is not
		// applied.
		ListView listview = findDayListView(julianDay);

		if (null != listview) {
			listview.setOnItemClickListener(this);
			// The selected flag is true only when the day's millisecond value equals mSelectDate's
			// exactly. The last argument converts the Julian day back to a page index.
			dayPagerAdapter.setData(data, dateTime, listview, dateTime
					.getTimeInMillis() == mSelectDate.getTimeInMillis(), julianDay - JULIAN_DAY_START);
		}
	}

	/**
	 * @param julianday
	 * @return ListView with the given julian day,"null" if you can't find it
	 */
	private ListView findDayListView(int julianday) {
		// Finds the page's list by a view id equal to its page index.
		ListView listview = (ListView) viewPager.findViewById(julianday
				- JULIAN_DAY_START);
		return listview;
	}

	protected void loadNearbyDays() {
		final int day = JulianCalendar.toJulianDay(mSelectDate);
        final int lastViewPagerIndex = mLastViewPagerIndex;
        final int viewPagerIndex = mViewPagerIndex;
        Logger.debug(LOG_TAG, "load data mLastViewPagerIndex " + lastViewPagerIndex + "  mViewPagerIndex " + viewPagerIndex);
        if (viewPager == null || dayPagerAdapter == null) {
            return;
        }
        
        // A repeated index, or the first selection after -1, loads the whole window of the day,
        // day + 1 and day - 1. Here the centre comes from mSelectDate, not from the pager.
        if (lastViewPagerIndex == viewPagerIndex || (lastViewPagerIndex == -1 && viewPagerIndex != -1)) {
        	loadDayData(day);
        	loadDayData(day + 1);
        	loadDayData(day - 1);
        	return;
        }

		// Small moves load only the days that come newly into the window. The difference is last
		// minus current, so -1 means one page forward and only day + 1 is fetched.
		if (Math.abs(lastViewPagerIndex - viewPagerIndex) < 3) {
			switch (lastViewPagerIndex - viewPagerIndex) {
			case -2: {

				loadDayData(day);
				loadDayData(day + 1);

			}
				break;
			case 2: {
				loadDayData(day);
				loadDayData(day - 1);
			}
				break;
			case -1: {
				loadDayData(day + 1);
			}
				break;

			case 1: {
				loadDayData(day - 1);
			}
				break;
			default:
				break;
			}
		} else {
			loadDayData(day);
			loadDayData(day + 1);
			loadDayData(day - 1);
		}


	}
	
	/**
	 * position is a page index; a negative value, such as the -1 "nothing selected" marker, is
	 * ignored.
	 */
	public void onPageSelected(int position) {
        if(position < 0) {
            return;
        }
        // Shifts the history before the window logic below, which compares the previous index with
        // the new one.
        mLastViewPagerIndex = mViewPagerIndex;
        mViewPagerIndex = position;
		// From here on, position holds a Julian day rather than a page index.
		position += JULIAN_DAY_START;

        final int lastViewPagerIndex = mLastViewPagerIndex;
        final int viewPagerIndex = mViewPagerIndex;
        Logger.debug(LOG_TAG, "load data mLastViewPagerIndex " + lastViewPagerIndex + "  mViewPagerIndex " + viewPagerIndex);
        if (viewPager == null || dayPagerAdapter == null) {
            return;
        }
        
        // Reached from refreshCurrentPage with an unchanged index, so the current page and both
        // neighbours are reloaded.
        if (lastViewPagerIndex == viewPagerIndex || (lastViewPagerIndex == -1 && viewPagerIndex != -1)) {
        	loadDayData(position);
        	loadDayData(position + 1);
        	loadDayData(position - 1);
        	return;
        }
        
		// Example: last 10, current 12 gives -2, so the new page and the one after it are loaded.
		// Jumps of three or more pages reload all three days.
		if (Math.abs(lastViewPagerIndex - viewPagerIndex) < 3) {
			switch (lastViewPagerIndex - viewPagerIndex) {

			case -2: {

				loadDayData(position);
				loadDayData(position + 1);

			}
				break;
			case 2: {
				loadDayData(position);
				loadDayData(position - 1);
			}
				break;
			case -1: {
				loadDayData(position + 1);
			}
				break;

			case 1: {
				loadDayData(position - 1);
			}
				break;
			default:
				break;
			}
		} else {
			loadDayData(position);
			loadDayData(position + 1);
			loadDayData(position - 1);
		}
	}
	
	private void loadDayData(final int julianDay) {
		// A fresh list for each request, filled by the loader before the first Runnable pushes it
		// into the adapter.
		final ArrayList<CalendarEvent> selectedDayData = new ArrayList<CalendarEvent>();
		dataManager.loadEventsInBackground(julianDay, selectedDayData, new Runnable() {
			@Override
			public void run() {	
				setAdapterData(julianDay, selectedDayData);
			}
		}, new Runnable() {
			@Override
			public void run() {
				
			}
		}, application.isShowAlmanac());
	}

	/**{@inheritDoc}**/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Logger.debug(LOG_TAG, "onItemClick id:" + id);
		// Rows reporting id -1 are not opened.
		if (id == -1) {
			return;
		}
		// Each clickable row view carries its CalendarEvent as its tag.
		Object objectTag = view.getTag();
		if (null == objectTag) {
			return;
		}
		final CalendarEvent item = (CalendarEvent) objectTag;
		Logger.debug(LOG_TAG, "onItemClick " + item.getEventId() + " type "
				+ item.getType());
        final EventController controller = EventController.getInstance(getActivity());
        HashMap<String, String> map = new HashMap<String, String>();
        map.clear();
        HashMap<String, String> mapfes = new HashMap<String, String>();
        mapfes.clear();
        // The numeric type code chooses both the screen to open and the sub_event label; festival
        // types also fill mapfes.
        switch (item.getType()) {
        case 8:
        	mapfes.put("sub_event", "festival_enter_other");
			map.put("sub_event", "festival");
            CalendarLauncher.openFestivalDetailById(getActivity(), item.getYear(), item.getMonth(), item.getDay());
            break;
        case 11:
        	map.put("sub_event", "almanac");
            CalendarLauncher.openAlmanac(getActivity(), item.julianDay);
            break;
        case 3:
        	map.put("sub_event", "card");
            CalendarLauncher.editCreditCard(getActivity(), item.getEventId());
            break;
        case 5:
        case 41:
        	map.put("sub_event", "reminder");
            CalendarLauncher.openReminderInfo(getActivity(), item.getEventId());
            break;
        case 12:
        	map.put("sub_event", "remember");
            CalendarLauncher.openReminderInfo(getActivity(), item.getEventId());
            break;
        case 13:
        	map.put("sub_event", "countdown");
            CalendarLauncher.openReminderInfo(getActivity(), item.getEventId());
            break;
        case 6:
        	map.put("sub_event", "event");
            boolean isAllDay = 1 == item.getAllDay();
            // Opens the event viewer; the all-day flag comes from getAllDay() == 1.
            controller.sendEventWithId(getActivity(), EventController.VIEW_EVENT, item.getEventId(), item.getBeginTime(), item
                    .getEndTime(), 0, 0, EventController.EventInfo
                    .buildExtra(0, isAllDay), item.getStartTime());
            break;
        case 1:
        	map.put("sub_event", "birthday");
            CalendarLauncher.openBirthdayDetail(getActivity(), item.getEventId());
            break;
        case 10:
        	mapfes.put("sub_event", "festival_enter_other");
			map.put("sub_event", "festival");
            CalendarLauncher.openFestivalDetailFromCalendar(getActivity(), item.getYear(), item.getMonth(), item.getDay());
            break;
        case 9:
        	mapfes.put("sub_event", "festival_enter_other");
			map.put("sub_event", "festival");
            // Festival type 9 passes the lunar date and the solar date, with the solar month
            // reduced by one.
            CalendarLauncher.openFestivalDetail(getActivity(), item.getLunarYear(), item.getLunarMonth(), item.getLunarDay(),
                    (item.getYear()), item.getMonth() - 1, item.getDay(), item.getFestivalId());
            break;
        case 31:
        	map.put("sub_event", "weather");
        	Intent mIntent = new Intent(context, MainActivity.class);
			// Started from the stored context, so the new-task flag is set.
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			context.startActivity(mIntent);
            break;
        case 33:
        	map.put("sub_event", "grabvote");
        	CalendarLauncher.openEditNote(getActivity(), item.getNoteId(), item.getTitle(),
        			item.getPicturePath1(), item.getPicturePath2(), item.getPicturePath3(),
        			item.getPicturePath4(), item.getPicturePath5(), item.getVoicePath(), item.getNoteTime());
        	break;
        case 18:
        	map.put("sub_event", "grabvote");
        	CalendarLauncher.openGrabVoteInfo(getActivity());
        	break;
        case 20:
        	mapfes.put("sub_event", "festival_enter_other");
			map.put("sub_event", "festival");
        	// The festival cases from 19 to 30 each pass a string resource and a fixed integer.
        	CalendarLauncher.openFestivalDetailWithSolar(getActivity(), R.string.festival_lunar_erjiu,2023);
        	break;

        case 21:
        	mapfes.put("sub_event", "festival_enter_other");
			map.put("sub_event", "festival");
        	CalendarLauncher.openFestivalDetailWithSolar(getActivity(), R.string.festival_lunar_sanjiu,2024);
        	break;

        case 22:
        	mapfes.put("sub_event", "festival_enter_other");
			map.put("sub_event", "festival");
        	CalendarLauncher.openFestivalDetailWithSolar(getActivity(), R.string.festival_lunar_sijiu,2025);
        	break;
        case 23:
        	mapfes.put("sub_event", "festival_enter_other");
			map.put("sub_event", "festival");
        	CalendarLauncher.openFestivalDetailWithSolar(getActivity(), R.string.festival_lunar_wujiu,2026);
        	break;
        case 24:
        	mapfes.put("sub_event", "festival_enter_other");
			map.put("sub_event", "festival");
        	CalendarLauncher.openFestivalDetailWithSolar(getActivity(), R.string.festival_lunar_liujiu,2027);
        	break;
        case 25:
        	mapfes.put("sub_event", "festival_enter_other");
			map.put("sub_event", "festival");
        	CalendarLauncher.openFestivalDetailWithSolar(getActivity(), R.string.festival_lunar_qijiu,2028);
        	break;
        case 26:
        	mapfes.put("sub_event", "festival_enter_other");
			map.put("sub_event", "festival");
        	CalendarLauncher.openFestivalDetailWithSolar(getActivity(), R.string.festival_lunar_bajiu,2029);
        	break;
        case 27:
        	mapfes.put("sub_event", "festival_enter_other");
			map.put("sub_event", "festival");
        	CalendarLauncher.openFestivalDetailWithSolar(getActivity(), R.string.festival_lunar_jiujiu,2030);
        	break;
        case 28:
        	mapfes.put("sub_event", "festival_enter_other");
			map.put("sub_event", "festival");
        	CalendarLauncher.openFestivalDetailWithSolar(getActivity(), R.string.festival_lunar_chufu,2031);
        	break;
        case 29:
        	mapfes.put("sub_event", "festival_enter_other");
			map.put("sub_event", "festival");
        	CalendarLauncher.openFestivalDetailWithSolar(getActivity(), R.string.festival_lunar_zhongfu,2032);
        	break;
        case 30:
        	mapfes.put("sub_event", "festival_enter_other");
			map.put("sub_event", "festival");
        	CalendarLauncher.openFestivalDetailWithSolar(getActivity(), R.string.festival_lunar_mofu,2033);
        	break;
        case 19:
        	mapfes.put("sub_event", "festival_enter_other");
			map.put("sub_event", "festival");
        	CalendarLauncher.openFestivalDetailWithSolar(getActivity(), R.string.festival_lunar_shujiu,2022);
        	break;
        case 17:
        	map.put("sub_event", "subscription");
        	// Link-type templates open their URL in an in-app web view; non-clickable templates do
        	// nothing, but the click is still logged.
        	if (SubscriptionUtils.isLinkType(item.getChannelTemplate())){
        		HttpUtils2.openWebViewInApp(getContext(), item.getLinkUrl());
        	} else if (!SubscriptionUtils.isNonClickableType(item.getChannelTemplate())){
	        	CalendarLauncher.openContentDetail(getActivity(), item.getEventId(), item.getTitle(),
	        			item.getTopImgUrl(), item.getLinkUrl(), item.getStartTime(),
	        			item.getHasReminder(), item.getShowDetail(), item.getDetail());
        	}
        	break;
        case 40:
        	map.put("sub_event", "advertisement_click");
        	HttpUtils2.openWebViewInApp(getContext(), item.getLinkUrl());
			break;
        case 37:
        	map.put("sub_event", "analytical_credit_card");
        	CalendarLauncher.openAnalyticalEventInfo(getActivity(), item.getEventId());
			break;
        case 36:
        	map.put("sub_event", "analytical_plane_ticket");
        	CalendarLauncher.openAnalyticalEventInfo(getActivity(), item.getEventId());
			break;
        case 39:
        	map.put("sub_event", "analytical_health_check");
        	CalendarLauncher.openAnalyticalEventInfo(getActivity(), item.getEventId());
			break;
        case 42:
        	map.put("sub_event", "analytical_hotel");
        	CalendarLauncher.openAnalyticalEventInfo(getActivity(), item.getEventId());
			break;
        case 38:
        	map.put("sub_event", "analytical_train");
        	CalendarLauncher.openAnalyticalEventInfo(getActivity(), item.getEventId());
			break;
        default:
            break;
        }
        // Both events are sent for every click, even when a map stayed empty because the type
        // matched no case.
        MobclickAgent.onEvent(context, "day_item_click",map);
        MobclickAgent.onEvent(context, "festival_ui",mapfes);
	}

	/**{@inheritDoc}**/
	@Override
	public void onResume() {
		super.onResume();
		// The loader must be running before reloadEvents queues new loads.
		dataManager.start();
		reloadEvents();
	}

	/**{@inheritDoc}}**/
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	/**{@inheritDoc}**/
	@Override
	public void onPause() {
		super.onPause();
		// Stops background loading while the fragment is not visible; onResume restarts it.
		dataManager.stop();

	}
	/**{@inheritDoc}**/
	@Override
	public void onDestroy() {

		// These fields are cleared so that the null guards in reloadEvents, goToTime and
		// loadNearbyDays make later calls return early.
		if (dataManager != null) {
			dataManager = null;
		}
		if (viewPager != null) {

			viewPager.setOnPageChangeListener(null);
			viewPager = null;
		}
		if (dayPagerAdapter != null) {
			dayPagerAdapter = null;
		}
		if (context != null) {

			context = null;
		}
		if (handler != null) {
			// Drops pending messages so handleMessage cannot call goToTime after teardown.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		super.onDestroy();
	}

	/**
	 * go to time
	 * 
	 */
	public void goToTime(Calendar mSelectDay) {
		Logger.info(LOG_TAG, "goto time" + mSelectDay);
		// Only year, month and date are compared, so a different time on the same day changes
		// nothing.
		if (mSelectDate.get(Calendar.YEAR) == mSelectDay
				.get(Calendar.YEAR)
				&& mSelectDate.get(Calendar.MONTH) == mSelectDay
						.get(Calendar.MONTH)
				&& mSelectDate.get(Calendar.DATE) == mSelectDay
						.get(Calendar.DATE)) {
			return;
		}
		// A clone is stored so that later changes to the caller's Calendar do not move the
		// selection.
		mSelectDate = (Calendar) mSelectDay.clone();
        mLastViewPagerIndex = mViewPagerIndex;
		// Without views, the date is still recorded, and onCreateView will open on it later.
		if (viewPager == null || dayPagerAdapter == null) {

			Logger.info(LOG_TAG,
					"DayDetailFragment goto() mViewPager == null || mDayPagerAdapter == null");
			return;
		}

		int index = JulianCalendar.toJulianDay(mSelectDay)
				- JULIAN_DAY_START;

		// Compared against the computed page index, not the Julian day.
		if (dayPagerAdapter.getSelectedJulianDay() == index) {
			return;
		}

		mViewPagerIndex = index;
		if (viewPager != null) {
			viewPager.setCurrentItem(index, true);
		}

		if (dayPagerAdapter != null) {
			// Tells the adapter which day is highlighted, after the pager starts its animated
			// move.
			dayPagerAdapter.setSelectedDay(mSelectDay, index);
		}
	}

	/**
	 * refresh events
	 */
	public void reloadEvents() {
		Logger.debug(LOG_TAG, "eventchanges " );
		if (viewPager == null || dayPagerAdapter == null) {
			return;
		}
		// With no page selected yet, data is loaded around mSelectDate; otherwise the current page
		// is re-selected, which reloads its three-day window.
		if (mViewPagerIndex < 0) {
			loadNearbyDays();
		} else {
			refreshCurrentPage();
		}
	}

	/**
	 * Message 1 re-applies mSelectDate through goToTime.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				goToTime(mSelectDate);
				break;
			default:
				break;
			}
		}
	};

	/** start day */
	private static final int JULIAN_DAY_START = 2415751;
	/**
	 * Set from outside through setMonthAndWeekFragment.
	 */
	DayDetailMarker monthAndWeekFragment = null;

	public void setMonthAndWeekFragment(DayDetailMarker monthAndWeekFragment) {
		this.monthAndWeekFragment = monthAndWeekFragment;
	}
	/**
	 * Subscribes only to EVENTS_CHANGED, and onCalendarEvent checks the type again before
	 * reloading.
	 */
	@Override
	public long getSupportedEventTypes() {
		return EventController.EVENTS_CHANGED;
	}

	@Override
	public void onCalendarEvent(EventController.EventInfo event) {
		if (event.eventType == EventController.EVENTS_CHANGED) {
			reloadEvents();
		}
	}

	@Override
	public void onDataChanged() {
		Logger.debug(LOG_TAG, "eventchanges " );
		reloadEvents();
	}

	public void openEventForDay(int position) {

		String mTimeZone = PreferenceUtils.getTimeZone(context, null);
		// Turns a page index back into a Calendar day in the preferred time zone, then asks
		// EventController to go to that day.
		Calendar mCalendar = JulianCalendar.fromJulianDay(position + JULIAN_DAY_START, mTimeZone);
        final EventController controller = EventController.getInstance(getActivity());
        controller.sendEvent(this, EventController.GO_TO,
								mCalendar, null, mCalendar,  -1L,  0L, null, null);
	}
	
	private int touchslop;

	/**
	 * -1 means no page has been selected yet; the loading logic treats this as the first
	 * selection.
	 */
	private int mViewPagerIndex = -1;

	private int mLastViewPagerIndex = -1;

	/**
	 * Initialised when the fragment is constructed, so onCreate can overwrite it from the
	 * arguments.
	 */
	private Calendar mSelectDate = Calendar.getInstance(TimeZone.getDefault());
    /**
     * Re-selecting the same index makes the last and current indices equal, so the current day and
     * both neighbours are reloaded.
     */
    public void refreshCurrentPage() {
        if (viewPager != null && dayPagerAdapter != null) {
            onPageSelected(mViewPagerIndex);
        }
    }
}
