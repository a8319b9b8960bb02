/*
 * Shows a calendar's days as pages of a ViewPager, where each page index is a Julian day minus a
 * fixed base, and fills each page's list with that day's items loaded asynchronously by
 * DayDataLoader. A page selection or date change loads the centre day plus its two neighbours.
 * After a short swipe, only the day or days not already loaded as neighbours are fetched. Loaded
 * items reach the page through bindDayData, which finds the page's ListView by using the page
 * index as its view id. Item clicks open a detail screen chosen by the item's type and log
 * analytics events. The loader runs between onResume and onPause, and EventController
 * EVENTS_CHANGED events or adapter data changes trigger a three-day reload.
 */
package com.lenovo.calendar.day;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.daydetail.DayDataLoader;
import com.lenovo.calendar.main.CalendarApplication;
import com.lenovo.calendar.main.CalendarLauncher;
import com.lenovo.calendar.main.EventController;
import com.lenovo.calendar.main.PreferenceUtils;
import com.lenovo.calendar.month.MonthMarker;
import com.lenovo.calendar.monthstyle2.DayListView;
import com.lenovo.calendar.subscription.ui.SubscriptionUtils;
import com.lenovo.calendar.util.HttpUtils2;
import com.lenovo.calendar.util.JulianCalendar;
import com.lenovo.calendar.util.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Acts as the list click listener for every day page, the adapter's data-change listener and an
 * EventController listener, so all three paths end in the same loading methods.
 */
