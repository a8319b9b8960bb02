package com.lenovo.calendar.month;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.lenovo.calendar.R;
import com.lenovo.calendar.advertisment.WeekViewIconAdver;
import com.lenovo.calendar.main.PreferenceUtils;
import com.lenovo.calendar.theme.ThemeManager2;
import com.lenovo.calendar.util.JulianCalendar;
import com.lenovo.calendar.util.LunarCalendarUtil;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * One week row of 7 day cells: the day number, the lunar label under it and a dot on days with
 * events. MonthView extends it to several rows through the cell-geometry hooks.
 */
public class WeekView extends View {

    public interface DayClickListener {
        void onDayClicked(boolean doubleClick, int julianDay);
    }

    protected float[] gridLines;
    protected int lineCount;
    protected int cellCount;
    protected boolean[] inMonth;
    protected String[] lunarLabels;
    protected String[] dayLabels;
    protected String[] lunarDays;
    protected int[] eventFlags;
    protected WeekViewIconAdver eventRange;
    protected int[] years;
    protected int[] months;
    protected float[] dayStartX;
    protected float[] dayEndX;
    protected float[] weekTops;
    protected float[] weekBottoms;
    protected boolean showWeekNum;
    protected boolean showGridLines = true;
    protected int weekNumberWidth;
    protected Paint weekNumberPaint;
    protected boolean calculated;
    protected int selectedCell = -1;
    protected int previousSelectedCell = -1;
    protected int selectedJulianDay = -1;
    protected int firstJulianDay = -1;
    protected int todayIndex = -1;
    protected int weekStart;
    protected LunarCalendarUtil lunarCalendar;
    protected boolean useAltCalendar;

    private int weekNumber;
    private SparseIntArray events;
    private Paint dayPaint;
    private Paint lunarPaint;
    private Paint linePaint;
    private Paint markPaint;
    private int dayColor;
    private int otherDayColor;
    private int lunarColor;
    private int accentColor;
    private DayClickListener dayClickListener;
    private GestureDetector gestureDetector;

    public WeekView(Context context, int numberOfWeeks) {
        super(context);
        initWeeks(context, numberOfWeeks);
    }

