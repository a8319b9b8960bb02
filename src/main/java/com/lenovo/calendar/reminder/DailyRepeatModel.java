/*
 * Holds a daily repeat interval that starts at 1; setting it notifies data-binding listeners with
 * property id 9.
 */
package com.lenovo.calendar.reminder;

import android.databinding.BaseObservable;

public class DailyRepeatModel extends BaseObservable {

    private int perDay = 1;

    public DailyRepeatModel() {
    }

    // days
    public int getPerDay() {
        return perDay;
    }

    public void setPerDay(int perDay) {
        this.perDay = perDay;
        notifyPropertyChanged(9);
    }

}
