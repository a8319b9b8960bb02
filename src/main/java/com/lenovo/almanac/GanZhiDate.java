/*
 * Turns one Julian day number into calendar fields: the Gregorian date, the lunar date, the
 * weekday, numbered stem and branch for year, month and day, element classes, and two indices
 * taken from the day pair. The constructor clamps the day, converts it with JulianCalendar and
 * LunarCalendarUtil, asks CalendarUtil2 for the shiling month and the lichun day, then runs four
 * compute methods in a fixed order. Each method writes public fields that later steps and callers
 * read. Stems run 1–10 and branches 1–12, because a remainder of 0 is stored as 10 or 12.
 */
package com.lenovo.almanac;

import android.content.Context;

import com.lenovo.calendar.util.CalendarUtil2;
import com.lenovo.calendar.util.JulianCalendar;
import com.lenovo.calendar.util.LunarCalendarUtil;
import com.lenovo.calendar.util.LunarDate;

import java.util.Calendar;

public class GanZhiDate {
	// 从子月开始十二月顺序指定，以确定十二月索引位置。
	private static final int[][] MONTH_LOOKUP = {
        { 0,  11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1  },
        { 1,  0,  11, 10, 9, 8, 7, 6, 5, 4, 3, 2 },
        { 2,  1,  0,  11, 10, 9, 8, 7, 6, 5, 4, 3 },
        { 3,  2,  1,  0,  11, 10, 9, 8, 7, 6, 5, 4 },
        { 4,  3,  2,  1,  0,  11, 10, 9, 8, 7, 6, 5 },
        { 5,  4,  3,  2,  1,  0,  11, 10, 9, 8, 7, 6 },
        { 6,  5,  4,  3,  2,  1,  0,  11, 10, 9, 8, 7 },
        { 7,  6,  5,  4,  3,  2,  1,  0,  11, 10, 9, 8 },
        { 8,  7,  6,  5,  4,  3,  2,  1,  0,  11, 10, 9 },
        { 9,  8,  7,  6,  5,  4,  3,  2,  1,  0,  11, 10 },
        { 10, 9,  8,  7,  6,  5,  4,  3,  2,  1,  0,  11 },
        { 11, 10, 9,  8,  7,  6,  5,  4,  3,  2,  1,  0  } 
    };
    
	/**
	 * Filled from solarToLunar in the constructor; its lunarYear drives the year stem and branch.
	 */
	public LunarDate lunarData;	
	/**
	 * Calendar numbers Sunday as 1, so after subtracting 1 this runs 0 (Sunday) to 6.
	 */
	public int weekday;
	/**
	 * Set by lookupMonthIndex, and -1 when the shiling month is outside 1–12.
	 */
	public int monthIndex; 	 // 和纪表月位置数组相吻合。 
	/**
	 * Runs 0–59 and is computed from dayStemBranch.
	 */
	public int sixtyCycleIndex;     // 和纪表年月日数组相吻合。
    /**
     * Taken from the clamped Julian day modulo 10.
     */
    public int tailDigit;   //0-9 十天干数
    /**
     * A copy of yearStemBranch[1], so it runs 1–12.
     */
    public int yearZhi;	 // 年对应的地支数(子鼠，丑牛,寅虎,卯兔,辰龙,巳蛇，午马,未羊,申猴，酉鸡，戍狗，亥猪）
    /**
     * Index 0 holds the stem (1–10) and index 1 the branch (1–12); monthStemBranch and
     * dayStemBranch follow the same layout.
     */
    public int[] yearStemBranch = new int[2];
    public int[] monthStemBranch = new int[2];
    public int[] dayStemBranch = new int[2];
    /**
     * Index 0 is a class of the day stem, index 1 of the day branch, and index 2 of the stem and
     * branch pair.
     */
    public int[] dayElements = new int[3]; //五行
	
    public GanZhiDate(Context context, int julianDay) {
    	if (julianDay < 2415051) {
    		julianDay = 2415051; // 不早于1900年初
    	}
        Calendar date = JulianCalendar.fromJulianDay(julianDay, null);
        // Uses the clamped day, so every day before the floor shares its tail digit.
        tailDigit = julianDay % 10;
        lunarData = LunarCalendarUtil.getInstance(context).solarToLunar(date);
		weekday = date.get(Calendar.DAY_OF_WEEK) - 1;
		
		int year = date.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, hence the +1 when asking for the shiling month.
		int month = date.get(Calendar.MONTH);
		int dayOfMonth = date.get(Calendar.DAY_OF_MONTH);
		
		int shilingMonth = CalendarUtil2.getShilingMonth(year, month + 1, dayOfMonth);//this month for lichun.
		int lichun = CalendarUtil2.getLichunJulianDay(year);
		
		// The order matters: lunarData must be set before computeYearGanZhi reads it, and
		// computeElementIndices must run last because it reads dayStemBranch.
		this.computeYearGanZhi(lunarData.lunarYear);
		// A date whose Julian day is below the lichun day counts as the previous year when the
		// month stem is computed.
		this.computeMonthGanZhi(year, shilingMonth, julianDay >= lichun);
		this.computeDayGanZhi(date.get(Calendar.YEAR), date.get(Calendar.DAY_OF_YEAR), shilingMonth);
		this.computeElementIndices();
    }

