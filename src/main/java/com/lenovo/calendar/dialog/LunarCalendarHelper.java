/*
 * Keeps three wheels (year, month, day) on a lunar date while keeping the inherited Gregorian
 * calendar in step with it. initWheels turns the calendar into a LunarDate, fills each wheel with
 * an adapter and registers this as a changing listener. onWheelChanged then applies each wheel's
 * item delta to lunarDate, rebuilds the wheels that depend on it, converts the result back to
 * Gregorian and reports it to the listener. In a year with a leap month, the month wheel has 13
 * items, with the leap month placed right after its ordinary month. The adapters read maxMonths,
 * maxDays and lunarDate, so those fields must be set before each adapter is built.
 */
package com.lenovo.calendar.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.lenovo.calendar.R;
import com.lenovo.calendar.spinnerwheel.abstractwheel.AbstractWheel;
import com.lenovo.calendar.spinnerwheel.adapters.NumericWheelAdapter;
import com.lenovo.calendar.util.LunarCalendarUtil;
import com.lenovo.calendar.util.LunarDate;

import java.util.Calendar;

public class LunarCalendarHelper extends WheelCalendarBase {

    private static final String TAG = "LunarCalendarHelper";

    /**
     * Twelve month names, indexed by month minus 1.
     */
    private String[] monthNames;
    private String leapText;
    private String todayText;

    /**
     * 12, or 13 in a leap year; set by setupMonthWheel and also used by onWheelChanged to detect
     * wrap-around.
     */
    private int maxMonths = 12;
    private int maxDays = 29;
    private LunarCalendarUtil lunarCalendar;
    /**
     * First year on the year wheel; an item index equals year minus minYear.
     */
    private int minYear;

    /**
     * Current selection; lunarMonthType is 0 for a leap month and 1 for an ordinary one, as
     * written back in onWheelChanged.
     */
    private LunarDate lunarDate;

    public LunarCalendarHelper(Context context, Calendar calendar,
            AbstractWheel yearWheel, AbstractWheel monthWheel, AbstractWheel dayWheel, int minYear) {
        super(context, calendar, yearWheel, monthWheel, dayWheel);
        lunarCalendar = LunarCalendarUtil.getInstance(context.getApplicationContext());
        leapText = context.getResources().getString(R.string.lunar_leap);
        monthNames = context.getResources().getStringArray(R.array.lunar_month_array);
        todayText = context.getResources().getString(R.string.today);
        this.minYear = minYear;
    }

    @Override
    public void initWheels() {
        // The wheels start at the calendar's date, while the selected date (labelled as today by
        // DayAdapter) is set to the actual current day.
        lunarDate = lunarCalendar.solarToLunar(calendar);
        Log.d(TAG, "init lunar: " + lunarDate + "\nfrom greg: " + calendar);
        Calendar today = Calendar.getInstance();
        LunarDate ld = lunarCalendar.solarToLunar(today);
        setSelectedDate(ld.lunarYear, ld.lunarMonth, ld.lunarDay);

        YearAdapter yearAdapter = new YearAdapter(context);
        yearAdapter.setItemResource(R.layout.goto_picker_item);
        yearAdapter.setItemTextResource(android.R.id.text1);
        yearAdapter.setTextTypeface(Typeface.DEFAULT);
        yearWheel.setViewAdapter(yearAdapter);
        // For example, with minYear 1901, lunar year 2020 is item 119.
        int currentYear = lunarDate.lunarYear - minYear;
        yearWheel.setCurrentItem(currentYear);

        // a month type of 0 marks a leap month
        boolean isLeapMonth = lunarDate.lunarMonthType == 0;
        int leapMonth = lunarCalendar.getLeapMonth(lunarDate.lunarYear);

        setupMonthWheel(leapMonth, lunarDate.lunarMonth, isLeapMonth);
        setupDayWheel(lunarDate.lunarYear, lunarDate.lunarMonth, lunarDate.lunarDay, isLeapMonth);

        yearWheel.addChangingListener(this);
        monthWheel.addChangingListener(this);
        dayWheel.addChangingListener(this);
    }

    /**
     * Calls b(this) on each wheel, then drops the references to the wheels and to the listener.
     */
    @Override
    public void releaseWheels() {
        yearWheel.b(this);
        monthWheel.b(this);
        dayWheel.b(this);
        yearWheel = null;
        monthWheel = null;
        dayWheel = null;
        listener = null;
    }

    /**
     * Sets the date that DayAdapter labels with the today text.
     */
    public void setSelectedDate(int y, int m, int d) {
        selectedYear = y;
        selectedMonth = m;
        selectedDay = d;
    }

    /**
     * Inserts the leap month after its ordinary month. For example, with leapMonth 4, items 0–3
     * are months 1–4, item 4 is the leap text plus the month-4 name, and items 5–12 are months
     * 5–12. leapMonth must be between 1 and 12.
     */
    private String[] buildMonthNames(int leapMonth) {
        String[] result = new String[13];
        System.arraycopy(monthNames, 0, result, 0, leapMonth);
        result[leapMonth] = leapText + monthNames[leapMonth - 1];
        System.arraycopy(monthNames, leapMonth, result, leapMonth + 1, 12 - leapMonth);
        return result;
    }

