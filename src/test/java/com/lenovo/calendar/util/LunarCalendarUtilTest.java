package com.lenovo.calendar.util;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LunarCalendarUtilTest {
    private final LunarCalendarUtil util = LunarCalendarUtil.getInstance(RuntimeEnvironment.getApplication());

    @Test
    public void leapMonthsRoundTripAndShowAsLeap() {
        LunarDate leap = util.solarToLunar(2023, 2, 26);
        assertEquals(2, leap.lunarMonth);
        assertEquals(0, leap.lunarMonthType);
        assertEquals("闰二月初五", util.formatLunarDate(leap));
        assertArrayEquals(new int[]{2023, 2, 26}, util.lunarToSolar(leap));
        // the ordinary second month of the same year lies a month earlier
        assertArrayEquals(new int[]{2023, 1, 24}, util.lunarToSolar(new LunarDate(2023, 2, 5)));
        // a 30th in a 29-day month falls on the month's last day
        assertArrayEquals(util.lunarToSolar(new LunarDate(2024, 12, 29)), util.lunarToSolar(new LunarDate(2024, 12, 30)));
    }

    @Test
    public void festivalsAreSortedIntoFixedAndMovingOnes() {
        assertEquals("春节", util.getLunarText(2024, 1, 10));
        assertEquals(101, util.getLunarId(2024, 1, 10));
        assertNull(util.getLunarText(2024, 1, 9));
        assertEquals("除夕", util.getDynamicLunarText(2024, 2, 9));
        assertEquals(1230, util.getDynamicLunarId(2024, 1, 9));
        assertEquals("母亲节", util.getDynamicGregorianText(2024, 5, 12));
        assertNull(util.getGregorianText(2024, 5, 12));
        assertEquals("清明", util.getSolarTerm(2024, 4, 4));
        assertEquals("正月", util.getLunarDayText(2024, 1, 10));
    }
}
