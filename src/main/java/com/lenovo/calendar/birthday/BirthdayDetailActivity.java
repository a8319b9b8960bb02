package com.lenovo.calendar.birthday;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.util.LunarCalendarUtil;
import com.lenovo.calendar.util.LunarDate;

import java.util.Calendar;

/**
 * Details of one birthday (extra id, its row in the birthday table): name, date (solar or
 * lunar), the age at the coming birthday and the days to go; edit opens it in EditBirthdayActivity.
 */
public class BirthdayDetailActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.birthday_detail_activity);
        findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BirthdayDetailActivity.this, EditBirthdayActivity.class)
                        .putExtra("id", getIntent().getLongExtra("id", -1)));
            }
        });
    }

    /** Filled on every resume, so an edit shows on return. */
    @Override
    protected void onResume() {
        super.onResume();
        BirthdayModel birthday = BirthdayUtils.getBirthdayById(this, getIntent().getLongExtra("id", -1));
        if (birthday == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.name)).setText(birthday.getName());
        ((TextView) findViewById(R.id.birthday_text)).setText(getDateText(birthday));
        if (birthday.getIgnoreYear() != 1) {
            ((TextView) findViewById(R.id.birthday_age)).setText(
                    getString(R.string.birthday_detail_age, BirthdayUtils.getBirthdayAge(this, birthday)));
        } else {
            ((TextView) findViewById(R.id.birthday_age)).setText("");
        }
        long next = BirthdayUtils.getNextAlertTime(this, birthday.getYear(), birthday.getMonth(),
                birthday.getDay(), birthday.getIsLunar(), 0, 0, birthday.getAlertType());
        long today = BirthdayUtils.resetToMidnight(Calendar.getInstance()).getTimeInMillis();
        int daysLeft = BirthdayUtils.isBirthdayToday(this, birthday.getYear(), birthday.getMonth(), birthday.getDay(),
                birthday.getIsLunar()) ? 0 : Math.round((next - today) / (float) DateUtils.DAY_IN_MILLIS);
        ((TextView) findViewById(R.id.birthday_days_left)).setText(
                getString(R.string.birthday_detail_days_left, daysLeft));
    }

    private String getDateText(BirthdayModel birthday) {
        if (birthday.getIsLunar() == 1) {
            LunarCalendarUtil lunarUtil = LunarCalendarUtil.getInstance(this);
            LunarDate lunarDate = new LunarDate(birthday.getYear(), birthday.getMonth(), birthday.getDay(),
                    birthday.getIsLeapMonth());
            return getString(R.string.lunar_title) + (birthday.getIgnoreYear() == 1
                    ? lunarUtil.getMonthName(lunarDate) + lunarUtil.getDayName(birthday.getDay())
                    : lunarUtil.formatLunarDate(lunarDate));
        }
        Calendar calendar = Calendar.getInstance();
        // A birthday without a year is shown in a leap year, so 29 February stays.
        calendar.set(birthday.getIgnoreYear() == 1 ? 2000 : birthday.getYear(), birthday.getMonth() - 1, birthday.getDay());
        return DateUtils.formatDateTime(this, calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE
                | (birthday.getIgnoreYear() == 1 ? DateUtils.FORMAT_NO_YEAR : DateUtils.FORMAT_SHOW_YEAR));
    }
}
