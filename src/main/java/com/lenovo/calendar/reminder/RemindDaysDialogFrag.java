package com.lenovo.calendar.reminder;

/**
 * Picker of the days ahead on which an anniversary or countdown alerts; its listener gets one
 * flag per alert-day choice.
 */
public class RemindDaysDialogFrag {

	public interface OnRemindDaysSetListener {
		void onRemindDaysSet(boolean[] checkedItems);
	}
}
