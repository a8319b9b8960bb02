/*
 * Draws one calendar week as a custom View of seven equal cells, with an optional week number
 * column at the left. setWeekParams builds the week: alignToWeekStart moves the given day back to
 * weekStart and sets firstJulianDay, then fillDays fills the per-day arrays with day numbers,
 * lunar texts, festivals, and the today, weekend and ad flags. setEvents then attaches per-day
 * event values keyed by Julian day, and onSizeChanged lays out the cells. onDraw paints in three
 * passes: the selection circle and ad icons, then the week number, day numbers and lunar text,
 * then the holiday or work tags and event dots, with a selection animator and a lunar text
 * animator driving fields that drawing reads. Taps select days and report them through
 * OnDayClickListener, a long press opens a note editor, and the static size constants are scaled
 * by display density once for all instances.
 */
package com.lenovo.calendar.monthstyle2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.lenovo.calendar.R;
import com.lenovo.calendar.advertisment.ThemeAdverInfo;
import com.lenovo.calendar.advertisment.WeekViewIconAdver;
import com.lenovo.calendar.extentions.HolidayProvider;
import com.lenovo.calendar.main.PreferenceUtils;
import com.lenovo.calendar.theme.ThemeManager2;
import com.lenovo.calendar.util.DialogHelper;
import com.lenovo.calendar.util.JulianCalendar;
import com.lenovo.calendar.util.Logger;
import com.lenovo.calendar.util.LunarCalendarUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Draws one week row: each day's number, followed by the lunar date, the
 * holiday and work day tags and the event dots.
 */
class WeekView extends View {

    protected static int dayTopMargin = 8;

    /**
     * Ad icon settings from the theme; null when the theme has no enabled ad or its end time has
     * passed, which switches off the ad branches in fillDays and drawSelection.
     */
    protected WeekViewIconAdver adverIcon;

    /** day text color */
    private int dayNumberColor;

    /**
     * Fill of the selection circle; like the today, event dot and tag colors it comes from the
     * current theme rather than from resources.
     */
    private int selectionColor;

    private int eventDotColor;

    /** other month color */
    private int otherMonthColor;

    private int weekNumColor;

    private int lunarDayColor;

    private int gridColor;

    /**
     * Message code the handler uses to resume the lunar text animation after its three second
     * hold.
     */
    private static final int START_LUTAR_EVENT = 1;

    private static int spacing = 1;
    /** font size of the day numbers */
    private static int dayTextSize = 18;

    /**
     * Like the other static sizes below, this starts as a dp value and setup multiplies it in
     * place by the display density the first time any instance is built.
     */
    private static int weekNumTextSize = 12;

    /** strokewidth for lines in px */
    private static float strokeWidth = 1.5F;

    /** extra downward shift of the lunar text under the selected day */
    private static int selectedLunarShift = 4;

    /**
     * Gap between the day number and the lunar text line below it.
     */
    private static int topOffset = 6;

    private static int lunarTextSize = 8;

    /**
     * Per-day lunar text from the lunar helper; one entry may hold several texts separated by ';',
     * which drawDays cycles through with a cross-fade.
     */
    protected String[] lunarDayTexts;

    /**
     * Per-day festival name, drawn only when the day has no lunar text and festivals are enabled.
     */
    protected String[] lunarFestivals;
    
    private boolean showLunarFestival;
    
    /**
     * Read from preferences on each setWeekParams call; when false, drawDays draws neither lunar
     * text nor festival names.
     */
    private boolean useAltCalendar;

    /**
     * Width of the week number column; when showWeekNum is set, cells share what is left of the
     * view width.
     */
    protected static int weekNumWidth = 24;

    /**
     * Serves both as the vertical gap above the day number and as the horizontal offset that sets
     * a dot and a tag side by side.
     */
    private static int eventDotGap = 4;

    /**
     * How far the dot and tag rise above a selected day, scaled by selectionProgress.
     */
    private static int tagShift = 5;

    private static float eventDotRadius = 2.5F;

    protected ObjectAnimator selectedAnimator;

    /**
     * Full radius of the selection circle, reached when selectionProgress is 1.
     */
    private static float selectionRadius = 13.0F;

    /**
     * Set by the lunar animator through setLunarAlpha; 255 shows the current lunar text fully and
     * 0 shows the next one.
     */
    private int lunarAlphaValue = 255;

    private static float tagTextSize = 8.0f;

    private int weekendColor;
    private int tagTextColor;
    private Paint lunarPaint;
    private Paint dayPaint;

    protected LunarCalendarUtil lunarCalendar;
    private GestureDetector gestureDetector;

    /**
     * One animator for the whole week: every day with several lunar texts is drawn from the same
     * alpha and phase, so all of them switch together.
     */
    private ObjectAnimator lunarAnimator = null;
    /**
     * Set once setEvents has stored a full week; the lunar animation does not start before that.
     */
    private boolean eventsSet = false;

    /**
     * Static, so it holds the context of the most recently built instance; onLongPress starts the
     * note editor through it.
     */
    private static Context appContext;
    /**
     * Zero until the first instance runs setup; once it is non-zero, later instances do not scale
     * the static sizes again.
     */
    private static float density = 0;

    /**
     * Used only when the animator cannot pause: true while the ended animator waits for the
     * handler, and it keeps drawDays from starting a new one.
     */
    private boolean lunarPaused = false;
    /**
     * Which of two alternating texts is current, counting 0 and 1 on each animator repeat.
     */
    private int lunarPhase;
    /**
     * The same for three alternating texts, counting 0, 1 and 2.
     */
    private int lunarPhase3;
    /**
     * Created without a looper argument, so it runs on the thread that built the view;
     * onDetachedFromWindow removes its pending messages.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        public void handleMessage(Message msg) {

            // Resumes the paused animator where pausing is supported; otherwise clears lunarPaused
            // and redraws, which lets drawDays start a fresh animator.
            switch (msg.what) {
                case (START_LUTAR_EVENT):
                    if (DialogHelper.supportsAnimatorPause()) {
                        if (null != lunarAnimator) {
                            lunarAnimator.resume();
                        }
                    }else{
                        lunarPaused = false;
                        invalidate();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /** The Julian day of the first day displayed by this item */
    protected int firstJulianDay = -1;

