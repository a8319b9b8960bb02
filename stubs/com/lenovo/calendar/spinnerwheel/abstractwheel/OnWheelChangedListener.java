package com.lenovo.calendar.spinnerwheel.abstractwheel;

/** Spinner-wheel library stand-in (not served): told when the wheel's current item changes. */
public interface OnWheelChangedListener {
    void onWheelChanged(AbstractWheel wheel, int oldValue, int newValue);
}
