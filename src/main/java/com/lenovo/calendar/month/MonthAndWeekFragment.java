/*
 * Hosts a month pager and a week pager inside a SlidingPaneLayout, with a DayDetailFragment child
 * in list_frame, and keeps all three pointed at one shared selectedDate. User input comes in
 * through onMonthPositionSelected, onWeekPositionSelected and onDayClicked. These update
 * selectedDate and send GO_TO events through EventController tagged 101 to 104, and
 * onCalendarAction handles the same tags to move the other pager or the detail view. Visual work
 * is deferred through the handler, which refreshes adapters, toggles drag touch, opens the panel
 * and runs stepped slide animations. Event data for the visible range is loaded by DayDataLoader
 * between onResume and onPause and pushed into the page views. Both adapters exist only after
 * onActivityCreated, so refreshViews and the handler's refresh cases depend on it having run.
 */
package com.lenovo.calendar.month;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.calendar.R;
import com.lenovo.calendar.daydetail.DayDataLoader;
import com.lenovo.calendar.day.DayDetailFragment;
import com.lenovo.calendar.main.CalendarApplication;
import com.lenovo.calendar.main.CalendarPositionUtils;
import com.lenovo.calendar.main.EventController;
import com.lenovo.calendar.main.PreferenceUtils;
import com.lenovo.calendar.theme.ThemeManager2;
import com.lenovo.calendar.util.JulianCalendar;
import com.lenovo.calendar.util.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