    /**
     * Maps a month to its wheel item. With leapMonth 4, ordinary month 4 is item 3, leap month 4
     * is item 4, and month 6 is item 6 (5 + 1).
     */
    private void setupMonthWheel(int leapMonth, int currentMonth, boolean isLeapMonth) {
        int currentMonthItem = currentMonth - 1;
        MonthAdapter monthAdapter;
        if (leapMonth != 0) {
            maxMonths = 13;
            if (currentMonth == leapMonth && isLeapMonth || currentMonth > leapMonth) {
                currentMonthItem++;
            }
            monthAdapter = new MonthAdapter(context, buildMonthNames(leapMonth));
        } else {
            maxMonths = 12;
            monthAdapter = new MonthAdapter(context, monthNames);
        }
        monthAdapter.setItemResource(R.layout.goto_picker_item);
        monthAdapter.setItemTextResource(android.R.id.text1);
        monthAdapter.setTextTypeface(Typeface.DEFAULT);
        monthWheel.setViewAdapter(monthAdapter);
        monthWheel.setCurrentItem(currentMonthItem);
    }

    private void setupDayWheel(int year, int month, int day, boolean isLeapMonth) {
        int currentDayItem = day - 1;
        int leapMonth = lunarCalendar.getLeapMonth(year);
        if (isLeapMonth && month == leapMonth) {
            maxDays = lunarCalendar.getLeapMonthDays(year);
        } else {
            maxDays = lunarCalendar.getMonthDays(year, month);
        }
        DayAdapter dayAdapter = new DayAdapter(context);
        dayAdapter.setItemResource(R.layout.goto_picker_item);
        dayAdapter.setItemTextResource(android.R.id.text1);
        dayAdapter.setTextTypeface(Typeface.DEFAULT);
        dayWheel.setViewAdapter(dayAdapter);
        // The day is clamped to the month's length, e.g. day 30 in a 29-day month selects item 28
        // (day 29).
        dayWheel.setCurrentItem(currentDayItem > maxDays - 1 ? (maxDays - 1) : currentDayItem);
    }

