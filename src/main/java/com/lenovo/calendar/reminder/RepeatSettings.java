/*
 * Observable holder for monthly repeat settings, made of an interval, a month type, a day name,
 * two week name and value pairs, and a list of day-of-month flags. Each scalar setter stores its
 * value and notifies binding listeners with its own property id. The flag list is an
 * ObservableArrayList, so changes made directly to its entries are observable without a setter.
 */
package com.lenovo.calendar.reminder;

import android.databinding.BaseObservable;

public class RepeatSettings extends BaseObservable {

    /**
     * Starts at 1; the other numeric settings start at 0, and the names start empty.
     */
    private int perMonth = 1;
    private int monthType;
    private String dayName = "";
    private String weekName1 = "";
    private String weekName2 = "";
    private int weekValue1 = 0;
    private int weekValue2 = 0;

    private android.databinding.ObservableArrayList<Boolean> dayOfMonth = new android.databinding.ObservableArrayList<>();

    /**
     * Fills 32 flags: index 0 starts true and indices 1 through 31 start false.
     */
    public RepeatSettings() {
        for (int i = 0; i < 32; i++) {
            if (i != 0) {
                dayOfMonth.add(false);
            } else {
                dayOfMonth.add(true);
            }
        }
    }

    // month
    public int getPerMonth() {
        return perMonth;
    }

    public void setPerMonth(int perMonth) {
        this.perMonth = perMonth;
        notifyPropertyChanged(10);
    }

    public String getDayName() {
        return dayName;
    }

    public void setDayName(String dayName) {
        this.dayName = dayName;
        notifyPropertyChanged(2);
    }

    //week name 1
    public String getWeekName1() {
        return weekName1;
    }

    public void setWeekName1(String weekName1) {
        this.weekName1 = weekName1;
        notifyPropertyChanged(16);
    }

    //week name 2
    public String getWeekName2() {
        return weekName2;
    }

    public void setWeekName2(String weekName2) {
        this.weekName2 = weekName2;
        notifyPropertyChanged(17);
    }

    public int getWeekValue1() {
        return weekValue1;
    }

    public void setWeekValue1(int weekValue1) {
        this.weekValue1 = weekValue1;
        notifyPropertyChanged(18);
    }

    public int getWeekValue2() {
        return weekValue2;
    }

    public void setWeekValue2(int weekValue2) {
        this.weekValue2 = weekValue2;
        notifyPropertyChanged(19);
    }

    public android.databinding.ObservableArrayList<Boolean> getDayOfMonth() {
        return dayOfMonth;
    }

    /**
     * Unlike the other setters, this one sends no property change notification.
     */
    public void setDayOfMonth(android.databinding.ObservableArrayList<Boolean> dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public int getMonthType() {
        return monthType;
    }

    public void setMonthType(int monthType) {
        this.monthType = monthType;
        notifyPropertyChanged(8);
    }

}