    public WeekView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeekView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWeeks(context, 1);
    }

    protected void initWeeks(Context context, int numberOfWeeks) {
        if (gridLines == null) {
            gridLines = new float[16];
        }
        if (cellCount == 0) {
            cellCount = 7;
        }
        resetCells();
        lunarCalendar = LunarCalendarUtil.getInstance(context);
        Resources res = context.getResources();
        float density = res.getDisplayMetrics().density;
        dayColor = res.getColor(R.color.month_day_number);
        otherDayColor = res.getColor(R.color.month_day_number_other);
        lunarColor = res.getColor(R.color.month_lunar_day_number);
        accentColor = ThemeManager2.getInstance(context).getThemeColor();
        weekNumberWidth = (int) (24 * density);

        dayPaint = textPaint(18 * density);
        lunarPaint = textPaint(10 * density);
        weekNumberPaint = textPaint(11 * density);
        weekNumberPaint.setColor(res.getColor(R.color.month_week_num_color));
        linePaint = new Paint();
        linePaint.setColor(res.getColor(R.color.month_grid_lines));
        markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return onDayTapped(false, e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return onDayTapped(true, e);
            }
        });
    }

    private static Paint textPaint(float size) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size);
        return paint;
    }

    /** Sizes every per-cell array to cellCount. */
    protected void resetCells() {
        inMonth = new boolean[cellCount];
        lunarLabels = new String[cellCount];
        dayLabels = new String[cellCount];
        lunarDays = new String[cellCount];
        eventFlags = new int[cellCount];
        years = new int[cellCount];
        months = new int[cellCount];
        dayStartX = new float[cellCount];
        dayEndX = new float[cellCount];
        weekTops = new float[cellCount];
        weekBottoms = new float[cellCount];
    }

    /**
     * Sets the days shown: from the week of julianMonday, starting on weekStart (0 = Sunday), in the
     * given time zone. focusDay is the 1st of the month a month page shows, -1 for a week page.
     */
    public void setWeekParams(int focusDay, int selectedDay, boolean showWeekNum, int julianMonday,
                              int weekStart, String timeZoneId) {
        this.showWeekNum = showWeekNum;
        this.weekStart = weekStart;
        this.events = null;
        useAltCalendar = PreferenceUtils.isUseAltCalendar(getContext());
        Calendar calendar = JulianCalendar.fromJulianDay(julianMonday, timeZoneId);
        fillWeekNumbers(calendar, timeZoneId);
        todayIndex = -1;
        fillDates(calendar, Calendar.getInstance(TimeZone.getTimeZone(timeZoneId)));
        selectedJulianDay = selectedDay;
        int idx = selectedDay - firstJulianDay;
        selectedCell = (selectedDay != -1 && idx >= 0 && idx < cellCount) ? idx : -1;
        if (getWidth() > 0) {
            buildGridLines(getWidth(), getHeight());
        }
        invalidate();
    }

    /** Moves the calendar back to the first day of its week and records the week of the year. */
    protected void fillWeekNumbers(Calendar calendar, String timezoneId) {
        int diff = calendar.get(Calendar.DAY_OF_WEEK) - 1 - weekStart;
        if (diff < 0) {
            diff += 7;
        }
        calendar.add(Calendar.DATE, -diff);
        weekNumber = calendar.get(Calendar.WEEK_OF_YEAR);
        firstJulianDay = JulianCalendar.toJulianDay(calendar);
    }

    protected void fillDates(Calendar calendar, Calendar todayCalendar) {
        for (int i = 0; i < cellCount; i++) {
            int y = calendar.get(Calendar.YEAR);
            int m = calendar.get(Calendar.MONTH);
            int d = calendar.get(Calendar.DATE);
            if (y == todayCalendar.get(Calendar.YEAR)
                    && calendar.get(Calendar.DAY_OF_YEAR) == todayCalendar.get(Calendar.DAY_OF_YEAR)) {
                todayIndex = i;
            }
            inMonth[i] = true;
            years[i] = y;
            months[i] = m;
            if (eventRange != null) {
                int jd = JulianCalendar.toJulianDay(calendar);
                eventFlags[i] = (jd >= eventRange.getStartTimeInJulianDay(getContext())
                        && jd <= eventRange.getEndTimeInJulianDay(getContext())) ? 1 : 0;
            }
            lunarDays[i] = lunarCalendar.getLunarDay(y, m, d);
            lunarLabels[i] = lunarCalendar.getLunarLabel(y, m, d);
            dayLabels[i] = Integer.toString(d);
            calendar.add(Calendar.DATE, 1);
        }
    }

    /** Event counts by Julian day. */
    public void setEvents(SparseIntArray events) {
        this.events = events;
        invalidate();
    }

    public void refresh() {
        invalidate();
    }

    public int getSelectedDay() {
        return selectedJulianDay;
    }

    public int getFirstJulianDay() {
        return firstJulianDay;
    }

    public int getLastJulianDay() {
        return firstJulianDay + cellCount - 1;
    }

    public void setOnDayClickListener(DayClickListener listener) {
        this.dayClickListener = listener;
    }

    public void setSelectedDay(int day) {
        selectedJulianDay = day;
        int idx = day - firstJulianDay;
        previousSelectedCell = selectedCell;
        selectedCell = (day != -1 && idx >= 0 && idx < cellCount) ? idx : -1;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buildGridLines(w, h);
    }

    public void buildGridLines(int w, int h) {
        for (int i = 0; i < cellCount; i++) {
            dayStartX[i] = getDayStartX(w, i);
            dayEndX[i] = getDayEndX(w, i);
            weekTops[i] = 0;
            weekBottoms[i] = h;
        }
        float[] lines = {0, 0, w, 0, 0, h, w, h};
        System.arraycopy(lines, 0, gridLines, 0, lines.length);
        lineCount = 2;
        calculated = true;
    }

    protected float getCellHeight() {
        return getHeight();
    }

    protected float getCellWidth() {
        return (getWidth() - (showWeekNum ? weekNumberWidth : 0)) / 7f;
    }

    protected float getDayStartX(int w, int index) {
        int off = showWeekNum ? weekNumberWidth : 0;
        return off + ((index % 7) * (w - off)) / 7;
    }

    protected float getDayEndX(int w, int index) {
        int off = showWeekNum ? weekNumberWidth : 0;
        return off + ((index % 7 + 1) * (w - off)) / 7;
    }

    /** The cell under a point, or -1. */
    public int getDayAt(float x, float y) {
        int off = showWeekNum ? weekNumberWidth : 0;
        if (x < off || x > getWidth() || y < 0 || y > getHeight()) {
            return -1;
        }
        return (int) ((x - off) * 7f / (getWidth() - off));
    }

    private boolean onDayTapped(boolean doubleClick, MotionEvent e) {
        int idx = getDayAt(e.getX(), e.getY());
        if (idx < 0 || idx >= cellCount || dayClickListener == null) {
            return false;
        }
        dayClickListener.onDayClicked(doubleClick, firstJulianDay + idx);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!calculated) {
            buildGridLines(getWidth(), getHeight());
        }
        if (showGridLines) {
            canvas.drawLines(gridLines, 0, lineCount * 4, linePaint);
        }
        drawWeekNumbers(canvas);
    }

    protected void drawWeekNumbers(Canvas canvas) {
        if (showWeekNum) {
            canvas.drawText(String.valueOf(weekNumber), weekNumberWidth / 2f, getHeight() / 2f, weekNumberPaint);
        }
        drawDays(canvas);
    }

    /** Each cell's number and lunar label; a ring on today, a disc on the selected day, a dot for events. */
    protected void drawDays(Canvas canvas) {
        float cellHeight = getCellHeight();
        for (int i = 0; i < cellCount; i++) {
            float cx = (dayStartX[i] + dayEndX[i]) / 2f;
            float top = weekTops[i];
            float dayY = top + cellHeight * 0.45f;
            float radius = Math.min(dayEndX[i] - dayStartX[i], cellHeight) * 0.42f;
            if (i == selectedCell) {
                markPaint.setStyle(Paint.Style.FILL);
                markPaint.setColor(accentColor);
                canvas.drawCircle(cx, top + cellHeight / 2f, radius, markPaint);
            } else if (i == todayIndex) {
                markPaint.setStyle(Paint.Style.STROKE);
                markPaint.setStrokeWidth(2);
                markPaint.setColor(accentColor);
                canvas.drawCircle(cx, top + cellHeight / 2f, radius, markPaint);
            }
            int color = i == selectedCell ? Color.WHITE : inMonth[i] ? dayColor : otherDayColor;
            dayPaint.setColor(color);
            canvas.drawText(dayLabels[i] == null ? "" : dayLabels[i], cx, dayY, dayPaint);
            if (useAltCalendar && lunarLabels[i] != null) {
                lunarPaint.setColor(i == selectedCell ? Color.WHITE : lunarColor);
                canvas.drawText(lunarLabels[i], cx, dayY + lunarPaint.getTextSize() * 1.3f, lunarPaint);
            }
            if (events != null && events.get(firstJulianDay + i) > 0) {
                markPaint.setStyle(Paint.Style.FILL);
                markPaint.setColor(i == selectedCell ? Color.WHITE : accentColor);
                canvas.drawCircle(cx, top + cellHeight * 0.85f, 3 * getResources().getDisplayMetrics().density,
                        markPaint);
            }
        }
    }
}