    /**
     * Day the week is built from; setWeekParams keeps the value from an earlier call when it
     * receives -1.
     */
    private int mondayJulianDay;

    /** The Julian day of the selected day */
    protected int selectedJulianDay = -1;

    /**
     * Year of each displayed day, used with the Julian day as the holiday lookup key.
     */
    protected int[] years;
    protected int[] months;
    /**
     * 1 when the ad icon is drawn on that day, 0 otherwise; fillDays fills it only while adverIcon
     * is non-null.
     */
    protected int[] adverFlags;

    /** True if this view has been measured and ready to display cells. */
    protected boolean layoutReady;

    /** A list of days in week */
    protected String[] dayNumbers;

    /**
     * fillDays sets every entry true; a false entry would draw in the outside-month color and skip
     * the selection circle and dots.
     */
    protected boolean[] inMonth;

    /**
     * True for Saturday and Sunday, whatever weekStart is.
     */
    protected boolean[] weekendFlags;

    /** Bounds of each day cell. */
    protected float[] cellTop, cellBottom;
    /**
     * Set by layoutCells; every cell spans the full view height.
     */
    protected float[] cellLeft, cellRight;
    /**
     * Number of segments stored in gridLines, four floats each.
     */
    protected int lineCount;

    protected boolean showWeekNum = false;

    /**
     * Position 0 to 6 of the selected day in this week, or -1 when that day lies outside the week
     * or has not been placed yet.
     */
    protected int selectedIndex = -1;

    protected int pendingIndex = -1;

    /**
     * Position of today in this week, or -1; setWeekParams resets it before each fillDays.
     */
    protected int todayIndex = -1;

    /**
     * todayColor
     */
    private int todayColor;

    /** outsidemonth color */
    private int outsideMonthColor;

    /**
     * Week of year of the date passed to setWeekParams, read before that date is moved back to the
     * week start.
     */
    private String weekNumText;

    /**
     * First day of the week as Calendar.DAY_OF_WEEK minus one, so 0 is Sunday and 1 is Monday.
     */
    protected int weekStart = 0;

    protected int daysPerWeek = 7;
    /**
     * Drawn as the tag for holiday type 2; holidayLabel below is drawn for type 1.
     */
    protected String workLabel;
    protected String holidayLabel;
    /**
     * Weak, so the garbage collector can reclaim the decoded icon; drawSelection decodes it again
     * once the reference is cleared.
     */
    protected WeakReference<Bitmap> adverBitmap = null;

    private ThemeManager2 themeManager;

    private OnDayClickListener dayClickListener;

    private int firstDay = -1;

    /**
     * The per-day arrays are sized by daysPerWeek, which is 7.
     */
    WeekView(Context context, int numDays) {
        super(context);
        // Replaces the shared static context with this instance's context.
        appContext = context;
        setup(context, numDays);
    }

    protected void setup(Context context, int numDays) {
        // The gesture detector decides which touch sequences onTouchEvent treats as taps.
        gestureDetector = new GestureDetector(context, new GestureListener());
        this.lunarCalendar = LunarCalendarUtil.getInstance(getContext());
        this.holidayProvider = HolidayProvider.getInstance(context);
        Resources res = context.getResources();

        // Runs once per process. The static sizes are scaled in place, so scaling them a second
        // time would double them; at density 2, dayTextSize 18 becomes 36 and eventDotRadius 2.5
        // becomes 5.
        if (0 == density) {
            density = context.getResources().getDisplayMetrics().density;
            // At density 1 the values are already pixels, so they are left as they are.
            if (density != 1) {
                WeekView.weekNumWidth = (int) (WeekView.weekNumWidth * density);
                dayTextSize = (int) (dayTextSize * density);
                strokeWidth = (strokeWidth * density);
                weekNumTextSize = (int) (weekNumTextSize * density);
                lunarTextSize = (int) (lunarTextSize * density);
                selectedLunarShift = (int) (selectedLunarShift * density);
                eventDotGap = (int) (eventDotGap * density);
                eventDotRadius = (eventDotRadius * density);
                dayTopMargin = (int) (dayTopMargin * density);
                selectionRadius = (selectionRadius * density);
                tagTextSize = (tagTextSize * density);
                tagShift = (int) (tagShift * density);
                topOffset = (int) (topOffset * density);
            }
        }

        this.themeManager = ThemeManager2.getInstance(context);
        this.selectedColor = themeManager.getThemeColor();
        this.dayNumberColor = res.getColor(R.color.month_day_number);
        this.otherMonthColor = res.getColor(R.color.month_day_number_other);
        this.todayColor = themeManager.getThemeColor();
        this.selectionColor = themeManager.getThemeColor();
        this.eventDotColor = themeManager.getEventDotColor();
        this.gridColor = res.getColor(R.color.month_grid_lines);
        this.weekNumColor = res.getColor(R.color.month_week_num_color);
        this.lunarDayColor = res.getColor(R.color.month_lunar_day_number);
        this.outsideMonthColor = res.getColor(R.color.month_notfocus_color_style2);
        this.weekendColor = res.getColor(R.color.month_weekend_color_style2);
        this.tagTextColor = themeManager.getThemeColor();
        this.workLabel = res.getString(R.string.work);
        this.holidayLabel = res.getString(R.string.holiday);
        dayPaint = new Paint(); // Text for days of the weeks
        dayPaint.setFakeBoldText(false);
        dayPaint.setAntiAlias(true);
        dayPaint.setTextSize(dayTextSize);
        dayPaint.setColor(dayNumberColor);
        dayPaint.setStyle(Style.FILL);
        dayPaint.setTextAlign(Align.CENTER);

        weekNumPaint = new Paint(); // Text for the week number
        weekNumPaint.setFakeBoldText(false);
        weekNumPaint.setAntiAlias(true);
        weekNumPaint.setTextSize(weekNumTextSize);
        weekNumPaint.setColor(weekNumColor);
        weekNumPaint.setStyle(Style.FILL);
        weekNumPaint.setTextAlign(Align.CENTER);

        lunarPaint = new Paint();
        lunarPaint.setFakeBoldText(false);
        lunarPaint.setAntiAlias(true);
        lunarPaint.setTextSize(lunarTextSize);
        lunarPaint.setTextAlign(Align.CENTER);

        // tagPaint is created by its field initializer, which runs before this constructor body
        // even though the declaration comes later in the class. The selection circle, ad icons,
        // tags and dots all share it, so each use sets the style, color and alpha it needs.
        tagPaint.setFakeBoldText(false);
        tagPaint.setAntiAlias(true);
        tagPaint.setTextSize(tagTextSize);
        tagPaint.setStyle(Style.FILL);
        tagPaint.setTextAlign(Align.CENTER);

        // Every per-day array has daysPerWeek entries, indexed by position in the week, with 0
        // being the weekStart day.
        dayNumbers = new String[daysPerWeek];
        lunarFestivals = new String[daysPerWeek];
        lunarDayTexts = new String[daysPerWeek];
        years = new int[daysPerWeek];
        months = new int[daysPerWeek];
        adverFlags = new int[daysPerWeek];

        cellTop = new float[daysPerWeek];
        cellBottom = new float[daysPerWeek];
        cellLeft = new float[daysPerWeek];
        cellRight = new float[daysPerWeek];
        inMonth = new boolean[daysPerWeek];
        weekendFlags = new boolean[daysPerWeek];

        ThemeAdverInfo mThemeAdverInfo = themeManager.getAdverInfo();

        // An ad needs an enabled theme entry with non-empty JSON. The icon is dropped once the
        // current time is past its end; otherwise its bitmap is decoded from the theme's ad
        // folder.
        if (null != mThemeAdverInfo && mThemeAdverInfo.isEnabled() && !TextUtils.isEmpty(mThemeAdverInfo.getAdverJson())) {
            adverIcon = WeekViewIconAdver.getInstanceFromJson(mThemeAdverInfo.getAdverJson());
            if (System.currentTimeMillis() > adverIcon.getEndTimeInMilli(getContext())) {
                adverIcon = null;
            } else {
                loadAdverBitmap(context, mThemeAdverInfo.getAdverDir() + adverIcon.getAdverIconName());
            }
        }

    }