    @Override
    public void onWheelChanged(AbstractWheel wheel, int oldValue, int newValue) {
        Log.d(TAG, wheel + ":" + oldValue + "->" + newValue);
        int leapMonth;
        boolean isLeapMonth;
        int offset;

        if (wheel == yearWheel) {
            monthWheel.e();
            dayWheel.e();

            // The year moves by the item delta and the month keeps its number; if the new year's
            // leap month has that number, the leap variant is chosen.
            lunarDate.lunarYear = lunarDate.lunarYear + (newValue - oldValue);

            leapMonth = lunarCalendar.getLeapMonth(lunarDate.lunarYear);
            isLeapMonth = leapMonth == lunarDate.lunarMonth ? true : false;

            monthWheel.b(this);
            setupMonthWheel(leapMonth, lunarDate.lunarMonth, isLeapMonth);
            monthWheel.addChangingListener(this);

            dayWheel.b(this);
            setupDayWheel(lunarDate.lunarYear, lunarDate.lunarMonth,
                    lunarDate.lunarDay, isLeapMonth);
            dayWheel.addChangingListener(this);

            // The day is read back from the wheel, so a clamped day is what gets converted.
            lunarDate.lunarDay = dayWheel.getCurrentItem() + 1;
            lunarDate.lunarMonthType = isLeapMonth ? 0 : 1;

            // gd[1] goes straight into Calendar.MONTH, so lunarToSolar must return months on
            // Calendar's numbering.
            int[] gd = lunarCalendar.lunarToSolar(lunarDate);
            calendar.set(Calendar.YEAR, gd[0]);
            calendar.set(Calendar.MONTH, gd[1]);
            calendar.set(Calendar.DAY_OF_MONTH, gd[2]);

        } else if (wheel == monthWheel) {
            yearWheel.e();

            isLeapMonth = false;
            // The item delta is turned into a month number and a leap flag. With leapMonth 4: from
            // ordinary 4 (item 3), +1 gives tmp 5 = leapMonth + 1, so leap 4. From month 6 (item
            // 6), -2 gives tmp 4 = leapMonth, so leap 4 (item 4), while -3 gives tmp 3, so month
            // 4. From leap 4, -1 gives tmp 3, raised to ordinary 4.
            offset = newValue - oldValue;
            leapMonth = lunarCalendar.getLeapMonth(lunarDate.lunarYear);
            if (leapMonth == 0) {
                lunarDate.lunarMonth = lunarDate.lunarMonth + offset;
            } else {
                if (lunarDate.lunarMonthType == 0) {
                    int tmp = lunarDate.lunarMonth + offset;
                    if (tmp < lunarDate.lunarMonth) {
                        tmp++;
                    }
                    lunarDate.lunarMonth = tmp;
                } else {
                    int tmp = lunarDate.lunarMonth + offset;
                    if (lunarDate.lunarMonth > leapMonth) {
                        if (tmp == leapMonth) {
                            isLeapMonth = true;
                            lunarDate.lunarMonth = leapMonth;
                        } else if (tmp < leapMonth) {
                            lunarDate.lunarMonth = tmp + 1;
                        } else {
                            lunarDate.lunarMonth = tmp;
                        }
                    } else {
                        if (tmp == leapMonth + 1) {
                            isLeapMonth = true;
                            lunarDate.lunarMonth = leapMonth;
                        } else if (tmp < leapMonth + 1) {
                            lunarDate.lunarMonth = tmp;
                        } else {
                            lunarDate.lunarMonth = tmp - 1;
                        }
                    }
                }
            }
            dayWheel.b(this);
            setupDayWheel(lunarDate.lunarYear, lunarDate.lunarMonth,
                    lunarDate.lunarDay, isLeapMonth);
            dayWheel.addChangingListener(this);

            int currentYear = lunarDate.lunarYear;
            // Wrapping from the last item to the first moves the year wheel forward one year;
            // wrapping the other way moves it back one year.
            if (oldValue == maxMonths - 1 && newValue == 0) {
                shiftYear(currentYear, 1);
            } else if (oldValue == 0 && newValue == maxMonths - 1) {
                shiftYear(currentYear, -1);
            }

            lunarDate.lunarDay = dayWheel.getCurrentItem() + 1;
            lunarDate.lunarMonthType = isLeapMonth ? 0 : 1;
            int[] gd = lunarCalendar.lunarToSolar(lunarDate);
            calendar.set(Calendar.YEAR, gd[0]);
            calendar.set(Calendar.MONTH, gd[1]);
            calendar.set(Calendar.DAY_OF_MONTH, gd[2]);
        } else if (wheel == dayWheel) {
            // The day offset is applied to the Gregorian date as calendar days, so +2 adds two
            // days. The lunar date is then recomputed from it, and the year and
            // month wheels are left as they are.
            offset = newValue - oldValue;
            calendar.add(Calendar.DAY_OF_MONTH, offset);
            lunarDate = lunarCalendar.solarToLunar(calendar);
        }

        Log.d(TAG, "new lunar: " + lunarDate);

        // The listener receives the Gregorian year, the month in Calendar's numbering, and the
        // day.
        if (listener != null) {
            int cy = calendar.get(Calendar.YEAR);
            int cm = calendar.get(Calendar.MONTH);
            int cd = calendar.get(Calendar.DAY_OF_MONTH);
            listener.onDateChanged(cy, cm, cd);
        }
    }

    /**
     * The year wrapped past 2036, the wheel's last year, goes to item 0; a year below minYear goes
     * to the last item.
     */
    private void shiftYear(int currentYear, int offset) {
        YearAdapter yearAdapter4Shift = new YearAdapter(context);
        yearAdapter4Shift.setItemResource(R.layout.goto_picker_item);
        yearAdapter4Shift.setItemTextResource(android.R.id.text1);
        yearAdapter4Shift.setTextTypeface(Typeface.DEFAULT);
        yearWheel.setViewAdapter(yearAdapter4Shift);

        int newYear = currentYear + offset;
        if (newYear > 2036) {
            yearWheel.setCurrentItem(0);
        } else if (newYear < minYear) {
            yearWheel.setCurrentItem(2036 - minYear);
        } else {
            yearWheel.setCurrentItem(newYear - minYear);
        }
    }

    /**
     * Covers years minYear to 2036; each label is the lunar year name followed by the number.
     */
    private class YearAdapter extends NumericWheelAdapter {
        public YearAdapter(Context context) {
            super(context, minYear, 2036);
        }

        @Override
        public CharSequence getItemText(int index) {
            int year = minYear + index;
            return lunarCalendar.getYearName(year) + String.valueOf(year);
        }

    }

    /**
     * The item count is read from maxMonths at construction, so the name array must have at least
     * that many entries.
     */
    private class MonthAdapter extends NumericWheelAdapter {
        String[] months;
        public MonthAdapter(Context context, String[] leapMonths) {
            super(context, 1, maxMonths);
            months = leapMonths;
        }

        @Override
        public CharSequence getItemText(int index) {
            return months[index];
        }
    }

    private class DayAdapter extends NumericWheelAdapter {
        public DayAdapter(Context context) {
            super(context, 1, maxDays);
        }

        @Override
        public CharSequence getItemText(int index) {
            int day = index + 1;
            // Only the year, the month number and the day are compared, so the today text appears
            // on the matching day of that month.
            if (lunarDate.lunarYear == selectedYear &&
                    lunarDate.lunarMonth == selectedMonth &&
                    day == selectedDay) {
                return todayText;
            }
            return lunarCalendar.getDayName(day);
        }
    }

}
