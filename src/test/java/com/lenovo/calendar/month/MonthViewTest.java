package com.lenovo.calendar.month;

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

@RunWith(RobolectricTestRunner.class)
public class MonthViewTest {

    @Test
    public void monthPageStartsOnTheWeekStartAndReportsTheTappedDay() {
        // March 2026 starts on a Sunday; with Monday as week start the page opens on 23 February.
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(2026, Calendar.MARCH, 1);
        int firstDay = JulianCalendar.toJulianDay(first);
        int weeks = JulianCalendar.weeksInMonth(first, 1);
        int monday = JulianCalendar.weekStartJulianDay(JulianCalendar.weekIndexOf(firstDay, 1));

        MonthView view = new MonthView(RuntimeEnvironment.getApplication(), weeks);
        view.setWeekParams(firstDay, -1, false, monday, 1, first.getTimeZone().getID());
        final List<Integer> tapped = new ArrayList<Integer>();
        view.setOnDayClickListener(new WeekView.DayClickListener() {
            @Override
            public void onDayClicked(boolean doubleClick, int julianDay) {
                tapped.add(julianDay);
            }
        });
        view.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 700, 600);

        assertEquals(6, weeks);
        assertEquals(firstDay - 6, view.getFirstJulianDay());
        assertEquals(firstDay - 6 + 41, view.getLastJulianDay());
        assertEquals("23", view.dayLabels[0]);
        assertFalse(view.inMonth[5]);
        assertTrue(view.inMonth[6]);

        // Second row, third column: Wednesday 4 March.
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 150, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 250, 150, 0));
        assertEquals(firstDay + 3, (int) tapped.get(0));

        view.setSelectedDay(firstDay + 3);
        assertEquals(9, view.selectedCell);
    }
}
