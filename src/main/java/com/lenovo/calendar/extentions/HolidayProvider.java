package com.lenovo.calendar.extentions;

import android.content.Context;

/** HolidayChecker under the name the week view uses. */
public class HolidayProvider extends HolidayChecker {
    private HolidayProvider(Context context) {
        super(context);
    }

    public static HolidayProvider getInstance(Context context) {
        return new HolidayProvider(context);
    }
}
