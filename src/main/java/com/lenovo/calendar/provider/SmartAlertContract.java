package com.lenovo.calendar.provider;

import android.net.Uri;

/** URIs of LeCalendarProvider on the lock-screen authority. */
public class SmartAlertContract {
    public static final String AUTHORITY = "com.zui.app.calendar.smart_lockscreen_alert";
    public static final Uri FLIGHT_TICKET_REMINDER_URI =
            Uri.parse("content://" + AUTHORITY + "/event/analytical/plane_ticket");
    public static final Uri CREDIT_CARD_URI =
            Uri.parse("content://" + AUTHORITY + "/event/analytical/credit_card");
}
