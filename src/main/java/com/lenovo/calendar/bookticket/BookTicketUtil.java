package com.lenovo.calendar.bookticket;

import android.content.Context;
import android.text.format.Time;

/**
 * Train-ticket presale: the tickets for a travel day go on sale PRESALE_DAYS days ahead, the
 * travel day counted, so the day list can tell on which day to buy them.
 */
public class BookTicketUtil {

    public static final boolean ENABLED = true;

    private static final int PRESALE_DAYS = 30;

    /** Days from the day tickets go on sale to the travel day they sell. */
    public static int getDayOffset(long millis) {
        return PRESALE_DAYS - 1;
    }

    /** Whether the tickets for the travel day at millis are already on sale. */
    public static boolean isTicketDay(Context context, long millis) {
        Time now = new Time();
        now.setToNow();
        int today = Time.getJulianDay(now.toMillis(true), now.gmtoff);
        Time travel = new Time();
        travel.set(millis);
        return Time.getJulianDay(millis, travel.gmtoff) - today <= getDayOffset(millis);
    }

    /** The sale of the tickets for a travel day. */
    public static TicketInfo getTicketInfo(Time travelDay) {
        TicketInfo info = new TicketInfo();
        info.date = new Time(travelDay.timezone);
        info.date.setJulianDay(Time.getJulianDay(travelDay.toMillis(true), travelDay.gmtoff)
                - getDayOffset(travelDay.toMillis(true)));
        return info;
    }
}
