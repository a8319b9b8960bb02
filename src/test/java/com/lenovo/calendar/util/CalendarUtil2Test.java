package com.lenovo.calendar.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class CalendarUtil2Test {
    @Test
    public void dogDaysAndAlmanacMonthsFollowTheSolarTermsOf2024() {
        int[] terms = CalendarUtil2.FESTIVAL_TABLE[2024 - 1900];
        assertEquals(4, terms[2]);
        assertEquals(21, terms[11]);
        assertEquals(7, terms[14]);
        assertEquals(21, terms[23]);
        // the first dog day is 15 July, the last dog days start on 14 August
        assertEquals(24, CalendarUtil2.getSummerOffset(2024, 6, terms[11]));
        assertEquals(7, CalendarUtil2.getAutumnOffset(2024, 8, terms[14]));
        assertEquals(12, CalendarUtil2.getShilingMonth(2024, 2, 3));
        assertEquals(1, CalendarUtil2.getShilingMonth(2024, 2, 4));
        assertEquals(11, CalendarUtil2.getShilingMonth(2024, 1, 5));
        assertEquals(JulianCalendar.julianDayOf(2024, 2, 4), CalendarUtil2.getLichunJulianDay(2024));
    }
}
