/*
 * Draws one month as a grid of four to six week rows, extending WeekView. fillDates walks a
 * Calendar one day per cell to fill labels, lunar data, in-month flags and event flags.
 * fillWeekNumbers records each row's week of year and sets firstJulianDay to the grid's first
 * cell. buildGridLines caches cell bounds and line coordinates and sets calculated, which
 * setSelectedDay checks. getDayAt maps a touch point back to a cell index.
 */
package com.lenovo.calendar.month;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.lenovo.calendar.util.JulianCalendar;
import com.lenovo.calendar.util.Logger;

import java.util.Calendar;

public class MonthView extends WeekView {

    private static final String TAG = "MonthView";

    /**
     * weekNumbers holds six entries; fillWeekNumbers writes one per week, so a weekCount above 6
     * throws ArrayIndexOutOfBoundsException.
     */
    private int weekCount;//weeks of the month to draw

    private int[] weekNumbers = new int[6];

    public MonthView(Context context, int numberOfWeeks) {
        super(context, numberOfWeeks);
        // Pages built with a week count hide grid lines; the attribute constructors leave
        // showGridLines as inherited.
        showGridLines = false;
    }

    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MonthView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initWeeks(Context context, int numberOfWeeks) {
        // pre allocate grid lines array
        gridLines = new float[64];
        Logger.verbose(TAG, "monthview: numberOfWeeks " + numberOfWeeks);
        // 64 floats are 16 lines of four coordinates, what buildGridLines writes at six weeks: 3
        // border, 1 week-number, 6 column, 1 right edge and 5 row lines. cellCount is set before
        // the superclass call; 5 weeks gives 35 cells.
        weekCount = numberOfWeeks;
        cellCount = weekCount * 7;
        super.initWeeks(context, numberOfWeeks);
    }

    /**
     * set labels, lunar data and event flags of every cell, starting at the given date
     *
     * @param calendar      first day to show; advanced by one day per cell
     * @param todayCalendar today
     */
    @Override
    protected void fillDates(Calendar calendar, Calendar todayCalendar) {

        // Cells before the first day 1 belong to the previous month; mark turns on at that first 1
        // and off at the next one, where the following month starts.
        boolean mark = false;

        // Cell arrays are rebuilt only when their size no longer matches cellCount, for example
        // after setNumberOfWeeks.
        if (inMonth.length != cellCount) {
            super.resetCells();
        }

        for (int i = 0; i < cellCount; i++) {

            // check day is today ?
            if ((calendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == todayCalendar
                    .get(Calendar.DAY_OF_YEAR))) {
                // Only set on a match and never cleared here, so it keeps an earlier value when
                // today is off the grid.
                todayIndex = i;
            }

            // day in month ?
            if (!mark && calendar.get(Calendar.DATE) == 1) {
                mark = true;
                // The month's lunar labels are copied from cell i onward; i + tmp.length must not
                // exceed lunarLabels.length or arraycopy throws.
                String[] tmp = lunarCalendar.getMonthLabels(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
                System.arraycopy(tmp, 0, this.lunarLabels, i, tmp.length);
            } else if (mark && calendar.get(Calendar.DATE) == 1) {
                mark = false;
            }
            this.inMonth[i] = mark;

            // set  year  and month of the date
            this.years[i] = calendar.get(Calendar.YEAR);
            this.months[i] = calendar.get(Calendar.MONTH);

            // set event flag
            if (eventRange != null) {
                // The range is inclusive at both ends; without an eventRange the flags keep their
                // previous values.
                this.eventFlags[i] = (JulianCalendar.toJulianDay(calendar) >= eventRange.getStartTimeInJulianDay(getContext())
                        && JulianCalendar.toJulianDay(calendar) <= eventRange.getEndTimeInJulianDay(getContext())) ? 1 : 0;
            }

            // set lunar day
            this.lunarDays[i] = lunarCalendar.getLunarDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

            // only day not in month need show lunar label;
            if (!this.inMonth[i]) {
                // Cells outside the month get a single-day lunar label, overwriting anything the
                // month copy put there.
                this.lunarLabels[i] = lunarCalendar.getLunarLabel(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DATE));
            }

            int day = calendar.get(Calendar.DATE);
            this.dayLabels[i] = Integer.toString(day);
            // Relies on a lenient Calendar rolling over: setting day 32 of January reads back as
            // February 1. The caller's calendar ends one day past the last cell.
            calendar.set(Calendar.DATE, day + 1);

        }

    }

