package com.lenovo.calendar.extentions;

import android.content.Context;

/** HolidayChecker under the name the month-style-2 day loader uses. */
public class HolidayHelper extends HolidayChecker {
    private HolidayHelper(Context context) {
        super(context);
    }

    public static HolidayHelper getInstance(Context context) {
        return new HolidayHelper(context);
    }
}
