package com.lenovo.calendar.numberPicker;

import android.content.Context;
import android.widget.NumberPicker;

/**
 * The wheel of a repeat interval: every 1 to 99 units.
 */
public class CustomRemindPicker extends NumberPicker {
    public CustomRemindPicker(Context context) {
        super(context);
        setMinValue(1);
        setMaxValue(99);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }
}