    private Paint tagPaint = new Paint();

    private int selectedColor;

    // per-day event values of the displayed week
    private int[] eventCounts = null;

    /**
     * Zone from setWeekParams, reused by onLongPress to turn a Julian day into a time.
     */
    private String timeZoneId;

    /**
     * Room for eleven segments at four floats each: top, bottom, left side, the optional week
     * number line, six separators and the right side.
     */
    protected float[] gridLines = new float[44];

    /**
     * Must run before setEvents and before taps are handled, because both rely on the
     * firstJulianDay this method sets through alignToWeekStart.
     */
    void setWeekParams(int firstDay, int selectedJulianDay, boolean showWeekNum, int weekStartJulianDay, int weekStart,
            String tz) {

        timeZoneId = tz;
        useAltCalendar = PreferenceUtils.isUseAltCalendar(getContext());
        showLunarFestival = PreferenceUtils.isLunarFestivalShown(getContext());
        
        this.showWeekNum = showWeekNum;
        this.weekStart = weekStart;
        this.selectedJulianDay = selectedJulianDay;
        this.firstDay = firstDay;
        // A value of -1 keeps the day from the previous call.
        if (weekStartJulianDay != -1) {
            mondayJulianDay = weekStartJulianDay;
        }
        Logger.debug("WeekView", "setWeekParams: " + weekStartJulianDay);
        Calendar mCalendar = JulianCalendar.fromJulianDay(mondayJulianDay, tz);

        // Moves the calendar back to the weekStart day and records firstJulianDay; fillDays then
        // walks forward from that day.
        alignToWeekStart(mCalendar, tz);
        // Today is read in the same zone, so the year and day-of-year comparison in fillDays
        // matches.
        Calendar mTodayCalendar = Calendar.getInstance(TimeZone.getTimeZone(tz));

        todayIndex = -1;
        fillDays(mCalendar, mTodayCalendar);

    }

