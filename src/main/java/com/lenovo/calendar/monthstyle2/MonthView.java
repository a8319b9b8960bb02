package com.lenovo.calendar.monthstyle2;

import android.content.Context;
import android.graphics.Canvas;

import com.lenovo.calendar.util.JulianCalendar;

import java.util.Calendar;

/**
 * The style-2 month page: WeekView's cells in as many rows of 7 as the month spans, the days of
 * the other months shown dimmed.
 */
public class MonthView extends WeekView {

    private int weekCount;
    private int[] weekNumbers;

    public MonthView(Context context, int weeks) {
        super(context, weeks);
    }

    @Override
    protected void setup(Context context, int weeks) {
        weekCount = weeks;
        weekNumbers = new int[weeks];
        daysPerWeek = weeks * 7;
        // 3 borders, the week-number column, 6 columns, the right side and the row lines
        gridLines = new float[(11 + weeks - 1) * 4];
        super.setup(context, weeks);
    }

    @Override
    protected void alignToWeekStart(Calendar calendar, String tz) {
        super.alignToWeekStart(calendar, tz);
        Calendar row = (Calendar) calendar.clone();
        for (int i = 0; i < weekCount; i++) {
            weekNumbers[i] = row.get(Calendar.WEEK_OF_YEAR);
            row.add(Calendar.DATE, 7);
        }
    }

    /** Marks the days of the month the page shows; the weeks around it show other months' days. */
    @Override
    protected void fillDays(Calendar calendar, Calendar todayCalendar) {
        super.fillDays(calendar, todayCalendar);
        if (getFirstDay() != -1) {
            int month = JulianCalendar.fromJulianDay(getFirstDay(), null).get(Calendar.MONTH);
            for (int i = 0; i < daysPerWeek; i++) {
                inMonth[i] = months[i] == month;
            }
        }
    }

    @Override
    protected float getCellLeft(int w, int index) {
        return super.getCellLeft(w, index % 7);
    }

    @Override
    protected float getCellRight(int w, int index) {
        return super.getCellRight(w, index % 7);
    }

    @Override
    protected float getCellHeight() {
        return getHeight() / (float) weekCount;
    }

    @Override
    public void layoutCells(int w, int h) {
        super.layoutCells(w, h);
        for (int i = 0; i < daysPerWeek; i++) {
            cellTop[i] = (float) (i / 7 * h) / weekCount;
            cellBottom[i] = (float) ((i / 7 + 1) * h) / weekCount;
        }
        int n = lineCount * 4;
        for (int row = 1; row < weekCount; row++) {
            float y = (float) (row * h) / weekCount;
            gridLines[n++] = 0;
            gridLines[n++] = y;
            gridLines[n++] = w;
            gridLines[n++] = y;
            lineCount++;
        }
    }

    @Override
    public int getDayIndex(float x, float y) {
        int column = super.getDayIndex(x, y);
        if (column == -1 || y < 0 || y >= getHeight()) {
            return -1;
        }
        return (int) (weekCount * y / getHeight()) * 7 + column;
    }

    @Override
    protected void drawHeader(Canvas canvas) {
        if (showWeekNum) {
            for (int i = 0; i < weekCount; i++) {
                float y = getHeight() * (i * 2 + 1) / (weekCount * 2f);
                canvas.drawText(String.valueOf(weekNumbers[i]), weekNumWidth / 2f, y, weekNumPaint);
            }
        }
        drawDays(canvas);
    }

    @Override
    public int getWeekCount() {
        return weekCount;
    }

    public int getDayCount() {
        return daysPerWeek;
    }
}