    private  void computeYearGanZhi(int lunarYear) {
    	if (lunarYear != lunarData.lunarYear){
    		lunarYear = lunarData.lunarYear;
    	}
    	
        // 年天干，取值1-10
    	yearStemBranch[0] = (lunarYear - 3) % 10 == 0 ? 10 : (lunarYear - 3) % 10;
    	
    	int cycleIndex = 0;
        // For 1990, 90 + 1 = 91, which reduces to 31, and 31 % 12 = 7; for 2024, 24 + 5 = 29,
        // giving branch 5. Years outside 1901–2099 leave cycleIndex at 0, which becomes branch 12.
        if (lunarYear > 1900 && lunarYear < 2000) {
			cycleIndex = (lunarYear % 100 + 1);
		} else if (lunarYear >= 2000 && lunarYear <= 2099) {
			cycleIndex = (lunarYear % 100 + 5);
		}

    	// Matches % 60 except that exactly 60 stays 60, which still gives branch 12.
    	if (cycleIndex > 60) {
    		cycleIndex = cycleIndex - (cycleIndex / 60) * 60;
    	}
    	yearStemBranch[1] = cycleIndex % 12 == 0 ? 12 : cycleIndex % 12;
    	
    	yearZhi = yearStemBranch[1];
    }

    private  void computeMonthGanZhi(int year, int shilingMonth, boolean afterLichun) {
    	int monthStem = 0;

    	// Before lichun in 2024 the year becomes 2023, whose stem (2020 % 10 = 0) counts as 10.
    	if (!afterLichun) { // 立春之前按上一年计算
    		year--;
    	}
    	// 年天干，取值1-10
    	int yearStem = (year - 3) % 10 == 0 ? 10 : (year - 3) % 10;

    	// Each pair of year stems adds its own offset to the shiling month; for stem 1 and shiling
    	// month 1 the month stem is 3.
    	if ((yearStem == 1) || (yearStem == 6)) {
    		monthStem = shilingMonth + 2;
    	}
    	if ((yearStem == 2) || (yearStem == 7)) {
    		monthStem = shilingMonth + 4;
    	}
    	if ((yearStem == 3) || (yearStem == 8)) {
    		monthStem = shilingMonth + 6;
    	}
    	if ((yearStem == 4) || (yearStem == 9)) {
    		monthStem = shilingMonth + 8;
    	}
    	if ((yearStem == 5) || (yearStem == 10)) {
    		monthStem = shilingMonth + 0;
    	}
    	// For shiling month 12 with offset 8 the sum 20 reduces to 0, which is stored as stem 10.
    	if (monthStem > 10) {
    		monthStem = monthStem - (monthStem / 10) * 10;
    	}
    	// Shiling month 11 gives 13, which wraps to branch 1; month 10 gives exactly 12 and is
    	// kept.
    	int monthBranch = shilingMonth + 2;
    	if (monthBranch > 12) {
    		monthBranch = monthBranch - (monthBranch / 12) * 12;
    	}

    	monthStemBranch[0] = monthStem == 0 ? 10 : monthStem;
    	monthStemBranch[1] = monthBranch == 0 ? 12 : monthBranch;
    }

