package com.lenovo.calendar.bookticket;

import static org.junit.Assert.assertTrue;

import android.text.format.DateUtils;
import android.widget.TextView;

import com.lenovo.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class GrabVoteInfoActivityTest {

    /** The presale screen (as CalendarLauncher.openGrabVoteInfo starts it) names the travel day whose tickets go on sale today: 29 days on. */
    @Test
    public void showsTheTravelDayOnSaleToday() {
        GrabVoteInfoActivity activity = Robolectric.buildActivity(GrabVoteInfoActivity.class).setup().get();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 29);
        String travelDay = DateUtils.formatDateTime(activity, day.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY);
        String shown = ((TextView) activity.findViewById(R.id.presale_today)).getText().toString();
        assertTrue(shown, shown.contains(travelDay));
    }
}