public class MonthAndWeekFragment extends Fragment implements EventController.EventListener,
        SlidingPaneLayout.PanelSlideListener, WeekView.DayClickListener, MonthMarker {
    /**
     * Application object set in onAttach; it supplies the week-start setting, the time zone id and
     * the show-week-number and show-lunar flags that refreshViews compares against both adapters.
     */
    CalendarApplication app;
    /**
     * Loads per-day event data for a Julian day range; created in onCreate, started in onResume,
     * stopped in onPause and released in onDestroy.
     */
    DayDataLoader eventLoader;
    private final static String TAG = "MonthAndWeekFragment";

    /**
     * Application context from onAttach, used for preference lookups and analytics calls; cleared
     * in onDestroy.
     */
    private Context appContext;

    /**
     * The last time this view was synchronized.
     */
    private Time lastSyncTime;

    /**
     * Pixel offsets read from dimension resources in onCreate; weekViewOffset also sets how far
     * onPanelSlide translates the week pager.
     */
    private int monthViewOffset;
    private int weekViewOffset;
    /**
     * True after onPanelExpanded and false after onPanelCollapsed; getViewMode maps it to
     * LIST_FRAGMENT or MONTH_FRAGMENT, and onMonthPositionSelected only pauses drag touch while it
     * is false.
     */
    private boolean expandedPanel;
    private ViewPager monthPager, weekPager;

    /**
     * Handler message codes; all six values are distinct, so the single switch in handleMessage
     * can dispatch them.
     */
    private static final int REQUEST_FRAGMENT = 1;
    private static final int ENABLE_TOUCH_EVENT = 2;

    /*****************
     * animation*
     *****************/
    private static final int START_ANIMATION_EXPANDING = 5;
    private static final int START_ANIMATION_EXPANDED = 6;
    private static final int REFRESH_WEEK_VIEW = 3;
    private static final int REFRESH_MONTH_VIEW = 4;

    /**
     * Request types for reloadEvents and loadEvents; they choose whether positions and day ranges
     * come from the month or the week side.
     */
    private static final int LOAD_EVENT_REQUEST_TYPE_MONTH = 1;
    private static final int LOAD_EVENT_REQUEST_TYPE_WEEK = 2;

    /**
     * Return values of getViewMode.
     */
    private static final int MONTH_FRAGMENT = 1;
    private static final int LIST_FRAGMENT = 2;

    private SlidingPaneLayout slidingLayout;
    /**
     * Set while onPanelSlide is firing and cleared when the panel settles collapsed or expanded.
     */
    private boolean panelSliding;
    private DayDetailFragment dayDetailFragment;
    EventController eventDispatcher;
    private MonthPageAdapter monthAdapter;
    private WeekPageAdapter weekAdapter;
    private int firstDayOfWeek;
    private boolean useAltCalendar;

    /**
     * The date shown by both pagers and the detail fragment; created in the default time zone,
     * then rebuilt in the app's time zone on every onResume.
     */
    private Calendar selectedDate = Calendar.getInstance(TimeZone.getDefault());
    /**
     * Progress value stepped only by the START_ANIMATION_* handler cases; onPanelSlide's parameter
     * of the same name hides it there.
     */
    private float slideOffset = 0;
    /**
     * Held true while onCalendarAction handles tag 101, so that updateSelectedDate, if re-entered
     * during that work, skips its own refresh.
     */
    private boolean updatingSelection = false;
    /**
     * When true, onPanelCollapsed and onPanelExpanded do nothing.
     */
    private boolean ignoreCallbacks = false;
    private ThemeManager2 themeManager = null;

    /**
     * Attached to the month pager in onCreateView and detached in onDestroy; all three callbacks
     * are empty.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int i) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };
    /**
     * Created during construction, so it posts to the looper of the thread that builds the
     * fragment; refresh cases run after the current call returns, once the pagers have already
     * been moved.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_FRAGMENT:
                    openPanel();
                    break;
                case ENABLE_TOUCH_EVENT:
                    // Re-enables dragging 200 ms after onMonthPositionSelected turned it off.
                    slidingLayout.setEnableDragViewTouchEvents(true);
                    break;
                case REFRESH_WEEK_VIEW:
                    if (weekAdapter != null) {
                        // Rebinds the week pages, then marks selectedDate's Julian day as selected
                        // again.
                        weekAdapter.notifyDataSetChanged();
                        int selectedDay = JulianCalendar.toJulianDay(selectedDate);
                        weekAdapter.selectDay(selectedDay);
                    }
                    break;
                case REFRESH_MONTH_VIEW:
                    if (monthAdapter != null && monthPager != null) {
                        monthAdapter.notifyDataSetChanged();
                        // Month position is computed in selectedDate's own time zone, as
                        // everywhere else in this class.
                        int position = CalendarPositionUtils.getMonthPosition(selectedDate, selectedDate.getTimeZone().getID());
                        int selectedMonthDay = JulianCalendar.toJulianDay(selectedDate);
                        if (null != monthPager) {
                            monthPager.setCurrentItem(position);
                        }
                        if (null != monthAdapter) {
                            monthAdapter.selectDay(selectedMonthDay);
                        }
                    }
                    break;
                // Each step moves slideOffset half the remaining way to 1 and reschedules itself
                // 10 ms later, handing the layout slideOffset squared. Example: from 0 the offsets
                // go 0.5, 0.75, 0.875 and are sent as 0.25, 0.5625, 0.765625; the next step would
                // be 0.0625, not above 0.1, so the panel snaps to 1.
                case START_ANIMATION_EXPANDING:
                    float delta;
                    if (slideOffset < 1) {
                        delta = (1 - slideOffset) / 2;
                        slideOffset += delta;
                        if (slideOffset < 1 && delta > 0.1f) {
                            slidingLayout.slideTo(slideOffset * slideOffset, 0);
                            // Removing before posting keeps at most one pending step, so repeated
                            // triggers never run two step chains at once.
                            handler.removeMessages(START_ANIMATION_EXPANDING);
                            handler.sendEmptyMessageDelayed(START_ANIMATION_EXPANDING, 10);
                        } else {
                            slidingLayout.slideTo(1, 0);
                        }
                    } else {
                        handler.removeMessages(START_ANIMATION_EXPANDING);
                    }
                    break;
                // Halves slideOffset every 10 ms toward 0, passed unsquared, and only runs when
                // slideOffset is strictly between 0 and 1. Example: from 0.5 it goes 0.25, 0.125,
                // 0.0625, 0.03125, 0.015625; the next step is 0.0078125, not above 0.01, so the
                // panel snaps to 0.
                case START_ANIMATION_EXPANDED:
                    float offset;
                    if (slideOffset < 1 && slideOffset > 0) {
                        offset = slideOffset / 2;
                        slideOffset -= offset;
                        if (slideOffset > 0 && offset > 0.01) {
                            Logger.debug("ceshi0722", "handler START_ANIMATION_EXPANDED: " + slideOffset);
                            slidingLayout.slideTo(slideOffset, 0);
                            handler.removeMessages(START_ANIMATION_EXPANDED);
                            handler.sendEmptyMessageDelayed(START_ANIMATION_EXPANDED, 10);
                        } else {
                            Logger.debug("ceshi0722", "handler START_ANIMATION_EXPANDED2222: ");
                            slidingLayout.slideTo(0.0f, 0);
                        }
                    } else {
                        handler.removeMessages(START_ANIMATION_EXPANDED);
                    }
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Selects the current time so selectedDate holds a value before arguments or saved state
     * override it.
     */
    public MonthAndWeekFragment() {
        setSelectedTimeMillis(System.currentTimeMillis());
    }

    /**
     * Returns a new instance of this fragment configured to show the view
     * specified by {@code timeMillis}
     *
     * @param timeMillis The time to be shown by the view in milliseconds since
     *                   epoch time
     */
    public static MonthAndWeekFragment newInstance(long timeMillis) {
        // The time is stored under the "time" key that onCreate reads, where a value of 0 counts
        // as absent.
        MonthAndWeekFragment fragment = new MonthAndWeekFragment();
        Bundle args = new Bundle();
        args.putLong("time", timeMillis);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are applied before super.onCreate; a stored 0 keeps the constructor's current
        // time.
        Bundle args = getArguments();
        if (args != null) {
            long mMonthDate = args.getLong("time", 0);
            if (mMonthDate != 0) {
                setSelectedTimeMillis(mMonthDate);
            }
        }
        super.onCreate(savedInstanceState);

        final Resources r = getResources();
        // If a dimension is missing the exception is only logged and that offset keeps its default
        // of 0.
        try {
            monthViewOffset = r.getDimensionPixelSize(R.dimen.monthview_offset);
            weekViewOffset = r.getDimensionPixelSize(R.dimen.weekview_offset);
        } catch (Resources.NotFoundException e) {
            Logger.debug("MonthAndWeekFragment", "resouce not found");
        }

        // getActivity() is usable here because onAttach runs before onCreate.
        eventLoader = new DayDataLoader(getActivity());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        appContext = activity.getApplicationContext();
        // The cast requires the activity's Application to be a CalendarApplication, otherwise a
        // ClassCastException is thrown.
        app = (CalendarApplication) activity.getApplication();
    }

    @Override
    public void onDestroyView() {
        // eventDispatcher is still null if onActivityCreated never ran, so there is nothing to
        // deregister.
        if (eventDispatcher != null) {
            eventDispatcher.deregisterEventHandler(Integer.valueOf(R.id.list_frame));
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Settings are read again on every resume, so changes made while paused reach
        // refreshViews, which compares them with the adapters.
        firstDayOfWeek = CalendarPositionUtils.getFirstDayOfWeek(appContext, app.getWeekStartSetting());
        useAltCalendar = PreferenceUtils.isUseAltCalendar(appContext);
        // Rebuilds selectedDate from its Julian day in the app's current time zone, so a time zone
        // change keeps the same calendar day.
        selectedDate = JulianCalendar.fromJulianDay(JulianCalendar.toJulianDay(selectedDate), app.getTimeZoneId());
        refreshViews();
        // Loading starts after refreshViews has posted any adapter refreshes.
        eventLoader.start();
    }


    @Override
    public void onPause() {
        super.onPause();
        if (eventLoader != null) {
            eventLoader.stop();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.month_and_week_layout, container, false);
        weekPager = (ViewPager) v.findViewById(R.id.main_week);
        slidingLayout = (SlidingPaneLayout) v.findViewById(R.id.sliding_layout);
        monthPager = (ViewPager) v.findViewById(R.id.main_month);
        monthPager.setOnPageChangeListener(pageChangeListener);
        // These offsets come from the dimension lookups in onCreate(). They stay 0 if those resources
        // were not found.
        slidingLayout.setPanelExpandedOffset(weekViewOffset);
        slidingLayout.setPanelCollapsedOffset(monthViewOffset);
        // Drag starts enabled; onMonthPositionSelected pauses it briefly and the
        // ENABLE_TOUCH_EVENT message turns it back on.
        slidingLayout.setEnableDragViewTouchEvents(true);
        slidingLayout.setPanelSlideListener(this);
        themeManager = ThemeManager2.getInstance(getActivity());
        View bottomLineView = v.findViewById(R.id.main_fragment_bottom_line);
        bottomLineView.setBackgroundColor(themeManager.getBottomLineColor());
        return v;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // Applied after onCreate's arguments, so a saved selection wins; -1 means nothing was
            // saved.
            long timeInMilis = savedInstanceState.getLong("selectDay", -1);
            if (timeInMilis != -1) {
                setSelectedTimeMillis(timeInMilis);
            }
        }
        eventDispatcher = EventController.getInstance(getActivity());
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // The detail fragment receives the selected time and the sliding layout, so this must run
        // after onCreateView has found that layout.
        dayDetailFragment = DayDetailFragment.newInstance(selectedDate.getTimeInMillis(), slidingLayout);
        if (dayDetailFragment != null) {
            // Registered under list_frame; the override onDestroyView() removes this registration using the
            // same id.
            eventDispatcher.registerEventHandler(R.id.list_frame, dayDetailFragment);
            ft.replace(R.id.list_frame, dayDetailFragment);
        }
        // commit throws IllegalStateException once state has been saved; the exception is logged
        // and the transaction is dropped.
        try {
            ft.commit();
        } catch (IllegalStateException e) {
            Log.d("MonthAndWeekFragment", "something wrong in MonthAndWeekFragment onActivityCreated function");
        }

        // Adapters are created last; refreshViews, loadEvents and the handler's refresh cases need
        // both to be non-null.
        monthAdapter = new MonthPageAdapter(this, app);
        monthPager.setAdapter(monthAdapter);
        weekAdapter = new WeekPageAdapter(this, app);
        weekPager.setAdapter(weekAdapter);
    }

    @Override
    public void onDestroy() {
        if (monthPager != null) {
            monthPager.setOnPageChangeListener(null);
        }
        if (weekPager != null) {
            weekPager.setOnPageChangeListener(null);
        }
        if (slidingLayout != null) {
            slidingLayout.setPanelSlideListener(null);
        }
        // Destroys loader id 0 through the LoaderManager; the DayDataLoader itself was stopped in
        // onPause.
        getLoaderManager().destroyLoader(0);
        monthAdapter = null;
        weekAdapter = null;
        if (handler != null) {
            // Dropping every queued message keeps pending refreshes and animation steps from
            // running against the fields cleared below.
            handler.removeCallbacksAndMessages(null);
        }
        if (dayDetailFragment != null) {
            dayDetailFragment = null;
        }
        if (eventDispatcher != null) {
            eventDispatcher = null;
        }

        if (lastSyncTime != null) {
            lastSyncTime = null;
        }
        // From here selectedDate is null, so getters, refreshViews and the position helpers must
        // not be called on a destroyed fragment.
        if (selectedDate != null) {
            selectedDate = null;
        }

        if (eventLoader != null) {
            eventLoader = null;
        }

        if (appContext != null) {
            appContext = null;
        }
        if (app != null) {
            app = null;
        }

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Same key and millisecond form that the restore in onActivityCreated() reads back, with -1 there meaning
        // absent.
        outState.putLong("selectDay", selectedDate.getTimeInMillis());
        // Records now in the preferred time zone on each save; hasDayChanged compares against it
        // on a later refreshViews.
        lastSyncTime = new Time(PreferenceUtils.getTimeZone(appContext, null));
        lastSyncTime.setToNow();
        super.onSaveInstanceState(outState);
    }

    /**
     * @return The selected date
     */
    public Calendar getSelectedDate() {
        // Returns the live instance, not a copy, so callers that modify it change the fragment's
        // selection.
        return selectedDate;
    }

    /**
     * @param time which will be viewed
     */
    public synchronized void setSelectedDate(Calendar time) {
        // Stores a clone so later changes to the caller's calendar do not move the selection;
        // synchronized covers only this assignment, and readers do not synchronize.
        selectedDate = (Calendar) time.clone();
    }

    /**
     * @param timeMillis which will be viewed in milliseconds since epoch time
     */
    public void setSelectedTimeMillis(long timeMillis) {
        // Changes selectedDate in place and keeps its current time zone.
        selectedDate.setTimeInMillis(timeMillis);
    }


    /**
     * Moves both pagers to the selected date and refreshes the adapters when
     * the display settings or the current day have changed.
     */
    public void refreshViews() {
        // Nothing is moved or refreshed unless isAdded() returns true.
        if (isAdded()) {
            // The week page index is the week number of the selected Julian day, counted with the
            // current first day of week.
            int selectedWeek = JulianCalendar.weekIndexOf(JulianCalendar.toJulianDay(selectedDate), firstDayOfWeek);
            int selectedDay = JulianCalendar.toJulianDay(selectedDate);

            weekPager.setCurrentItem(selectedWeek);
            weekAdapter.selectDay(selectedDay);
            // Each term compares an adapter setting with the app's; the XOR terms are true when
            // the two flags differ. A null adapter time zone id never triggers this branch on its
            // own.
            if (weekAdapter.getWeekStartDay() != firstDayOfWeek
                    || (weekAdapter.isShowWeekNum() ^ app.isShowWeekNumber())
                    || (weekAdapter.isShowLunar() ^ app.isShowLunar())
                    || (weekAdapter.getTimeZoneId() != null && !weekAdapter.getTimeZoneId().equals(app.getTimeZoneId()))) {

                weekAdapter.setWeekStartDay(firstDayOfWeek);
                weekAdapter.setShowWeekNum(app.isShowWeekNumber());
                weekAdapter.setShowLunar(app.isShowLunar());
                weekAdapter.setTimeZoneId(app.getTimeZoneId());
                // The rebind is posted, so it runs after the pager has already moved to the
                // selected week above.
                handler.sendEmptyMessage(REFRESH_WEEK_VIEW);
                dayDetailFragment.refreshIfVisible();
            }
            // Same check for the month adapter; the detail fragment is refreshed only by the week
            // branch and the day-change branch.
            int position = CalendarPositionUtils.getMonthPosition(selectedDate, selectedDate.getTimeZone().getID());
            monthPager.setCurrentItem(position);
            monthAdapter.selectDay(selectedDay);
            if (monthAdapter.getWeekStartDay() != firstDayOfWeek
                    || (monthAdapter.isShowWeekNum() ^ app.isShowWeekNumber())
                    || (monthAdapter.isShowLunar() ^ app.isShowLunar())
                    || (monthAdapter.getTimeZoneId() != null && !monthAdapter.getTimeZoneId().equals(app.getTimeZoneId()))) {

                monthAdapter.setWeekStartDay(firstDayOfWeek);
                monthAdapter.setShowWeekNum(app.isShowWeekNumber());
                monthAdapter.setShowLunar(app.isShowLunar());
                monthAdapter.setTimeZoneId(app.getTimeZoneId());

                handler.sendEmptyMessage(REFRESH_MONTH_VIEW);
            }

            // Both pagers and the detail view are refreshed when the date has changed since the
            // last saved state.
            if (hasDayChanged()) {
                handler.sendEmptyMessage(REFRESH_MONTH_VIEW);
                handler.sendEmptyMessage(REFRESH_WEEK_VIEW);
                dayDetailFragment.refreshIfVisible();
            }
        }
    }

    /**
     * Compares year and day of year of now with lastSyncTime, both in the preferred time zone;
     * before the first onSaveInstanceState lastSyncTime is null and the result is false. Example:
     * saved on day 365 of one year and checked on day 1 of the next, the years differ, so it
     * returns true.
     */
    private boolean hasDayChanged() {
        boolean isChanged = false;
        if (lastSyncTime != null) {
            String timeZone = PreferenceUtils.getTimeZone(getActivity().getApplicationContext(), null);
            Time time = new Time(timeZone);
            time.setToNow();
            if (time.year != lastSyncTime.year
                    || time.yearDay != lastSyncTime.yearDay) {
                isChanged = true;
            }
        }
        return isChanged;
    }

    /**
     * Destroys week pages more than one week away from the selected week and notes whether the
     * selected week is still among the pager's children; if it is not, or a child is null, a full
     * week refresh is posted. Example: with selected week 2000, pages 1999 to 2001 stay and page
     * 1998 is destroyed.
     */
    private synchronized void refreshWeekView(Calendar mSelectedDay) {
        Logger.info(TAG, "cr1--refreshWeekView enter");
        boolean currentWeekViewExisted = false;
        int weekCount = weekPager.getChildCount();
        int currentPosition = JulianCalendar.weekIndexOf(JulianCalendar.toJulianDay(mSelectedDay), firstDayOfWeek);

        for (int i = 0; i < weekCount; i++) {
            WeekView wv = (WeekView) weekPager.getChildAt(i);
            if (wv == null) {
                // A null child sets the count to 0, which forces the refresh below.
                weekCount = 0;
                break;
            }
            int firstJulianDay = wv.getFirstJulianDay();
            int firstWeek = JulianCalendar.weekIndexOf(firstJulianDay, firstDayOfWeek);
            if (Math.abs(currentPosition - firstWeek) > 1) {
                // The page is looked up by view id, so each week page must carry its week index as
                // its id.
                WeekView weekView = (WeekView) weekPager.findViewById(firstWeek);
                weekAdapter.destroyItem(weekPager, firstWeek, weekView);
            } else if (firstWeek == currentPosition) {
                currentWeekViewExisted = true;
            }
        }
        if (!currentWeekViewExisted || weekCount == 0) {
            //refresh current weekview
            handler.sendEmptyMessage(REFRESH_WEEK_VIEW);
        }

    }

    /**
     * Only checks whether the selected month's page is among the pager's children and posts a
     * month refresh otherwise; it destroys nothing. The argument is only logged, and positions
     * come from selectedDate.
     */
    private void refreshMonthView(Calendar selectedDay) {
        int monthCount = monthPager.getChildCount();
        Calendar tmpCalendar = null;
        Logger.info(TAG, "cr1--refreshView: " + selectedDay + "\n" + "cr1--monthCount=" + monthCount);
        boolean currentMonthViewExisted = false;
        int currentMonthPosition = CalendarPositionUtils.getMonthPosition(selectedDate, selectedDate.getTimeZone().getID());


        for (int i = 0; i < monthCount; i++) {
            Logger.info(TAG, "i: " + i);
            MonthView mv = (MonthView) monthPager.getChildAt(i);
            if (mv == null) {
                monthCount = 0;
                break;
            }
            int firstDay = mv.getFirstJulianDay();
            // Each page's first Julian day is turned back into a Calendar so its month position
            // can be compared with the selected one.
            tmpCalendar = JulianCalendar.fromJulianDay(firstDay, selectedDate.getTimeZone().getID());
            int position = CalendarPositionUtils.getMonthPosition(tmpCalendar, selectedDate.getTimeZone().getID());
            Logger.info(TAG, "cr1--firstDay: " + firstDay);
            if (position == currentMonthPosition) {
                currentMonthViewExisted = true;
            }
        }
        if (!currentMonthViewExisted || monthCount == 0) {
            handler.sendEmptyMessage(REFRESH_MONTH_VIEW);
        }

    }


    /**
     * Works out the page position of selectedDate for the request type; any other type leaves -1.
     */
    public void reloadEvents(int requestType) {
        int position = -1;
        if (LOAD_EVENT_REQUEST_TYPE_MONTH == requestType) {
            position = CalendarPositionUtils.getMonthPosition(selectedDate, selectedDate.getTimeZone().getID());
        } else if (LOAD_EVENT_REQUEST_TYPE_WEEK == requestType) {
            position = JulianCalendar.weekIndexOf(JulianCalendar.toJulianDay(selectedDate), firstDayOfWeek);
        }
        loadEvents(requestType, position);
    }

    /**
     * The day range comes from the adapter's first and last Julian days, and the end calendar is
     * built from lastDay + 1, so the end bound lies one day past lastDay. An unknown request type
     * leaves both days at -1.
     */
    public void loadEvents(int requestType, int position) {
        int fistDay = -1;
        int lastDay = -1;
        final int finalPosition = position;
        if (LOAD_EVENT_REQUEST_TYPE_MONTH == requestType) {
            fistDay = monthAdapter.getFirstJulianDay();
            lastDay = monthAdapter.getLastJulianDay();
        } else if (LOAD_EVENT_REQUEST_TYPE_WEEK == requestType) {
            fistDay = weekAdapter.getFirstJulianDay();
            lastDay = weekAdapter.getLastJulianDay();
        }
        Calendar mCalendarStart = JulianCalendar.fromJulianDay(fistDay, PreferenceUtils.getTimeZone(appContext, null));
        Calendar mCalendarEnd = JulianCalendar.fromJulianDay(lastDay + 1, PreferenceUtils.getTimeZone(appContext, null));

        // Filled by the loader; its size later decides which pager receives it in applyEventData.
        final SparseIntArray list = new SparseIntArray();

        // The first Runnable applies the data to the page at finalPosition, the copy that the
        // anonymous class can capture; the second Runnable is empty.
        eventLoader.load(position, list, fistDay, lastDay, mCalendarStart.getTimeInMillis(), mCalendarEnd.getTimeInMillis(), useAltCalendar, new Runnable() {
            @Override
            public void run() {
                applyEventData(finalPosition, list);
            }
        }, new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * Routes by size: more than 7 entries go to the month page at position, 7 or fewer to the week
     * page. Pages are found by view id equal to position, so a detached page or a cleared adapter
     * drops the data.
     */
    private void applyEventData(int position, SparseIntArray data) {
        if (data != null) {
            if (data.size() > 7) {
                MonthView mv = (MonthView) monthPager.findViewById(position);
                if (mv != null && monthAdapter != null) {
                    monthAdapter.updateEvents(mv, position, data);
                }
            } else {
                WeekView wv = (WeekView) weekPager.findViewById(position);
                if (wv != null && weekAdapter != null) {
                    weekAdapter.updateEvents(wv, position, data);
                }
            }
        }
    }

    /**
     * While the panel is collapsed, dragging is disabled and any pending re-enable is cancelled,
     * so the 200 ms timer restarts on every page change.
     */
    public void onMonthPositionSelected(int position) {
        if (!expandedPanel) {
            slidingLayout.setEnableDragViewTouchEvents(false);
            handler.removeMessages(ENABLE_TOUCH_EVENT);
            handler.sendEmptyMessageDelayed(ENABLE_TOUCH_EVENT, 200);
        }
        Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone(PreferenceUtils.getTimeZone(appContext, null)));
        JulianCalendar.setCalendarToMonth(mCalendar, position);
        // Keeps the selected day of month, clamped to the new month's length. Example: 31 January
        // moved to a February of 28 days becomes 28 February.
        int monthDay = Math.min(selectedDate.get(Calendar.DAY_OF_MONTH), mCalendar.getActualMaximum(Calendar.DATE));
        mCalendar.set(Calendar.DAY_OF_MONTH, monthDay);
        setSelectedDate(mCalendar);

        int selectedJulianDay = JulianCalendar.toJulianDay(selectedDate);
        monthAdapter.selectDay(selectedJulianDay);
        // Tag 102 is answered in onCalendarAction by moving the week pager to the new selection.
        eventDispatcher.sendEvent(this, EventController.GO_TO, mCalendar, null, mCalendar, -1,
                102L, null, null);
    }

    public void onWeekPositionSelected(int position) {
        // Calendar.DAY_OF_WEEK runs 1 for Sunday to 7 for Saturday, so subtracting 1 gives 0 to 6.
        int weekDay = selectedDate.get(Calendar.DAY_OF_WEEK);
        weekDay = weekDay - 1;
        // Carries the selected weekday into the week at position, taking the week-start preference
        // into account.
        int julianMonday = JulianCalendar.weekStartJulianDay(position);
        int weekStart = PreferenceUtils.getWeekStart(appContext);
        int selectedJulianDay = CalendarPositionUtils.getJulianDayInWeek(julianMonday, weekDay, weekStart);
        Calendar mCalendar = JulianCalendar.fromJulianDay(selectedJulianDay, PreferenceUtils.getTimeZone(appContext, null));
        setSelectedDate(mCalendar);

        weekAdapter.selectDay(selectedJulianDay);
        // Tag 103 is answered in onCalendarAction by moving the detail view and the month pager.
        eventDispatcher.sendEvent(this, EventController.GO_TO, mCalendar, null, mCalendar, -1,
                103L, null, null);
    }

    public void updateSelectedDate(Calendar mCalendar) {

        // Ignored while a panel-open request is pending or while onCalendarAction is handling tag
        // 101.
        if (!handler.hasMessages(REQUEST_FRAGMENT) && !updatingSelection) {
            setSelectedDate(mCalendar);
            refreshViews();
            if (dayDetailFragment != null) {
                dayDetailFragment.goToDate(mCalendar);
            }
        }
    }

    /**
     * notify changed to reload events
     */
    public void onEventsChanged() {
        Logger.debug("MonthAndWeekFragment", "eventsChanged");
        // Only visible pagers reload; the week pager is INVISIBLE while the panel is collapsed.
        if (weekPager != null && weekPager.getVisibility() == View.VISIBLE) {
            reloadEvents(LOAD_EVENT_REQUEST_TYPE_WEEK);
        }
        if (monthPager != null && monthPager.getVisibility() == View.VISIBLE) {
            reloadEvents(LOAD_EVENT_REQUEST_TYPE_MONTH);
        }
    }

    @Override
    public long getSupportedEventTypes() {
        // Event type bit mask reported to EventController for this listener.
        return 4224L;
    }

    @Override
    public void onCalendarEvent(EventController.EventInfo event) {
        // Only EVENTS_CHANGED triggers a reload; other delivered types are ignored.
        if (event.eventType == EventController.EVENTS_CHANGED) {
            onEventsChanged();
        }
    }

    /*************
     * page slide listener*
     *************/

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // At offset 0 the month pager is transparent at 90% scale, at 0.5 half opaque at 95%, and
        // at 1 opaque at full size, while the week pager moves up by weekViewOffset times the
        // offset.
        panelSliding = true;
        weekPager.setVisibility(View.VISIBLE);

        monthPager.setAlpha(slideOffset);

        float scale = 0.9f + (0.1f * slideOffset);
        monthPager.setScaleX(scale);
        monthPager.setScaleY(scale);
        weekPager.setTranslationY(-weekViewOffset * slideOffset);
    }

    @Override
    public void onPanelCollapsed(View panel) {
        Logger.debug("MonthAndWeekFragment", "onPanelCollapsed");
        if (!ignoreCallbacks) {
            // Collapsed is month mode: the week pager is hidden and month events are reloaded.
            expandedPanel = false;
            panelSliding = false;
            weekPager.setVisibility(View.INVISIBLE);

            reloadEvents(LOAD_EVENT_REQUEST_TYPE_MONTH);
        }
    }

    @Override
    public void onPanelExpanded(View panel) {
        Logger.debug("MonthAndWeekFragment", "onPanelExpanded");
        if (!ignoreCallbacks) {
            // Analytics event with sub_event "move"; a double tap in onDayClicked sends the same
            // event with "click".
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("sub_event", "move");
            MobclickAgent.onEvent(appContext, "change_week_month", map);
            expandedPanel = true;
            panelSliding = false;
            weekPager.setVisibility(View.VISIBLE);
            // The detail fragment is handed this fragment each time the panel expands.
            dayDetailFragment.setMonthWeekFragment(this);
            reloadEvents(LOAD_EVENT_REQUEST_TYPE_WEEK);
        }
    }

    @Override
    public void onPanelAnchored(View panel) {
        Logger.debug("MonthAndWeekFragment", "onPanelAnchored");
    }

    @Override
    public void onDayClicked(boolean doubleClick, int day) {
        // A double tap sends tag 101, which onCalendarAction answers by applying the selection and
        // opening the panel when in month mode; a single tap sends tag 104, which only sets the
        // selection and moves the detail view.
        Calendar mCalendar = JulianCalendar.fromJulianDay(day, PreferenceUtils.getTimeZone(appContext, null));
        if (doubleClick) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("sub_event", "click");
            MobclickAgent.onEvent(appContext, "change_week_month", map);
            eventDispatcher.sendEvent(this, EventController.GO_TO, mCalendar, null, mCalendar, -1,
                    101L, null, null);
        } else {
            eventDispatcher.sendEvent(this, EventController.GO_TO, mCalendar, null, mCalendar, -1,
                    104L, null, null);
        }
    }

    public int getViewMode() {
        return expandedPanel ? LIST_FRAGMENT : MONTH_FRAGMENT;
    }

    public void collapsePanel() {
        slidingLayout.collapsePanel();
    }

    /**
     * Called from the handler's REQUEST_FRAGMENT case.
     */
    protected void openPanel() {

        slidingLayout.expandPanel();
    }

    /**
     * Dispatches on the tag sent with a GO_TO event; unknown tags do nothing. The int cast keeps
     * the low 32 bits, enough for these small values.
     */
    public void onCalendarAction(Calendar time, long requestType) {

        switch ((int) requestType) {
            case 101:
                // While this is set, updateSelectedDate ignores calls made during the work below.
                updatingSelection = true;


                setSelectedDate(time);

                refreshViews();
                refreshWeekView(selectedDate);
                if (dayDetailFragment != null) {
                    dayDetailFragment.goToDate(time);
                }
                if (getViewMode() == MonthAndWeekFragment.MONTH_FRAGMENT) {
                    // Removing before sending keeps one pending open request, and while it is
                    // pending updateSelectedDate is ignored.
                    handler.removeMessages(REQUEST_FRAGMENT);
                    handler.sendEmptyMessage(REQUEST_FRAGMENT);
                }
                updatingSelection = false;
                break;
            case 102: {
                // onMonthPositionSelected has already set the selection, so only the week pager
                // follows it and time is not used.
                int selectedWeek = JulianCalendar.weekIndexOf(JulianCalendar.toJulianDay(selectedDate), firstDayOfWeek);
                int selectedDay = JulianCalendar.toJulianDay(selectedDate);
                weekPager.setCurrentItem(selectedWeek);
                weekAdapter.selectDay(selectedDay);
                refreshWeekView(selectedDate);
                break;
            }
            // The detail view goes to time, while the month pager follows selectedDate, already
            // set by onWeekPositionSelected.
            case 103: {
                if (dayDetailFragment != null) {
                    dayDetailFragment.goToDate(time);
                }
                int selectedDay = JulianCalendar.toJulianDay(selectedDate);
                int position = CalendarPositionUtils.getMonthPosition(selectedDate, selectedDate.getTimeZone().getID());
                monthPager.setCurrentItem(position);
                monthAdapter.selectDay(selectedDay);

                refreshMonthView(selectedDate);
                break;
            }
            // Single tap: only the selection and the detail view change, and both pagers stay
            // where they are.
            case 104:

                setSelectedDate(time);
                if (dayDetailFragment != null) {
                    dayDetailFragment.goToDate(time);
                }
                break;
            default:
                break;
        }

    }

    public int getSelectedWeekPosition() {
        // Same week index formula as refreshViews and refreshWeekView.
        return JulianCalendar.weekIndexOf(JulianCalendar.toJulianDay(selectedDate), firstDayOfWeek);
    }

    public int getSelectedMonthPosition() {
        return CalendarPositionUtils.getMonthPosition(selectedDate, selectedDate.getTimeZone().getID());
    }

    /** The list's filter; this month view has no search mode, so it is always 0. */
    public int getFilterType() {
        return 0;
    }

    public void exitSearchMode() {
    }

    /**
     * Same steps as the REFRESH_WEEK_VIEW handler case, but run at once instead of posted.
     */
    protected void resetWeekAdapter() {
        if (null != weekAdapter) {
            weekAdapter.notifyDataSetChanged();
            int selectedDay = JulianCalendar.toJulianDay(selectedDate);
            weekAdapter.selectDay(selectedDay);
        }
    }

}
