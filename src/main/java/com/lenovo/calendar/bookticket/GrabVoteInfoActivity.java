package com.lenovo.calendar.bookticket;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.TextView;

import com.lenovo.calendar.R;

import java.util.Calendar;

/**
 * The train-ticket presale: how many days ahead tickets go on sale, and the travel day whose
 * tickets go on sale today.
 */
public class GrabVoteInfoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grab_vote_info_activity);
        Calendar travelDay = Calendar.getInstance();
        int offset = BookTicketUtil.getDayOffset(travelDay.getTimeInMillis());
        travelDay.add(Calendar.DAY_OF_MONTH, offset);
        ((TextView) findViewById(R.id.presale_rule)).setText(getString(R.string.grab_vote_rule, offset + 1));
        ((TextView) findViewById(R.id.presale_today)).setText(getString(R.string.grab_vote_today,
                DateUtils.formatDateTime(this, travelDay.getTimeInMillis(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY)));
    }
}
