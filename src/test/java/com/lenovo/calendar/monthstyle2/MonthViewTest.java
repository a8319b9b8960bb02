package com.lenovo.calendar.monthstyle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lenovo.calendar.util.JulianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The month pages of both styles: the days they span from the week start, and the day a tap reports. */
@RunWith(RobolectricTestRunner.class)
public class MonthViewTest {

    private final List<Integer> tapped = new ArrayList<Integer>();

    private static int firstOf(int year, int month) {
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year, month, 1);
        return JulianCalendar.toJulianDay(first);
    }

    private static int weekStartOf(int julianDay, int weekStart) {
        return JulianCalendar.weekStartJulianDay(JulianCalendar.weekIndexOf(julianDay, weekStart));
    }

    private static void layOutAndTap(View view, int height, float x, float y) {
        view.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 700, height);
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void style1MonthPageStartsOnTheWeekStartAndReportsTheTappedDay() {
        // March 2026 starts on a Sunday; with Monday as week start the page opens on 23 February.
        int firstDay = firstOf(2026, Calendar.MARCH);
        com.lenovo.calendar.month.MonthView view =
                new com.lenovo.calendar.month.MonthView(RuntimeEnvironment.getApplication(), 6);
        view.setWeekParams(firstDay, -1, false, weekStartOf(firstDay, 1), 1, "UTC");
        view.setOnDayClickListener(new com.lenovo.calendar.month.WeekView.DayClickListener() {
            @Override
            public void onDayClicked(boolean doubleClick, int julianDay) {
                tapped.add(julianDay);
            }
        });
        // Second row, third column: Wednesday 4 March.
        layOutAndTap(view, 600, 250, 150);

        assertEquals(firstDay - 6, view.getFirstJulianDay());
        assertEquals(firstDay - 6 + 41, view.getLastJulianDay());
        assertEquals(firstDay + 3, (int) tapped.get(0));
        view.setSelectedDay(firstDay + 3);
        assertEquals(firstDay + 3, view.getSelectedDay());
    }

    @Test
    public void style2MonthPageDimsOtherMonthsAndSelectsTheTappedDay() {
        // June 2026 starts on a Monday; with Sunday as week start the page opens on 31 May.
        int firstDay = firstOf(2026, Calendar.JUNE);
        MonthView view = new MonthView(RuntimeEnvironment.getApplication(), 5);
        view.setWeekParams(firstDay, -1, false, weekStartOf(firstDay, 0), 0, "UTC");
        view.setOnDayClickListener(new WeekView.OnDayClickListener() {
            @Override
            public void onDayClick(boolean sameDay, int julianDay) {
                tapped.add(julianDay);
            }
        });
        // Second row, fifth column: Thursday 11 June.
        layOutAndTap(view, 500, 450, 150);

        assertEquals(firstDay - 1, view.getFirstJulianDay());
        assertFalse(view.inMonth[0]);
        assertTrue(view.inMonth[1]);
        assertFalse(view.inMonth[31]);
        assertEquals(firstDay + 10, (int) tapped.get(0));
        assertEquals(firstDay + 10, view.getSelectedJulianDay());
    }
}
