package com.lenovo.calendar.spinnerwheel.adapters;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Spinner-wheel library stand-in (not served): the numbers min..max as a wheel's items. The item
 * layout, text view and typeface settings are kept for the wheel, which the stand-in draws with
 * the platform picker's own.
 */
public class NumericWheelAdapter {
    private final int min;
    private final int max;
    protected int itemResource;
    protected int itemTextResource;
    protected Typeface typeface;

    public NumericWheelAdapter(Context context, int min, int max) {
        this.min = min;
        this.max = max;
    }

    public int getItemsCount() {
        return max - min + 1;
    }

    public CharSequence getItemText(int index) {
        return String.valueOf(min + index);
    }

    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public void setTextTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}