    private  void computeDayGanZhi(int year, int dayOfYear, int shilingMonth) {
    	int sixtyCycleDay = 0;
    	int yearTail = year % 100;
        if (year > 1900 && year < 2000) {
			// For 2000 the year term is 15 + 5 × 7 + 19 / 4 = 54, using integer division.
			sixtyCycleDay = 55 + 5 * (yearTail + 3) + (yearTail - 1) / 4;
		} else if (year >= 2000 && year <= 2099) {
			sixtyCycleDay = 15 + 5 * (yearTail + 7) + (yearTail + 19) / 4;
		}

    	if (sixtyCycleDay > 60) {
    		sixtyCycleDay = sixtyCycleDay - (sixtyCycleDay / 60) * 60;
    	}
    	// On 1 January 2000 this gives 54 + 1 = 55, so the stem is 5 and the branch is 7.
    	sixtyCycleDay = sixtyCycleDay + dayOfYear;
    	if (sixtyCycleDay > 60) {
    		sixtyCycleDay = sixtyCycleDay - (sixtyCycleDay / 60) * 60;
    	}
    	dayStemBranch[0] = sixtyCycleDay % 10 == 0 ? 10 : sixtyCycleDay % 10;
    	dayStemBranch[1] = sixtyCycleDay % 12 == 0 ? 12 : sixtyCycleDay % 12;

    	int tian = dayStemBranch[0];
    	int di = dayStemBranch[1];
    	// With stem 5 and branch 7 the stem is raised to 15, so the index is (15 − 7) / 2 × 10 +
    	// 15 − 1 = 54; stem 1 with branch 1 gives 0.
    	if (tian < di) {
    		tian += 10;
    	}
    	sixtyCycleIndex = (tian - di) / 2 * 10 + tian - 1;

    	// Uses the day branch set just above, which is always 1–12.
    	monthIndex = lookupMonthIndex(shilingMonth, dayStemBranch[1]);
    }
    /* 
     *     lunarMonthMonthElements: 0 金 1木 2水 3火 4 土  
     *    'Tiangan金对应1与6，木对应2和7，水对应3和8，火对应4和9，土对应5和10(0对应10），'
     ** */
    private void computeElementIndices() {
    	// Each test is independent, and any stem from 1 to 10 matches exactly one of them.
    	if ((dayStemBranch[0] == 1) || (dayStemBranch[0] == 6)) {
    		dayElements[0] = 0; // 金
    	}

    	if ((dayStemBranch[0] == 2) || (dayStemBranch[0] == 7)) {
    		dayElements[0] = 1;
    	}

    	if ((dayStemBranch[0] == 3) || (dayStemBranch[0] == 8)) {
    		dayElements[0] = 2;
    	}

    	if ((dayStemBranch[0] == 4) || (dayStemBranch[0] == 9)) {
    		dayElements[0] = 3;
    	}

    	if ((dayStemBranch[0] == 5) || (dayStemBranch[0] == 10)) {
    		dayElements[0] = 4;
    	}
    	// Branches n and n + 6 share class n − 1; for example, branch 9 gives 2.
    	if ((dayStemBranch[1] == 1) || (dayStemBranch[1] == 7)) {
    		dayElements[1] = 0;
    	}

    	if ((dayStemBranch[1] == 2) || (dayStemBranch[1] == 8)) {
    		dayElements[1] = 1;
    	}

    	if ((dayStemBranch[1] == 3) || (dayStemBranch[1] == 9)) {
    		dayElements[1] = 2;
    	}

    	if ((dayStemBranch[1] == 4) || (dayStemBranch[1] == 10)) {
    		dayElements[1] = 3;
    	}

    	if ((dayStemBranch[1] == 5) || (dayStemBranch[1] == 11)) {
    		dayElements[1] = 4;
    	}
    	if ((dayStemBranch[1] == 6) || (dayStemBranch[1] == 12)) {
    		dayElements[1] = 5;
    	}
    	
    	// Assigns a class from 0 to 11 to each listed stem and branch pair; a pair that matches no
    	// test leaves the previous value, which is 0 on a new object.
    	if (   (dayStemBranch[0] == 8 && dayStemBranch[1] == 8) 
    		|| (dayStemBranch[0] == 9 && dayStemBranch[1] == 9) 
    		|| (dayStemBranch[0] == 10 && dayStemBranch[1] == 10)
    		|| (dayStemBranch[0] == 1 && dayStemBranch[1] == 11) 
    		|| (dayStemBranch[0] == 2 && dayStemBranch[1] == 12) 
    		|| (dayStemBranch[0] == 3 && dayStemBranch[1] == 1) 
    		|| (dayStemBranch[0] == 4 && dayStemBranch[1] == 2) ) {
    		dayElements[2] = 0;
    	} else if ((dayStemBranch[0] == 5 && dayStemBranch[1] == 3)
    			|| (dayStemBranch[0] == 6 && dayStemBranch[1] == 4) ) {
    		dayElements[2] = 1;
    	} else if ((dayStemBranch[0] == 7 && dayStemBranch[1] == 5)
    			|| (dayStemBranch[0] == 8 && dayStemBranch[1] == 6) ) {
    		dayElements[2] = 2;
    	} else if ((dayStemBranch[0] == 9 && dayStemBranch[1] == 7)
    			|| (dayStemBranch[0] == 10 && dayStemBranch[1] == 8)
    			|| (dayStemBranch[0] == 1 && dayStemBranch[1] == 9)
    			|| (dayStemBranch[0] == 2 && dayStemBranch[1] == 10)
    			|| (dayStemBranch[0] == 3 && dayStemBranch[1] == 11)
    			|| (dayStemBranch[0] == 4 && dayStemBranch[1] == 12)) {
    		dayElements[2] = 3;
    	} else if ((dayStemBranch[0] == 5 && dayStemBranch[1] == 1) 
    			|| (dayStemBranch[0] == 6 && dayStemBranch[1] == 2) 
    			|| (dayStemBranch[0] == 7 && dayStemBranch[1] == 3) 
    			|| (dayStemBranch[0] == 8 && dayStemBranch[1] == 4) 
    			|| (dayStemBranch[0] == 9 && dayStemBranch[1] == 5) ) {
    		dayElements[2] = 4;
    	} else if ((dayStemBranch[0] == 10 && dayStemBranch[1] == 6) 
    			|| (dayStemBranch[0] == 1 && dayStemBranch[1] == 7) 
    			|| (dayStemBranch[0] == 2 && dayStemBranch[1] == 8) 
    			|| (dayStemBranch[0] == 3 && dayStemBranch[1] == 9) 
    			|| (dayStemBranch[0] == 4 && dayStemBranch[1] == 10) ) {
    		dayElements[2] = 5;
    	} else if ((dayStemBranch[0] == 5 && dayStemBranch[1] == 11) 
    			|| (dayStemBranch[0] == 6 && dayStemBranch[1] == 12) 
    			|| (dayStemBranch[0] == 7 && dayStemBranch[1] == 1) 
    			|| (dayStemBranch[0] == 8 && dayStemBranch[1] == 2) 
    			|| (dayStemBranch[0] == 9 && dayStemBranch[1] == 3) 
    			|| (dayStemBranch[0] == 10 && dayStemBranch[1] == 4) ) {
    		dayElements[2] = 6;
    	} else if ((dayStemBranch[0] == 1 && dayStemBranch[1] == 5) 
    			|| (dayStemBranch[0] == 2 && dayStemBranch[1] == 6) 
    			|| (dayStemBranch[0] == 3 && dayStemBranch[1] == 7) 
    			|| (dayStemBranch[0] == 4 && dayStemBranch[1] == 8) 
    			|| (dayStemBranch[0] == 5 && dayStemBranch[1] == 9) ) {
    		dayElements[2] = 7;
    	} else if ((dayStemBranch[0] == 6 && dayStemBranch[1] == 10) 
    			|| (dayStemBranch[0] == 7 && dayStemBranch[1] == 11) 
    			|| (dayStemBranch[0] == 8 && dayStemBranch[1] == 12) 
    			|| (dayStemBranch[0] == 9 && dayStemBranch[1] == 1) 
    			|| (dayStemBranch[0] == 10 && dayStemBranch[1] == 2)
    			|| (dayStemBranch[0] == 1 && dayStemBranch[1] == 3)) {
    		dayElements[2] = 8;
    	} else if ((dayStemBranch[0] == 2 && dayStemBranch[1] == 4) 
    			|| (dayStemBranch[0] == 3 && dayStemBranch[1] == 5) 
    			|| (dayStemBranch[0] == 4 && dayStemBranch[1] == 6) 
    			|| (dayStemBranch[0] == 5 && dayStemBranch[1] == 7) 
    			|| (dayStemBranch[0] == 6 && dayStemBranch[1] == 8)) {
    		dayElements[2] = 9;
    	} else if ((dayStemBranch[0] == 7 && dayStemBranch[1] == 9) 
    			|| (dayStemBranch[0] == 8 && dayStemBranch[1] == 10) 
    			|| (dayStemBranch[0] == 9 && dayStemBranch[1] == 11) 
    			|| (dayStemBranch[0] == 10 && dayStemBranch[1] == 12) 
    			|| (dayStemBranch[0] == 1 && dayStemBranch[1] == 1) 
    			|| (dayStemBranch[0] == 2 && dayStemBranch[1] == 2)) {
    		dayElements[2] = 10;
    	} else if ((dayStemBranch[0] == 3 && dayStemBranch[1] == 3) 
    			|| (dayStemBranch[0] == 4 && dayStemBranch[1] == 4) 
    			|| (dayStemBranch[0] == 5 && dayStemBranch[1] == 5) 
    			|| (dayStemBranch[0] == 6 && dayStemBranch[1] == 6) 
    			|| (dayStemBranch[0] == 7 && dayStemBranch[1] == 7) ) {
    		dayElements[2] = 11;
    	}
    }
  
    /**
     * MONTH_LOOKUP[r][c] equals (r − c + 12) % 12, with the row chosen by day branch and the
     * column by shiling month. Shiling month 1 with branch 7 gives 6, and month 3 with branch 1
     * gives 10.
     */
    private int lookupMonthIndex(int shilingMonth, int rizhi) {
    	int index = -1;
    	if (shilingMonth >= 1 && shilingMonth <= 12) {
    		index = MONTH_LOOKUP[rizhi - 1][shilingMonth - 1];
    	}
    	return index;
    }
}
