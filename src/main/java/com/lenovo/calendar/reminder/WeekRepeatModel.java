/*
 * Holds bindable state for a weekly repeat rule: an interval (perWeek, default 1), a display name,
 * and seven observable flags, one per day, of which only the first is set by the constructor.
 * setPerWeek and setDayName notify data-binding observers with fixed property ids. Edits to the
 * returned list notify on their own, while setDayOfWeek swaps the list without notifying.
 */
package com.lenovo.calendar.reminder;

import android.databinding.BaseObservable;
import android.databinding.ObservableArrayList;

public class WeekRepeatModel extends BaseObservable{
	
	private int perWeek = 1;
	
	private String dayName = "";
	
	private ObservableArrayList<Boolean> dayOfWeek = new ObservableArrayList<Boolean>();

	public int getPerWeek() {
		return perWeek;
	}

	public void setPerWeek(int perWeek) {
		this.perWeek = perWeek;
		notifyPropertyChanged(11);
	}
	
	public String getDayName() {
		return dayName;
	}

	public void setDayName(String dayName) {
		this.dayName = dayName;
		notifyPropertyChanged(2);
	}

	public ObservableArrayList<Boolean> getDayOfWeek() {
		return dayOfWeek;
	}

	public void setDayOfWeek(ObservableArrayList<Boolean> dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}
	
	public WeekRepeatModel(){
		super();
		dayOfWeek.add(true);
		dayOfWeek.add(false);
		dayOfWeek.add(false);
		dayOfWeek.add(false);
		dayOfWeek.add(false);
		dayOfWeek.add(false);
		dayOfWeek.add(false);
	}
	
}