@SuppressLint("ValidFragment")
public class DayDetailFragment extends Fragment implements
        AdapterView.OnItemClickListener,
        DayDetailAdapter.DataChangedListener, EventController.EventListener {

    /**
     * Pager with one page per day; it is nulled in onDestroy, which is why most methods check it
     * for null before use.
     */
    private ViewPager mViewPager;

    private CalendarApplication mApplication;
    private DayPageAdapter mDayPagerAdapter;
    /**
     * Created in onCreate, started in onResume and stopped in onPause; loadDay depends on it and
     * is reached only through those states.
     */
    private DayDataLoader mDayDataLoader;
    private Context context;
    protected int cachedDayCount = 4;
    protected int visibleDayCount = 4;
    protected boolean needsRefresh = false;
    /**
     * Static, so the listener passed to the most recent newInstance call is the one held for every
     * instance.
     */
    protected static DayListView.ScrollTopListener scrollTouchListener;
    /**
     * Both start at -1, meaning no page has been selected yet; the difference last minus current
     * decides which neighbour days need loading after a page change.
     */
    private int viewPagerIndex = -1, lastViewPagerIndex = -1;
    /**
     * Defers date moves to a later turn of the creating thread's looper: what 1 re-runs goToDate
     * and what 2 re-runs resetToDate, each with the current selectedDay; recycleDistantViews posts
     * what 2.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    goToDate(selectedDay);
                    break;
                case 2:
                    resetToDate(selectedDay);
                    break;
            }

        }
    };

    /**
     * The time goes into the arguments under "time" so onCreate can restore it; the scroll
     * listener is not kept in the arguments but in the static field.
     */
    public static DayDetailFragment newInstance(long timeMills, DayListView.ScrollTopListener dayScrollTouchListener) {
        scrollTouchListener = dayScrollTouchListener;
        DayDetailFragment f = new DayDetailFragment();
        Bundle args = new Bundle();
        args.putLong("time", timeMills);
        f.setArguments(args);
        return f;
    }

    MonthMarker monthWeekFragment = null;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Bundle args = getArguments();
        // A missing time or a time of 0 leaves selectedDay at the moment the fragment was
        // constructed.
        if (args != null) {
            long time = args.getLong("time", 0);
            if (time != 0) {
                selectedDay.setTimeInMillis(time);
            }
        }
        mDayDataLoader = new DayDataLoader(getActivity());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        String tz = PreferenceUtils.getTimeZone(activity, null);
        Time time = new Time(tz);
        long now = System.currentTimeMillis();
        time.set(now);
        // Kept for loadDay, which asks it whether almanac data should be included.
        mApplication = (CalendarApplication) activity.getApplication();
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.full_day_list, null);

        mViewPager = (ViewPager) layout.findViewById(R.id.main_day);
        // Day adapter
        mDayPagerAdapter = new DayPageAdapter(context, this);
        mViewPager.setAdapter(mDayPagerAdapter);
        // The page index is the selected Julian day minus the base; for example, a Julian day of
        // 2415761 opens page 10.
        int select = JulianCalendar.toJulianDay(selectedDay);
        // Julian day shown on the pager's first page
        int baseJulianDay = 2415751;

        mViewPager.setCurrentItem(select - baseJulianDay, true);

        // Replaces the activity stored in onAttach with the one currently hosting the fragment.
        context = getActivity();
        return layout;
    }

    /**
     * Success callback of loadDay; it drops the result if the fragment has lost its activity or
     * onDestroy has cleared the adapter.
     */
    private void bindDayData(int julianday, ArrayList<CalendarEvent> data) {
        Logger.info(TAG, "setAdapter: data.size() " + data.size() + " julianday " + julianday + " data " + data);
        if (getActivity() == null || mDayPagerAdapter == null) {
            return;
        }
        String tz = PreferenceUtils.getTimeZone(context, null);
        // Rebuilds the day from its Julian number in the preferred time zone, so the millisecond
        // equality test below marks only the page matching selectedDay exactly as selected.
        Calendar selectedDay = JulianCalendar.fromJulianDay(julianday, tz);
        ListView dayListView = findDayListView(julianday);
        // The page for this day may not exist (not yet created or already destroyed); its loaded
        // data is then discarded.
        if (dayListView != null) {
            dayListView.setOnItemClickListener(this);
            mDayPagerAdapter
                    .setData(data, selectedDay, dayListView, selectedDay.getTimeInMillis() == this.selectedDay.getTimeInMillis(),
                            julianday - 2415751);
        }
    }

    /**
     * Relies on each page view's id being its page index, the same assumption recycleDistantViews
     * makes with getId.
     */
    private ListView findDayListView(int julianday) {
        return (ListView) mViewPager.findViewById(julianday - 2415751);
    }

    /**
     * Applies the same neighbour-loading rule as onDayPageSelected, but centres it on selectedDay
     * instead of a given page position.
     */
    protected void loadCurrentDays() {
        int day = JulianCalendar.toJulianDay(selectedDay);
        final int mLastViewPagerIndex = lastViewPagerIndex;
        final int mViewPagerIndex = viewPagerIndex;
        Logger.debug(TAG, "load data mLastViewPagerIndex " + mLastViewPagerIndex + "  mViewPagerIndex " + mViewPagerIndex);
        if (mViewPager == null || mDayPagerAdapter == null) {
            return;
        }
        // No movement, or a first selection after -1, needs the centre day and both neighbours.
        if (mLastViewPagerIndex == mViewPagerIndex || (mLastViewPagerIndex == -1 && mViewPagerIndex != -1)) {
            loadDay(day);
            loadDay(day + 1);
            loadDay(day - 1);
            return;
        }

        // A jump of three or more pages shares no day with the previous three-day window, so all
        // three days are loaded.
        if (Math.abs(mLastViewPagerIndex - mViewPagerIndex) >= 3) {
            loadDay(day);
            loadDay(day + 1);
            loadDay(day - 1);
            return;
        }

        // For example, last 10 and current 9 gives 1: days 9+1 and 9 were loaded around 10, so
        // only day-1 is new; a difference of 2 leaves only day+1 already loaded.
        switch (mLastViewPagerIndex - mViewPagerIndex) {
            case 1:
                loadDay(day - 1);
                break;
            case -1:
                loadDay(day + 1);
                break;
            case 2:
                loadDay(day);
                loadDay(day - 1);
                break;
            case -2:
                loadDay(day);

                loadDay(day + 1);
                break;
        }
    }

    /**
     * Loads the days around the given pager position.
     */
    public void onDayPageSelected(int position) {
        // Rejects negative positions, including the -1 that refreshIfVisible passes before any
        // page was selected.
        if (position < 0) {
            return;
        }
        lastViewPagerIndex = viewPagerIndex;
        viewPagerIndex = position;
        // Converts the page index back into a Julian day by adding the base, the inverse of the
        // subtraction used when the page was chosen.
        int day = position + 2415751;
        final int mLastViewPagerIndex = lastViewPagerIndex;
        final int mViewPagerIndex = viewPagerIndex;
        Logger.debug(TAG, "load data mLastViewPagerIndex " + mLastViewPagerIndex + "  mViewPagerIndex " + mViewPagerIndex);
        if (mViewPager == null || mDayPagerAdapter == null) {
            return;
        }
        if (mLastViewPagerIndex == mViewPagerIndex || (mLastViewPagerIndex == -1 && mViewPagerIndex != -1)) {
            loadDay(day);
            loadDay(day + 1);
            loadDay(day - 1);
            return;
        }

        if (Math.abs(mLastViewPagerIndex - mViewPagerIndex) >= 3) {
            loadDay(day);
            loadDay(day + 1);
            loadDay(day - 1);
            return;
        }

        switch (mLastViewPagerIndex - mViewPagerIndex) {
            case 1:
                loadDay(day - 1);
                break;
            case -1:
                loadDay(day + 1);
                break;
            case 2:
                loadDay(day);
                loadDay(day - 1);
                break;
            case -2:
                loadDay(day);
                loadDay(day + 1);
                break;
        }
    }

    /**
     * Each call fills its own new list, so overlapping loads of different days never share a
     * result buffer; the second callback does nothing.
     */
    private void loadDay(final int julianDay) {
        final ArrayList<CalendarEvent> selectedDayData = new ArrayList<CalendarEvent>();
        mDayDataLoader.loadDayData(julianDay, selectedDayData, new Runnable() {
            @Override
            public void run() {
                bindDayData(julianDay, selectedDayData);
            }
        }, new Runnable() {
            @Override
            public void run() {

            }
        }, mApplication.isShowAlmanac());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Rows reporting id -1 are ignored.
        if (id == -1) {
            return;
        }
        // Event rows carry their CalendarEvent as the view tag; an untagged row is ignored, and
        // any other tag type would fail the cast.
        Object object = view.getTag();
        if (object == null) {
            return;
        }
        CalendarEvent event = (CalendarEvent) object;

        Logger.debug(TAG, "onItemClick " + event.getEventId() + " type " + event.getType());
        boolean allday = false;
        EventController controller = EventController.getInstance(getActivity());
        // map gets a sub_event label for "day_item_click", while mapfes is filled only by festival
        // types for "festival_ui"; both events are sent after the switch even when a map stays
        // empty.
        HashMap<String, String> map = new HashMap<String, String>();
        map.clear();
        HashMap<String, String> mapfes = new HashMap<String, String>();
        mapfes.clear();
        switch (event.getType()) {
            case 1: {
                map.put("sub_event", "birthday");
                CalendarLauncher.openBirthdayDetail(getActivity(), event.getEventId());
            }
            break;
            case 6: {
                map.put("sub_event", "event");
                // The event stores all-day as an int, where 1 means all-day.
                allday = event.getAllDay() == 1 ? true : false;
                // Calendar events open through the controller as a VIEW_EVENT carrying the event's
                // start and end times rather than through CalendarLauncher.
                controller.sendEventWithId(getActivity(), EventController.VIEW_EVENT, event.getEventId(), event.getStartTime(),
                        event.getEndTime(), 0, 0, EventController.EventInfo.buildExtra(0,
                        allday), event.getStartTime());
            }
            break;
            case 5:
            // Types 5 and 41 take the same reminder path.
            case 41: {
                map.put("sub_event", "reminder");
                CalendarLauncher.openReminderInfo(getActivity(), event.getEventId());
            }
            break;
            case 12: {
                map.put("sub_event", "remember");
                CalendarLauncher.openReminderInfo(getActivity(), event.getEventId());
            }
            break;
            case 13:
            case 14: {
                map.put("sub_event", "countdown");
                CalendarLauncher.openReminderInfo(getActivity(), event.getEventId());
            }
            break;
            case 8: {

                mapfes.put("sub_event", "festival_enter_other");
                map.put("sub_event", "festival");
                CalendarLauncher
                        .openFestivalDetailById(getActivity(), event.getYear(), event.getMonth(), event.getDay());
            }
            break;
            case 9: {
                mapfes.put("sub_event", "festival_enter_other");
                map.put("sub_event", "festival");
                // This festival call passes the event month minus one, unlike cases 8 and 10,
                // which pass getMonth unchanged.
                CalendarLauncher
                        .openFestivalDetail(getActivity(), event.getLunarYear(), event.getLunarMonth(), event.getLunarDay(),
                                event.getYear(), event.getMonth() - 1, event.getDay(), event.getFestivalId());
            }
            break;
            case 10: {
                mapfes.put("sub_event", "festival_enter_other");
                map.put("sub_event", "festival");
                CalendarLauncher
                        .openFestivalDetailFromCalendar(getActivity(), event.getYear(), event.getMonth(), event.getDay());
            }
            break;
            case 11: {
                map.put("sub_event", "almanac");
                CalendarLauncher.openAlmanac(getActivity(), event.julianDay);
            }
            break;
            case 3: {

                map.put("sub_event", "card");
                CalendarLauncher.editCreditCard(getActivity(), event.getEventId());
            }
            break;
            case 18: {
                map.put("sub_event", "grabvote");
                CalendarLauncher.openGrabVoteInfo(getActivity());
            }
            break;
            case 17: {
                map.put("sub_event", "subscription");
                // A web-page template opens the link in an in-app web view; a disabled template
                // opens nothing, but the click is still logged.
                if (SubscriptionUtils.isWebPage(event.getChannelTemplate())) {
                    HttpUtils2.openWebViewInApp(getContext(), event.getLinkUrl());
                } else if (!SubscriptionUtils.isDisabled(event.getChannelTemplate())) {
                    CalendarLauncher.openContentDetail(getActivity(), event.getEventId(), event.getTitle(), event.getTopImgUrl(),
                            event.getLinkUrl(), event.getStartTime(), event.getHasReminder(), event.getShowDetail(), event.getDetail());
                }
            }
            break;
            case 33: {
                map.put("sub_event", "grabvote");
                CalendarLauncher.openEditNote(getActivity(), event.getNoteId(), event.getTitle(),
                        event.getPicturePath1(), event.getPicturePath2(), event.getPicturePath3(),
                        event.getPicturePath4(), event.getPicturePath5(), event.getVoicePath(), event.getNoteTime());
            }

            break;
            // Cases 19 to 30 each open the festival detail for a fixed string resource and fixed
            // number and log the festival labels.
            case 26: {
                mapfes.put("sub_event", "festival_enter_other");
                map.put("sub_event", "festival");
                CalendarLauncher
                        .openFestivalDetailWithSolar(getActivity(), R.string.festival_lunar_bajiu, 2029);
            }
            break;
            case 27: {
                mapfes.put("sub_event", "festival_enter_other");
                map.put("sub_event", "festival");
                CalendarLauncher
                        .openFestivalDetailWithSolar(getActivity(), R.string.festival_lunar_jiujiu, 2030);
            }
            break;
            case 28: {
                mapfes.put("sub_event", "festival_enter_other");
                map.put("sub_event", "festival");
                CalendarLauncher
                        .openFestivalDetailWithSolar(getActivity(), R.string.festival_lunar_chufu, 2031);
            }
            break;
            case 29: {
                mapfes.put("sub_event", "festival_enter_other");
                map.put("sub_event", "festival");
                CalendarLauncher
                        .openFestivalDetailWithSolar(getActivity(), R.string.festival_lunar_zhongfu, 2032);
            }
            break;
            case 30: {
                mapfes.put("sub_event", "festival_enter_other");
                map.put("sub_event", "festival");
                CalendarLauncher
                        .openFestivalDetailWithSolar(getActivity(), R.string.festival_lunar_mofu, 2033);
            }
            break;
            case 19: {
                mapfes.put("sub_event", "festival_enter_other");
                map.put("sub_event", "festival");
                CalendarLauncher
                        .openFestivalDetailWithSolar(getActivity(), R.string.festival_lunar_shujiu, 2022);
            }
            break;
            case 20: {
                mapfes.put("sub_event", "festival_enter_other");
                map.put("sub_event", "festival");
                CalendarLauncher
                        .openFestivalDetailWithSolar(getActivity(), R.string.festival_lunar_erjiu, 2023);
            }
            break;
            case 21: {
                mapfes.put("sub_event", "festival_enter_other");
                map.put("sub_event", "festival");
                CalendarLauncher
                        .openFestivalDetailWithSolar(getActivity(), R.string.festival_lunar_sanjiu, 2024);
            }
            break;
            case 22: {
                mapfes.put("sub_event", "festival_enter_other");
                map.put("sub_event", "festival");
                CalendarLauncher
                        .openFestivalDetailWithSolar(getActivity(), R.string.festival_lunar_sijiu, 2025);
            }
            break;
            case 23: {
                mapfes.put("sub_event", "festival_enter_other");
                map.put("sub_event", "festival");
                CalendarLauncher
                        .openFestivalDetailWithSolar(getActivity(), R.string.festival_lunar_wujiu, 2026);
            }
            break;
            case 24: {
                mapfes.put("sub_event", "festival_enter_other");
                map.put("sub_event", "festival");
                CalendarLauncher
                        .openFestivalDetailWithSolar(getActivity(), R.string.festival_lunar_liujiu, 2027);
            }
            break;
            case 25: {
                mapfes.put("sub_event", "festival_enter_other");
                map.put("sub_event", "festival");
                CalendarLauncher
                        .openFestivalDetailWithSolar(getActivity(), R.string.festival_lunar_qijiu, 2028);
            }
            break;

            case 37: {
                map.put("sub_event", "analytical_credit_card");
                CalendarLauncher.openAnalyticalEventInfo(getActivity(), event.getEventId());
            }
            break;
            case 36: {
                map.put("sub_event", "analytical_plane_ticket");
                CalendarLauncher.openAnalyticalEventInfo(getActivity(), event.getEventId());
            }
            break;
            case 39: {
                map.put("sub_event", "analytical_health_check");
                CalendarLauncher.openAnalyticalEventInfo(getActivity(), event.getEventId());
            }
            break;
            case 42: {
                map.put("sub_event", "analytical_hotel");
                CalendarLauncher.openAnalyticalEventInfo(getActivity(), event.getEventId());
            }
            break;
            case 38: {
                map.put("sub_event", "analytical_train");
                CalendarLauncher.openAnalyticalEventInfo(getActivity(), event.getEventId());
            }
            break;
            // Unlisted types open nothing but still send both analytics events, with empty maps.
            default:

                break;
            case 40:
                map.put("sub_event", "advertisement_click");
                HttpUtils2.openWebViewInApp(getContext(), event.getLinkUrl());
                break;
        }

        MobclickAgent.onEvent(context, "day_item_click", map);
        MobclickAgent.onEvent(context, "festival_ui", mapfes);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the loader before refreshDayData issues its three loads.
        mDayDataLoader.start();
        refreshDayData();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with start in onResume, so loading only runs while the fragment is resumed.
        mDayDataLoader.stop();
    }

    @Override
    public void onDestroy() {

        if (mDayDataLoader != null) {
            mDayDataLoader = null;
        }

        if (mViewPager != null) {
            mViewPager.setOnPageChangeListener(null);
            mViewPager = null;
        }

        if (mDayPagerAdapter != null) {
            mDayPagerAdapter = null;
        }

        if (context != null) {
            context = null;
        }


        // Clearing pending messages stops a deferred goToDate or resetToDate from running after
        // the pager and adapter are gone.
        if (handler != null) {

            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        super.onDestroy();
    }

    /**
     * Starts as the construction time in the default time zone; onCreate may overwrite it from the
     * arguments, and goToDate and resetToDate replace it with clones.
     */
    private Calendar selectedDay = Calendar.getInstance(TimeZone
            .getDefault());

    /**
     * Does nothing when the target has the same year, month and date fields as selectedDay.
     * Otherwise it stores a clone and moves the pager when the new index differs from the
     * adapter's getJulianDay value. It then prunes pages, which may defer a resetToDate through
     * the handler.
     */
    public synchronized void goToDate(Calendar goToTime) {

        Logger.info(TAG, "goto time" + goToTime);

        if (selectedDay.get(Calendar.YEAR) == goToTime.get(Calendar.YEAR)
                && selectedDay.get(Calendar.MONTH) == goToTime
                .get(Calendar.MONTH)
                && selectedDay.get(Calendar.DATE) == goToTime
                .get(Calendar.DATE)) {
            return;
        }
        selectedDay = (Calendar) goToTime.clone();
        lastViewPagerIndex = viewPagerIndex;
        // Without views the new date is still remembered, so a later onCreateView or refresh uses
        // it.
        if (mViewPager == null || mDayPagerAdapter == null) {
            Logger.debug(TAG, "(mViewPager == null || mDayPagerAdapter == null");
            return;
        }
        int select = JulianCalendar.toJulianDay(goToTime);
        int baseJulianDay = 2415751;
        int index = select - baseJulianDay;
        if (index != mDayPagerAdapter.getJulianDay()) {
            viewPagerIndex = index;
            if (mViewPager != null) {
                mViewPager.setCurrentItem(index, true);
            }

            if (mDayPagerAdapter != null) {
                mDayPagerAdapter.setSelectedDay(goToTime, index);
            }
        }
        recycleDistantViews(selectedDay);
    }


    /**
     * Destroys pager children more than one page from the selected page and checks whether the
     * selected page itself exists; if it is absent, a resetToDate is posted. For example, with the
     * selected page 100 and child ids 98, 99, 100 and 101, page 98 is destroyed and no reset is
     * needed.
     */
    private synchronized void recycleDistantViews(Calendar mSelectedDay) {
        DayListView dv = null;
        int dayviewCount = mViewPager.getChildCount();
        int select = JulianCalendar.toJulianDay((Calendar) mSelectedDay.clone());
        int baseJulianDay = 2415751;
        int currentPosition = select - baseJulianDay;

        boolean firstWeekExisted = false;
        for (int i = 0; i < dayviewCount; i++) {
            dv = (DayListView) mViewPager.getChildAt(i);
            // A null child ends the scan; if this happens at the selected position, the count is
            // zeroed to force the reset below.
            if (dv == null) {
                if (i == currentPosition) {
                    dayviewCount = 0;
                }
                break;
            } else {
                int index = dv.getId();
                if (Math.abs(currentPosition - index) > 1) {
                    mDayPagerAdapter.destroyItem(mViewPager, index, dv);
                } else if (index == currentPosition) {
                    firstWeekExisted = true;
                }
            }
        }
        if (!firstWeekExisted || dayviewCount == 0) {
            // Removing first keeps at most one deferred reset pending however often this runs.
            this.handler.removeMessages(2);
            this.handler.sendEmptyMessage(2);
        }
    }

    /**
     * Unlike goToDate, it has no same-day check and calls notifyDataSetChanged before moving, so
     * the pager rebuilds its pages even for the current date.
     */
    public void resetToDate(Calendar goToTime) {
        selectedDay = (Calendar) goToTime.clone();
        lastViewPagerIndex = viewPagerIndex;
        if (mViewPager == null || mDayPagerAdapter == null) {
            Logger.debug(TAG, "(mViewPager == null || mDayPagerAdapter == null");
            return;
        }

        int select = JulianCalendar.toJulianDay(goToTime);
        int baseJulianDay = 2415751;
        int index = select - baseJulianDay;
        viewPagerIndex = index;
        mDayPagerAdapter.notifyDataSetChanged();
        if (mViewPager != null) {
            mViewPager.setCurrentItem(index, true);
        }

        if (mDayPagerAdapter != null) {
            mDayPagerAdapter.setSelectedDay(goToTime, index);
        }
    }

    /**
     * Always reloads the selected day and both neighbours, whatever the last pager movement was.
     */
    public void refreshDayData() {
        Logger.debug(TAG, "eventchanges ");
        if (mViewPager == null || mDayPagerAdapter == null) {
            return;
        }
        int day = JulianCalendar.toJulianDay(selectedDay);
        loadDay(day);
        loadDay(day + 1);
        loadDay(day - 1);
    }

    private static final String TAG = "DayDetialFragment";

    /**
     * Must stay in step with the type checked in onCalendarEvent; only EVENTS_CHANGED events cause
     * a refresh.
     */
    @Override
    public long getSupportedEventTypes() {
        return EventController.EVENTS_CHANGED;
    }

    @Override
    public void onCalendarEvent(EventController.EventInfo event) {
        // Every other event type is ignored, matching getSupportedEventTypes.
        if (event.eventType == EventController.EVENTS_CHANGED) {
            refreshDayData();

        }
    }

    @Override
    public void onDataChanged() {
        Logger.debug(TAG, "eventchanges ");
        refreshDayData();

    }

    public void setMonthWeekFragment(MonthMarker monthAndWeekFragment) {
        monthWeekFragment = monthAndWeekFragment;
    }

    /**
     * Maps a page position back to a calendar day in the preferred time zone and broadcasts GO_TO
     * with that day as both start and selected time, instead of moving the pager directly.
     */
    public void openDayAt(int position) {
        String mTimeZone = PreferenceUtils.getTimeZone(context, null);
        final Calendar mCalendar = JulianCalendar.fromJulianDay(2415751 + position, mTimeZone);

        EventController controller = EventController.getInstance(getActivity());
        controller.sendEvent(this, EventController.GO_TO, mCalendar,
                null, mCalendar, -1L, 0L, null,
                null);
    }

    /**
     * Passing the current index makes last and current equal in onDayPageSelected, so the full
     * three-day reload runs.
     */
    public void refreshIfVisible() {
        if (mViewPager == null || mDayPagerAdapter == null) {
            return;
        }
        if (mViewPager.getVisibility() == View.VISIBLE) {
            onDayPageSelected(viewPagerIndex);
        }
    }
}