    @Override
    protected void fillWeekNumbers(Calendar calendar, String timezoneId) {

        Logger.debug(TAG, " " + calendar.get(Calendar.YEAR) + " " + (calendar.get(Calendar.MONTH) + 1) + " " + calendar.get(Calendar.DATE));

        // Records the week of year for each row by stepping 7 days; the value depends on the
        // Calendar's own first-day-of-week and minimal-days rules.
        for (int i = 0; i < weekCount; i++) {
            weekNumbers[i] = calendar.get(Calendar.WEEK_OF_YEAR);
            int day = calendar.get(Calendar.DATE);
            day += 7;
            calendar.set(Calendar.DATE, day);
        }
        int day = calendar.get(Calendar.DATE);
        // Steps back the same 7 * weekCount days so the calendar returns to its starting date.
        day -= 7 * weekCount;
        calendar.set(Calendar.DATE, day); // reset to the starting day

        // DAY_OF_WEEK - 1 maps Sunday to 0. With weekStart 1 and a Wednesday (DAY_OF_WEEK 4), diff
        // is 3, then 2, so the date moves back two days.
        int diff = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        // move back to the first day of the week
        if (diff != weekStart) {
            diff = diff - weekStart;
            if (diff < 0) {
                diff += 7;
            }
            day = calendar.get(Calendar.DATE);
            day -= diff;
            calendar.set(Calendar.DATE, day);
        }
        Logger.debug(TAG, " " + calendar.get(Calendar.YEAR) + " " + (calendar.get(Calendar.MONTH) + 1) + " " + calendar.get(Calendar.DATE));

        // The Julian day of the first cell, which setSelectedDay uses as the base for cell
        // indexes.
        firstJulianDay = JulianCalendar.toJulianDay(calendar);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Logger.info(TAG, "onSizeChanged: w=" + w + ",h=" + h);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void buildGridLines(int w, int h) {
        // Bounds are cached per cell so drawing and hit tests reuse them.
        for (int i = 0; i < cellCount; i++) {
            dayStartX[i] = getDayStartX(w, i);
            dayEndX[i] = getDayEndX(w, i);
            weekTops[i] = getWeekTop(h, i);
            weekBottoms[i] = getWeekBottom(h, i);
        }

        int i = 0;

        lineCount = 0;

        // outside border
        lineCount++;
        gridLines[i++] = 0;
        gridLines[i++] = 0;
        gridLines[i++] = w;
        gridLines[i++] = 0;

        lineCount++;
        gridLines[i++] = 0;
        gridLines[i++] = h;
        gridLines[i++] = w;
        gridLines[i++] = h;

        lineCount++;
        gridLines[i++] = 0;
        gridLines[i++] = 0;
        gridLines[i++] = 0;
        gridLines[i++] = h;

        // week number column
        if (showWeekNum) {
            lineCount++;
            gridLines[i++] = weekNumberWidth;
            gridLines[i++] = 0;
            gridLines[i++] = weekNumberWidth;
            gridLines[i++] = h;
        }

        // column separators
        for (int y = 0; y < 6; y++) {
            lineCount++;
            // dayEndX of cells 0 to 5 are the right edges of the first six columns; the seventh
            // edge is drawn next at w.
            float x = dayEndX[y];
            gridLines[i++] = x;
            gridLines[i++] = 0;
            gridLines[i++] = x;
            gridLines[i++] = h;
        }

        lineCount++;
        gridLines[i++] = w;
        gridLines[i++] = 0;
        gridLines[i++] = w;
        gridLines[i++] = h;

        // rows
        for (int y = 0; y < weekCount - 1; y++) {
            // Integer division: h = 600 and weekCount 5 give rows at 120, 240, 360 and 480.
            int cellH = (y + 1) * h / weekCount;
            lineCount++;
            gridLines[i++] = 0;
            gridLines[i++] = cellH;
            gridLines[i++] = w;
            gridLines[i++] = cellH;
        }

        // setSelectedDay refuses a first selection until this is true.
        calculated = true;

    }

    @Override
    public void setSelectedDay(int day) {
        Logger.info(TAG, "cr1--setSelectedDay: " + day);

        this.selectedJulianDay = day;

        // Julian day to cell offset; with firstJulianDay J, day J + 10 gives cell 10, and any day
        // off the grid gives -1.
        int dayOfMonth = selectedJulianDay - firstJulianDay;
        int idx = (dayOfMonth >= 0 && dayOfMonth < cellCount) ? dayOfMonth : -1;

        if (idx == -1) {
            selectedCell = idx;
            invalidate();
        } else if (idx != selectedCell && !(selectedCell == -1 && idx != -1)) {
            previousSelectedCell = selectedCell;
            selectedCell = idx;
            invalidate();
        } else if (!calculated) {
            Logger.error(TAG, "cr1--not caculate yet, just return");
        } else {
            selectedCell = idx;
            invalidate();
        }


    }

    @Override
    protected void drawWeekNumbers(Canvas canvas) {
        if (showWeekNum) {
            final float x = weekNumberWidth / 2.0f;

            for (int i = 0; i < weekCount; i++) {
                // Vertical middle of row i: height 600 with 5 weeks puts row 0 at 60 and row 1 at
                // 180.
                float y = getHeight() * (i * 2 + 1) / (weekCount * 2.0f);
                canvas.drawText(String.valueOf(weekNumbers[i]), x, y, weekNumberPaint);
            }
        }

        // Day cells are drawn from here whether or not week numbers are shown.
        drawDays(canvas);
    }

    @Override
    protected float getCellHeight() {
        // Rows share the full height; 600 pixels with 5 weeks gives 120 per row.
        return getHeight() / (float) weekCount;
    }

    @Override
    protected float getCellWidth() {
        return super.getCellWidth();
    }

    private float getWeekTop(int h, int index) {
        // index / 7 is the row: cell 15 with h = 600 and 5 weeks gives row 2 and top 240.
        return (float) (index / 7 * h) / (float) weekCount;
    }

    private float getWeekBottom(int h, int index) {
        return (float) ((index / 7 + 1) * h) / (float) weekCount;
    }

    @Override
    protected float getDayEndX(int w, int index) {
        int width = w;
        int off = 0;

        if (showWeekNum) {
            off = weekNumberWidth;
            width -= off;
        }

        // Integer arithmetic: w = 720 with a 20-pixel week column leaves 700, so cell 3 ends at 20
        // + 4 * 700 / 7 = 420.
        return off + ((index % 7 + 1) * width) / 7;
    }

    @Override
    protected float getDayStartX(int w, int index) {
        int width = w;
        int off = 0;

        if (showWeekNum) {
            off = weekNumberWidth;
            width -= off;
        }
        return off + ((index % 7) * width) / 7;
    }

    @Override
    public int getDayAt(float x, float y) {
        // skip the week number column
        int gridLeft = 0;

        if (showWeekNum) {
            gridLeft = weekNumberWidth;
        }

        // outside the view
        if (x < gridLeft || x >= getWidth() || y < 0 || y >= getHeight()) {
            return -1;
        }

        // Returns a cell index, not a date: width 700 without week numbers, height 600, 5 weeks,
        // point (350, 130) gives column 3, row 1, cell 10.
        int column = (int) ((x - gridLeft) * 7f / (getWidth() - gridLeft));

        // now get the week number
        int weekNum = (int) (weekCount * y / getHeight());
        return weekNum * 7 + column;
    }


    public void setNumberOfWeeks(int numberOfWeeks) {
        // Counts below 4 are ignored; arrays are not resized here, which fillDates handles through
        // resetCells.
        if (numberOfWeeks >= 4) {
            weekCount = numberOfWeeks;
            cellCount = weekCount * 7;
        }
    }

}
