package com.lenovo.calendar.spinnerwheel.abstractwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.lenovo.calendar.spinnerwheel.adapters.NumericWheelAdapter;

/**
 * Spinner-wheel library stand-in (not served): a wheel of the adapter's item texts, on the
 * platform NumberPicker; items are indexed from 0.
 */
public class AbstractWheel extends NumberPicker {
    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewAdapter(NumericWheelAdapter adapter) {
        String[] texts = new String[adapter.getItemsCount()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = String.valueOf(adapter.getItemText(i));
        }
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(texts.length - 1);
        setDisplayedValues(texts);
    }

    public void setCurrentItem(int index) {
        setValue(index);
    }

    public int getCurrentItem() {
        return getValue();
    }

    public void addChangingListener(final OnWheelChangedListener listener) {
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onWheelChanged(AbstractWheel.this, oldVal, newVal);
            }
        });
    }
}