    /**
     * Advances the calendar one day per cell and leaves it on the day after the week.
     */
    protected void fillDays(Calendar mCalendar, Calendar mTodayCalendar) {
        for (int i = 0; i < daysPerWeek; i++) {
            if (mCalendar.get(Calendar.YEAR) == mTodayCalendar.get(Calendar.YEAR)
                    && mCalendar.get(Calendar.DAY_OF_YEAR) == mTodayCalendar.get(Calendar.DAY_OF_YEAR)) {
                todayIndex = i;
            }
            inMonth[i] = true;
            years[i] = mCalendar.get(Calendar.YEAR);
            months[i] = mCalendar.get(Calendar.MONTH);

            // Days from the ad's start Julian day through its end Julian day, both inclusive, get
            // flag 1.
            if (null != adverIcon) {
                adverFlags[i] = JulianCalendar.toJulianDay(mCalendar) >= adverIcon.getStartTimeInJulianDay(getContext())
                        && JulianCalendar.toJulianDay(mCalendar) <= adverIcon.getEndTimeInJulianDay(getContext()) ? 1 : 0;
            }

            lunarDayTexts[i] = lunarCalendar.getLunarDayText(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
            lunarFestivals[i] = lunarCalendar.getFestival(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
            // now get the day string
            int monthday = mCalendar.get(Calendar.DAY_OF_MONTH);
            // The non-short-circuit | on booleans evaluates both sides; the result is the same as
            // ||.
            weekendFlags[i] = (mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
                    | (mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
            dayNumbers[i] = Integer.toString(monthday);
            // Setting day 32 of a 31-day month relies on Calendar's default lenient mode, which
            // rolls it over to the 1st of the next month, so a week that crosses a month end keeps
            // counting.
            mCalendar.set(Calendar.DAY_OF_MONTH, monthday + 1);
        }
    }

    protected void alignToWeekStart(Calendar mCalendar, String tz) {
        weekNumText = Integer.toString(mCalendar.get(Calendar.WEEK_OF_YEAR));
        // weekday runs from 0 for Sunday to 6 for Saturday, the same scale as weekStart.
        int weekday = mCalendar.get(Calendar.DAY_OF_WEEK) - 1;
        int monthDay = mCalendar.get(Calendar.DAY_OF_MONTH);
        // move back to the first day of the week
        if (weekday != weekStart) {
            // Example: Wednesday (3) with weekStart 1 gives diff 2, two days back to Monday; with
            // weekStart 6 diff is -3, wrapped to 4, four days back to Saturday.
            int diff = weekday - weekStart;
            if (diff < 0) {
                diff += 7;
            }
            weekday = monthDay - diff;
            // A result of zero or below rolls into the previous month under lenient Calendar,
            // where day 0 is the last day of that month.
            mCalendar.set(Calendar.DAY_OF_MONTH, weekday);
        }
        firstJulianDay = JulianCalendar.toJulianDay(mCalendar);

    }

    public void setEvents(SparseIntArray events) {
        boolean eventsEmpty = false;
        if (events == null) {
            Logger.error("WeekView", "Events null");
        } else {
            // A map of the wrong size replaces eventCounts with a fresh all-zero array and is then
            // rejected below, so this week draws no dots and the view is not redrawn.
            if (events.size() != daysPerWeek) {
                eventCounts = new int[daysPerWeek];
            }
            if (events.size() < daysPerWeek || events.size() > daysPerWeek) {
                Logger.error("WeekView", "Events size must be lagger than days displayed");
            } else {
                if (null == eventCounts) {
                    eventCounts = new int[daysPerWeek];
                }
                // Keys are Julian days: position i looks up firstJulianDay + i, and a missing key
                // gives -1.
                for (int i = 0; i < daysPerWeek; i++) {
                    int julianDay = firstJulianDay + i;
                    eventCounts[i] = eventsEmpty ? -1 : events.get(julianDay, -1);
                }
                // Lets the lunar animation start on the next draw.
                eventsSet = true;
                invalidate();
            }
        }
    }

    /**
     * Removes the dots and keeps new lunar animations from starting until setEvents succeeds
     * again; an animator that is already running keeps going.
     */
    void clearEvents() {
        eventCounts = null;
        eventsSet = false;
        invalidate();
    }

    public void setSelectedDay(int julianDay) {
        selectedJulianDay = julianDay;
        int gap = (selectedJulianDay - firstJulianDay);
        // Example: with firstJulianDay 2000, julianDay 2003 gives index 3, while 2007 or 1999 give
        // -1.
        int newSelectedIndex = (gap >= 0 && gap < daysPerWeek) ? gap : -1;

        if (newSelectedIndex == -1) {
            selectedIndex = newSelectedIndex;
            invalidate();
        } else if (newSelectedIndex != selectedIndex && !(selectedIndex == -1 && newSelectedIndex != -1)) {
            // select day changed
            selectedIndex = newSelectedIndex;
            // Animation runs only when the selection moves between two days inside this week. A
            // first selection coming from -1 falls through to the branch below and appears without
            // animation.
            animateSelection();
            invalidate();
        } else {
            // the cells have not been laid out yet
            if (!layoutReady) {
                // Before layoutCells the index is left as it was; while it is -1, drawSelection
                // later derives it from selectedJulianDay.
                Logger.error("WeekView", "not caculate yet, just return");
                return;
            }
            selectedIndex = newSelectedIndex;
            invalidate();
        }

    }

    protected void animateSelection() {
        if (selectedAnimator != null) {
            selectedAnimator.cancel();
        }
        // The property name resolves to setSelectedAnimationProgress by reflection. Over 300 ms
        // the circle grows from 10% to its full radius, and the lunar text, dot and tag shifts of
        // the selected day follow the same progress.
        ObjectAnimator mSelectedAnimator = ObjectAnimator.ofFloat(this, "selectedAnimationProgress", new float[] {
                0.1f, 1f
        });
        mSelectedAnimator.setDuration(300L);
        mSelectedAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        mSelectedAnimator.start();
    }

    protected Paint weekNumPaint;

    /**
     * 1 when no selection animation is running; scales the circle radius and the selected day's
     * shifts.
     */
    protected float selectionProgress = 1.0f;

    public void setSelectedAnimationProgress(float value) {
        selectionProgress = value;
        invalidate();
    }

    /**
     * @return The julian day of the first day displayed by this item
     */
    public int getFirstJulianDay() {
        return firstJulianDay;
    }

    public int getLastJulianDay() {
        // Example: a first day of 2000 gives 2006 as the last day.
        return firstJulianDay + daysPerWeek - 1;
    }

    public int getFirstDay() {
        return firstDay;
    }

    public int getWeekStart() {
        return weekStart;
    }

    public int getWeekCount() {
        // This view always shows one row.
        return 1;
    }

    public int getSelectedJulianDay() {
        return selectedJulianDay;
    }

    public int getDayIndex(float x, float y) {
        int border = showWeekNum ? weekNumWidth : 0;
        // A touch in the week number column or past the right edge counts as no day.
        if (x < border || x >= getWidth()) {
            return -1;
        }
        // Only x matters. Example: at width 720 without week numbers, x 400 gives 7·400/720 =
        // 3.88, truncated to index 3.
        return (int) (7 * (x - border) / (getWidth() - border));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: the circle and ad icons go first so the day numbers and lunar text land
        // on top of them, and the tags and dots come last.
        drawSelection(canvas);
        drawHeader(canvas);
        drawMarkers(canvas);
    }

    protected void drawSelection(Canvas canvas) {
        // Places a selection that setSelectedDay could not place before layout.
        if (selectedIndex == -1 && selectedJulianDay != -1) {
            int newSelectedIndex = selectedJulianDay - firstJulianDay;
            newSelectedIndex = (newSelectedIndex >= 0 && newSelectedIndex < daysPerWeek) ? newSelectedIndex : -1;
            selectedIndex = newSelectedIndex;
        }
        // No selection circle is drawn for a day outside the month.
        if (selectedIndex != -1 && inMonth[selectedIndex]) {
            tagPaint.setStyle(Paint.Style.FILL);
            tagPaint.setColor(selectionColor);
            tagPaint.setStrokeWidth(strokeWidth);
            tagPaint.setAlpha(255);
            canvas.drawCircle(getCellCenterX(selectedIndex), getCellCenterY(selectedIndex), selectionRadius * selectionProgress,
                    tagPaint);
            tagPaint.setStyle(Paint.Style.FILL);
        }

        if (null != adverIcon) {
            for (int i = 0; i < daysPerWeek; i++) {
                // show ad icon
                if (1 == adverFlags[i]) {
                    float centerY = getCellCenterY(i);
                    float centerX = getCellCenterX(i);
                    // A 50 px square at the cell's top-left corner; this size is not scaled by
                    // density.
                    RectF mIconRectF = new RectF(centerX - getCellWidth() / 2f, centerY - getCellHeight() / 2f, centerX
                            - getCellWidth() / 2f + 50f, centerY - getCellHeight() / 2f + 50f);
                    if (null != adverBitmap && null != adverBitmap.get()) {
                        canvas.drawBitmap(adverBitmap.get(), null, mIconRectF, tagPaint);
                    } else {
                        // The weak reference was cleared, so the bitmap is reloaded;
                        // loadAdverBitmap decodes only when the old bitmap is gone and the file
                        // exists.
                        ThemeAdverInfo mThemeAdverInfo = themeManager.getAdverInfo();
                        loadAdverBitmap(getContext(), mThemeAdverInfo.getAdverDir() + adverIcon.getAdverIconName());
                        if (null != adverBitmap && null != adverBitmap.get()) {
                            canvas.drawBitmap(adverBitmap.get(), null, mIconRectF, tagPaint);
                        }
                    }
                }
            }
        }
    }

    private void loadAdverBitmap(Context mContext, String imgPath) {
        // Skips the decode when a bitmap is still held or when the path is empty.
        if ((null == adverBitmap || null == adverBitmap.get()) && !TextUtils.isEmpty(imgPath)) {
            File mFile = new File(imgPath);
            if (mFile.exists()) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // RGB_565 stores two bytes per pixel and no alpha, half the memory of ARGB_8888.
                opt.inPreferredConfig = Bitmap.Config.RGB_565;
                if (null != mContext && null != mContext.getResources()) {
                    // decodeFile returns null for an unreadable image, which leaves an empty
                    // reference so a later draw tries again.
                    adverBitmap = new WeakReference<Bitmap>(BitmapFactory.decodeFile(imgPath, opt));
                }
            }
        }
    }

    protected void drawHeader(Canvas canvas) {

        // draw week number
        if (showWeekNum) {
            // Centered in the week number column at half the view height; with center alignment, x
            // is the middle of the text and y its baseline.
            float cX = weekNumWidth / 2f;
            float cY = (getHeight()) / 2f;
            canvas.drawText(weekNumText, cX, cY, weekNumPaint);
        }

        drawDays(canvas);
    }

    protected void drawDays(Canvas canvas) {
        for (int day = 0; day < daysPerWeek; day++) {
            if (inMonth[day]) {
                // Priority: the selected day is white to stand out on the circle, then today, then
                // weekends, then the normal color.
                if (selectedIndex != -1 && selectedIndex == day) {
                    dayPaint.setColor(Color.WHITE);
                } else if (todayIndex == day) {
                    dayPaint.setColor(todayColor);
                } else if (weekendFlags[day]) {
                    dayPaint.setColor(weekendColor);
                } else {
                    dayPaint.setColor(dayNumberColor);
                }
            } else {
                dayPaint.setColor(outsideMonthColor);
            }

            float centerY = getCellCenterY(day);
            float centerX = getCellCenterX(day);
            // show lunar date
            if (useAltCalendar) {
                if (!TextUtils.isEmpty(lunarDayTexts[day])) {
                    if (inMonth[day]) {
                        if (todayIndex == day) {
                            lunarPaint.setColor(todayColor);
                        } else if (weekendFlags[day]) {
                            lunarPaint.setColor(weekendColor);
                        } else {
                            lunarPaint.setColor(lunarDayColor);
                        }

                    } else {
                        lunarPaint.setColor(outsideMonthColor);
                    }

                    if (!inMonth[day]) {
                        lunarPaint.setColor(outsideMonthColor);
                    }

                    // Texts separated by ';' take turns; a plain text gives a one-element array.
                    String[] splitLunarText = lunarDayTexts[day].split(";");
                    float lunarCeneterY;
                    if (day == selectedIndex) {
                        // Example at density 1 with a 60 px row: centerY is 30, so the baseline is
                        // 6 + 30 + 9 + 4 = 49, and a selected day moves down by up to 4 more as
                        // the circle grows.
                        lunarCeneterY = (topOffset + centerY + dayTextSize / 2f + lunarTextSize / 2f + selectedLunarShift
                                * selectionProgress);
                    } else {
                        lunarCeneterY = topOffset + centerY + dayTextSize / 2f + lunarTextSize / 2f;
                    }

                    if (splitLunarText.length > 1) {
                        // several texts take turns, fading into each other
                        if (eventsSet && !lunarPaused) {
                            
                            // Starts the shared animator only when none is running and no hold is
                            // pending, so calling it on every draw does not pile up animators.
                            startLunarAnimation(splitLunarText.length);
                        }

                        // Only two or three texts are handled; any other count draws no lunar text
                        // on this path.
                        if (splitLunarText.length == 2) {

                            String splitLunarText1 = "";
                            String splitLunarText2 = "";

                            // Phase 0 shows text [1] and brings in [0]; after a repeat, phase 1
                            // shows [0] and brings in [1].
                            switch (lunarPhase) {
                                case 0:
                                    splitLunarText1 = splitLunarText[0];
                                    splitLunarText2 = splitLunarText[1];
                                    break;
                                case 1:
                                    splitLunarText1 = splitLunarText[1];
                                    splitLunarText2 = splitLunarText[0];
                                    break;
                                default:
                                    break;
                            }
                            // At alpha 255 the outgoing text sits fully opaque on the base line
                            // while the incoming text is transparent one text height lower. As
                            // alpha falls to 0, the outgoing text fades while sliding down and the
                            // incoming one fades in while rising to the base line.
                            lunarPaint.setAlpha(255 - lunarAlphaValue);
                            canvas.drawText(splitLunarText1, centerX, lunarCeneterY + ((float) lunarAlphaValue / 255) * lunarTextSize,
                                    lunarPaint);
                            lunarPaint.setAlpha(lunarAlphaValue);
                            canvas.drawText(splitLunarText2, centerX, lunarCeneterY + ((float) (255 - lunarAlphaValue) / 255)
                                    * lunarTextSize, lunarPaint);
                            // Reset so the next day starts from an opaque paint.
                            lunarPaint.setAlpha(255);

                        } else if (splitLunarText.length == 3) {

                            String splitLunarText1 = "";
                            String splitLunarText2 = "";

                            // Phase 0 shows [0] and brings in [1], phase 1 shows [1] and brings in
                            // [2], and phase 2 shows [2] and brings in [0].
                            switch (lunarPhase3) {
                                case 0:
                                    splitLunarText1 = splitLunarText[1];
                                    splitLunarText2 = splitLunarText[0];
                                    break;
                                case 1:
                                    splitLunarText1 = splitLunarText[2];
                                    splitLunarText2 = splitLunarText[1];
                                    break;
                                case 2:
                                    splitLunarText1 = splitLunarText[0];
                                    splitLunarText2 = splitLunarText[2];
                                    break;
                                default:
                                    splitLunarText1 = "CCC";
                                    splitLunarText2 = "DDD";
                                    break;
                            }

                            
                            lunarPaint.setAlpha(255 - lunarAlphaValue);
                            canvas.drawText(splitLunarText1, centerX, lunarCeneterY + ((float) lunarAlphaValue / 255) * lunarTextSize,
                                    lunarPaint);
                            lunarPaint.setAlpha(lunarAlphaValue);
                            canvas.drawText(splitLunarText2, centerX, lunarCeneterY + ((float) (255 - lunarAlphaValue) / 255)
                                    * lunarTextSize, lunarPaint);
                            lunarPaint.setAlpha(255);

                        }
                    } else {
                        // in case of one lunar text
                        canvas.drawText(splitLunarText[0], centerX, lunarCeneterY, lunarPaint);
                    }
                } else if (showLunarFestival && !TextUtils.isEmpty(lunarFestivals[day])) {
                    
                    // Festival names use the same colors and position as a single lunar text.
                    if (inMonth[day]) {
                        if (todayIndex == day) {
                            lunarPaint.setColor(todayColor);
                        } else if (weekendFlags[day]) {
                            lunarPaint.setColor(weekendColor);
                        } else {
                            lunarPaint.setColor(lunarDayColor);
                        }
                    } else {
                        lunarPaint.setColor(outsideMonthColor);
                    }

                    float lunarCeneterY;
                    if (day == selectedIndex) {
                        lunarCeneterY = topOffset + centerY + dayTextSize / 2f + lunarTextSize / 2f + selectedLunarShift
                                    * selectionProgress;
                    } else {
                        lunarCeneterY = topOffset + centerY + dayTextSize / 2f + lunarTextSize / 2f;
                    }
                    canvas.drawText(lunarFestivals[day], centerX,
                            lunarCeneterY, lunarPaint);
                }
            }

            // The baseline sits a third of the text size below the cell center, which roughly
            // centers the digits on the selection circle.
            canvas.drawText(dayNumbers[day], centerX, (dayTextSize) / 3.0f + centerY, dayPaint);
        }
    }

    protected HolidayProvider holidayProvider;

    /**
     * Both tag colors are the theme color inside the month and the outside-month color otherwise.
     */
    private int getWorkTextColor(int index) {
        return inMonth[index] ? tagTextColor : outsideMonthColor;
    }

    private int getHolidayTextColor(int index) {
        return inMonth[index] ? tagTextColor : outsideMonthColor;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void startLunarAnimation(final int length) {
        // The listener created here captures length, so the first multi-text day drawn while no
        // animator runs sets the wrap rule on the path without pause support.
        if (null == lunarAnimator || (!lunarAnimator.isRunning())) {
            // Alpha holds at 255 for the first 80% of each 3 s cycle (2.4 s) and falls to 0 in the
            // last 600 ms, which is when drawDays cross-fades.
            Keyframe kf0 = Keyframe.ofInt(0f, 255);
            Keyframe kf1 = Keyframe.ofInt(0.8f, 255);
            Keyframe kf2 = Keyframe.ofInt(1f, 0);
            // "lunarAlpha" resolves to setLunarAlpha by reflection.
            PropertyValuesHolder pvhRotation = PropertyValuesHolder.ofKeyframe("lunarAlpha", kf0, kf1, kf2);
            lunarAnimator = ObjectAnimator.ofPropertyValuesHolder(this, pvhRotation);
            lunarAnimator.setDuration(3000);
            lunarAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            lunarAnimator.setRepeatMode(ObjectAnimator.RESTART);
            lunarAnimator.setStartDelay(0L);
            lunarAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationRepeat(Animator animation) {
                    super.onAnimationRepeat(animation);

                    // On each repeat alpha jumps back to 255, so advancing the phase here turns
                    // the incoming text into the shown one without a visible jump.
                    lunarPhase++;
                    if (lunarPhase >= 2) {
                        lunarPhase = 0;
                    }

                    lunarPhase3++;
                    if (lunarPhase3 >= 3) {
                        lunarPhase3 = 0;
                    }
                    
                    // With pause support, every swap is followed by a 3 s hold before the handler
                    // resumes the animator.
                    if (DialogHelper.supportsAnimatorPause()) {
                        lunarAnimator.pause();
                        handler.removeMessages(START_LUTAR_EVENT);
                        handler.sendEmptyMessageDelayed(START_LUTAR_EVENT, 3000);
                    } else {
                        // Without pause support, the animator is ended only after a full round,
                        // when the phase wraps to 0. lunarPaused then keeps drawDays from
                        // restarting it until the handler clears the flag 3 s later, and the next
                        // draw starts a new animator.
                        switch (length) {
                        case 2:
                            if (0 == lunarPhase) {
                                lunarAnimator.end();
                                lunarPaused = true;
                                handler.removeMessages(START_LUTAR_EVENT);
                                handler.sendEmptyMessageDelayed(START_LUTAR_EVENT, 3000);
                            }
                            break;
                            case 3:
                                if (0 == lunarPhase3) {
                                    lunarAnimator.end();
                                    lunarPaused = true;
                                    handler.removeMessages(START_LUTAR_EVENT);
                                    handler.sendEmptyMessageDelayed(START_LUTAR_EVENT, 3000);
                                }
                                break;
                        default:
                            break;
                        }
                    }
                }

            });
            lunarAnimator.start();

        }
    }

    public void setLunarAlpha(int value) {
        // The animator calls this every frame, and each call redraws the whole row.
        lunarAlphaValue = value;
        invalidate();
    }

    private void drawMarkers(Canvas canvas) {
        for (int index = 0; index < daysPerWeek; index++) {
            boolean drawDot = false;
            boolean drawTag = false;
            if (null != eventCounts) {
                int value = eventCounts[index];
                // A dot needs a positive value on a day inside the month, and the next line
                // narrows that to a value of exactly 6.
                drawDot = ((value > 0) && inMonth[index]);
                drawDot = drawDot && (value == 6);
            }

            if (null != holidayProvider) {
                // Just draw workday or holiday tag
                int holiday = holidayProvider.getHolidayType(years[index], firstJulianDay + index);
                if (holiday == 1 || holiday == 2) {
                    drawTag = true;
                }

            }

            // Both helpers get both flags, so a day with a dot and a tag puts the dot left of
            // center and the tag right of it, each eventDotGap away.
            drawTag(canvas, index, drawDot, drawTag);
            drawEventDot(canvas, index, drawDot, drawTag);
        }
    }

    private void drawEventDot(Canvas canvas, int index, boolean drawDot, boolean drawTag) {
        if (drawDot) {
            float cY = getEventDotY(index);
            float cX = getEventDotX(index, drawTag);
            // Alpha is saved and restored because tagPaint is shared with the tag and selection
            // drawing.
            int alpha = tagPaint.getAlpha();
            tagPaint.setAlpha(inMonth[index] ? 255 : 80);
            tagPaint.setColor(eventDotColor);
            canvas.drawCircle(cX, cY, eventDotRadius, tagPaint);
            tagPaint.setAlpha(alpha);
        }
    }

    private float getEventDotX(int index, boolean drawTag) {
        float cX = getCellCenterX(index);
        return drawTag ? cX - eventDotGap : cX;
    }

    private float getEventDotY(int index) {
        float result;
        if (selectedIndex == index) {
            // The dot sits eventDotGap above the top of the day number, and dayTextSize / 2 is
            // integer division. Example at density 1: center 30 gives 30 - 9 - 4 = 17, and a fully
            // animated selected day rises 5 more, to 12.
            result = getCellCenterY(index) - dayTextSize / 2 - eventDotGap - tagShift * selectionProgress;
        } else {
            result = getCellCenterY(index) - dayTextSize / 2 - eventDotGap;
        }
        return result;
    }

    private float getTagY(int index) {
        float result;
        if (selectedIndex == index) {
            // Adds a third of the tag text size so the tag's baseline falls slightly below the dot
            // center and the two line up on one row.
            result = getCellCenterY(index) - dayTextSize / 2 + tagTextSize / 3.0f - eventDotGap - tagShift * selectionProgress;
        } else {
            result = getCellCenterY(index) - dayTextSize / 2 + tagTextSize / 3.0f - eventDotGap;
        }
        return result;
    }

    private float getTagX(int index, boolean drawDot) {
        float cX = getCellCenterX(index);
        return drawDot ? cX + eventDotGap : cX;
    }

    private void drawTag(Canvas canvas, int index, boolean drawDot, boolean drawTag) {
        if (drawTag && null != holidayProvider) {
            // Text size, alpha and color are saved and restored around the draw because the paint
            // is shared.
            int alpha = tagPaint.getAlpha();
            float textSize = tagPaint.getTextSize();
            tagPaint.setTextSize(tagTextSize);
            tagPaint.setAlpha(inMonth[index] ? 255 : 80);
            // Looks the type up again with the same key drawMarkers used.
            int holiday = holidayProvider.getHolidayType(years[index], firstJulianDay + index);

            if (holiday == 1) {
                int color = tagPaint.getColor();
                tagPaint.setColor(getHolidayTextColor(index));
                canvas.drawText(holidayLabel, getTagX(index, drawDot), getTagY(index), tagPaint);
                tagPaint.setColor(color);
            } else if (holiday == 2) {
                int color = tagPaint.getColor();
                tagPaint.setColor(getWorkTextColor(index));
                canvas.drawText(workLabel, getTagX(index, drawDot), getTagY(index), tagPaint);
                tagPaint.setColor(color);
            }
            tagPaint.setAlpha(alpha);
            tagPaint.setTextSize(textSize);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // relayout the cells and recompute the selected index for the new size
        layoutCells(w, h);
        // layoutReady is now true, so setSelectedDay can set the index for the stored day.
        setSelectedDay(selectedJulianDay);
    }

    protected float getCellCenterX(int index) {

        return (cellLeft[index] + cellRight[index]) / 2f;
    }

    protected float getCellCenterY(int index) {
        return (cellTop[index] + cellBottom[index]) / 2f;
    }

    protected float getCellWidth() {
        // A float width; the cell bounds themselves come from integer math in getCellLeft and
        // getCellRight.
        return (showWeekNum ? getWidth() - weekNumWidth : getWidth()) / 7F;
    }

    protected float getCellHeight() {
        // Cells span the full view height.
        return getHeight();
    }

    protected float getCellLeft(int w, int index) {
        int width = w;
        int padding = 0;
        if (showWeekNum) {
            padding = weekNumWidth;
            width -= padding;
        }

        // Integer math: at w 720 without week numbers, index 3 starts at 2160/7 = 308, and the
        // right edge of index 2 uses the same expression, so neighboring cells share an edge with
        // no gap.
        return (width) * index / 7 + padding;
    }

    protected float getCellRight(int w, int index) {
        int width = w;
        int padding = 0;
        if (showWeekNum) {
            padding = weekNumWidth;
            width -= padding;
        }
        // Index 6 gives width·7/7, so the last cell ends exactly at the right edge.
        return (width) * (index + 1) / 7 + padding;
    }

    public void layoutCells(int w, int h) {

        Logger.debug("WeekView", "weekview: " + "w " + w + " h " + h);
        // Must run before drawing; until then the cell arrays hold zeros and everything draws at
        // the left edge.
        for (int index = 0; index < daysPerWeek; index++) {
            cellLeft[index] = getCellLeft(w, index);
            cellRight[index] = getCellRight(w, index);
            cellTop[index] = 0;
            cellBottom[index] = h;
        }

        // Each segment takes four floats, start x, start y, end x and end y, the layout
        // Canvas.drawLines expects.
        int tmpCounter = 0;
        lineCount = 0;
        // Top
        lineCount++;
        gridLines[tmpCounter++] = 0;
        gridLines[tmpCounter++] = 0;
        gridLines[tmpCounter++] = w;
        gridLines[tmpCounter++] = 0;

        // Bottom
        lineCount++;
        gridLines[tmpCounter++] = 0;
        gridLines[tmpCounter++] = h;
        gridLines[tmpCounter++] = w;
        gridLines[tmpCounter++] = h;

        // Side
        lineCount++;
        gridLines[tmpCounter++] = 0;
        gridLines[tmpCounter++] = 0;
        gridLines[tmpCounter++] = 0;
        gridLines[tmpCounter++] = h;

        if (showWeekNum) {
            // week number column line
            lineCount++;
            gridLines[tmpCounter++] = weekNumWidth;
            gridLines[tmpCounter++] = 0;
            gridLines[tmpCounter++] = weekNumWidth;
            gridLines[tmpCounter++] = h;
        }

        // Separator
        for (int i = 0; i < 6; i++) {
            // Six separators for seven cells, each at the right edge of cells 0 to 5.
            lineCount++;
            gridLines[tmpCounter++] = cellRight[i];
            gridLines[tmpCounter++] = 0;
            gridLines[tmpCounter++] = cellRight[i];
            gridLines[tmpCounter++] = h;

        }
        // Side
        lineCount++;
        gridLines[tmpCounter++] = w;
        gridLines[tmpCounter++] = 0;
        gridLines[tmpCounter++] = w;
        gridLines[tmpCounter++] = h;

        // Tells setSelectedDay that the cell bounds are valid.
        layoutReady = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // True mainly for the single tap up that the listener below claims; other events fall to
        // the default View handling.
        if (gestureDetector.onTouchEvent(event)) {

            int index = getDayIndex(event.getX(), event.getY());
            if (index == -1) {
                Logger.error("WeekView", "invalid day index");
            } else {
                // Tapping the day that is already selected reports sameDay true and changes
                // nothing.
                if (index == selectedIndex) {
                    if (null != dayClickListener) {
                        dayClickListener.onDayClick(true, firstJulianDay + index);
                    }
                } else {
                    // Days outside this fixed Julian day range cannot be selected; such a tap is
                    // ignored without a callback.
                    if ((firstJulianDay + index <= 2465059) && (firstJulianDay + index >= 2415751)) {
                        setSelectedDay(firstJulianDay + index);
                        if (null != dayClickListener) {
                            dayClickListener.onDayClick(false, firstJulianDay + index);
                        }
                    }
                }

            }
            // A claimed tap is consumed even when it hits no day.
            return true;
        }
        return super.onTouchEvent(event);
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent detector) {
            // Returning true here is what makes onTouchEvent treat the tap as a day selection.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent detector) {
            // Work out which day we are on and open a new note for it.
            int dayIndex = getDayIndex(detector.getX(), detector.getY());
            if (dayIndex == -1) {
                return;
            }
            // Converts the pressed day to a time in the zone from setWeekParams; that time is
            // passed as the note time.
            Calendar mCalendar = JulianCalendar.fromJulianDay(firstJulianDay + dayIndex, timeZoneId);
            Intent intent = new Intent();
            // NEW_TASK is needed because appContext need not be an Activity.
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.putExtra("isNew", true);
            intent.putExtra("notetime", mCalendar.getTimeInMillis());
            // Targets a fixed activity in a separate notes package by component name.
            ComponentName cn = new ComponentName("com.lenovo.calendar.notes",
                    "com.lenovo.calendar.notes.EditNoteActivity");
            intent.setComponent(cn);
            // If the notes app is missing, startActivity throws ActivityNotFoundException, which
            // is logged and ignored.
            try {
                appContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }

    }

    interface OnDayClickListener {

        /**
         * sameDay is true when the tapped day was already selected.
         */
        void onDayClick(boolean sameDay, int julianDay);

    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        this.dayClickListener = listener;
              
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the infinite lunar animator and drops pending resume messages, so neither keeps
        // redrawing the view after it leaves the window.
        if (null != lunarAnimator) {
            lunarAnimator.cancel();
        }
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Allocates fresh arrays for day texts, years, months, ad and month flags, cell bounds and
     * event counts. setWeekParams and layoutCells must run again before drawing, and eventCounts
     * is all zeros, so no dots show until setEvents.
     */
    void resetArrays() {
        dayNumbers = new String[daysPerWeek];
        lunarFestivals = new String[daysPerWeek];
        lunarDayTexts = new String[daysPerWeek];
        years = new int[daysPerWeek];
        months = new int[daysPerWeek];
        adverFlags = new int[daysPerWeek];
        cellTop = new float[daysPerWeek];
        cellBottom = new float[daysPerWeek];
        cellLeft = new float[daysPerWeek];
        cellRight = new float[daysPerWeek];
        inMonth = new boolean[daysPerWeek];
        eventCounts = new int[daysPerWeek];
    }
}
