/*
 * Holds bindable state for a yearly repeat rule: an interval (perYear, default 1), a display name,
 * and twelve observable flags, one per month, of which only the first is set by the constructor.
 * setPerYear and setMonthName notify data-binding observers with fixed property ids. Edits to the
 * list returned by getMonthOfYear notify list observers themselves, while setMonthOfYear replaces
 * the whole list without any notification.
 */
package com.lenovo.calendar.reminder;

import android.databinding.BaseObservable;
import android.databinding.ObservableArrayList;

public class YearRepeatModel extends BaseObservable{
	
	private int perYear = 1;
	
	private String monthName = "";
	
	private ObservableArrayList<Boolean> monthOfYear = new ObservableArrayList<Boolean>();

	public int getPerYear() {
		return perYear;
	}

	public void setPerYear(int perYear) {
		this.perYear = perYear;
		notifyPropertyChanged(12);
	}

	public String getMonthName() {
		return monthName;
	}

	public void setMonthName(String monthName) {
		this.monthName = monthName;
		notifyPropertyChanged(7);
	}
	
	public ObservableArrayList<Boolean> getMonthOfYear() {
		return monthOfYear;
	}

	public void setMonthOfYear(ObservableArrayList<Boolean> monthOfYear) {
		this.monthOfYear = monthOfYear;
	}
	
	public YearRepeatModel(){
		super();
		monthOfYear.add(true);
		monthOfYear.add(false);
		monthOfYear.add(false);
		monthOfYear.add(false);
		monthOfYear.add(false);
		monthOfYear.add(false);
		monthOfYear.add(false);
		monthOfYear.add(false);
		monthOfYear.add(false);
		monthOfYear.add(false);
		monthOfYear.add(false);
		monthOfYear.add(false);
	}
	
}
