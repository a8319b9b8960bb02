package com.lenovo.calendar.birthday;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.main.CalendarLauncher;
import com.lenovo.calendar.provider.CalendarProviderContract.BirthdayUris;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * The birthday list embedded in BirthdayListActivity: every birthday, solar or lunar, with the age
 * it turns and the days to go, the nearest first; a tap opens its details.
 */
public class BirthdayListFragmentView extends ListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.birthday_list);
        // BirthdayListActivity embeds a new one on each of its resumes and only dispatches create,
        // so the list loads here.
        final List<BirthdayModel> birthdays = loadBirthdays();
        setListAdapter(new ArrayAdapter<BirthdayModel>(this, R.layout.birthday_list_item, R.id.name, birthdays) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                BirthdayModel birthday = getItem(position);
                ((TextView) view.findViewById(R.id.name)).setText(birthday.getName());
                ((TextView) view.findViewById(R.id.birthday_age)).setText(birthday.getIgnoreYear() == 1 ? ""
                        : getString(R.string.birthday_detail_age, BirthdayUtils.getBirthdayAge(getContext(), birthday)));
                ((TextView) view.findViewById(R.id.birthday_days_left)).setText(
                        getString(R.string.birthday_detail_days_left, birthday.getDaysLeftToBirthday()));
                return view;
            }
        });
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        CalendarLauncher.openBirthdayDetail(this, ((BirthdayModel) l.getItemAtPosition(position)).getId());
    }

    private List<BirthdayModel> loadBirthdays() {
        List<BirthdayModel> birthdays = new ArrayList<BirthdayModel>();
        long today = BirthdayUtils.resetToMidnight(Calendar.getInstance()).getTimeInMillis();
        Cursor cursor = getContentResolver().query(BirthdayUris.CONTENT_URI, new String[] {"_id", "Name", "year",
                "month", "day", "IsLunar", "ignoreYear", "is_leap_month", "AlertType"}, "is_deleted=0", null, null);
        if (cursor == null) {
            return birthdays;
        }
        try {
            while (cursor.moveToNext()) {
                BirthdayModel birthday = new BirthdayModel();
                birthday.setId(cursor.getLong(0));
                birthday.setName(cursor.getString(1));
                birthday.setYear(cursor.getInt(2));
                birthday.setMonth(cursor.getInt(3));
                birthday.setDay(cursor.getInt(4));
                birthday.setIsLunar(cursor.getInt(5));
                birthday.setIgnoreYear(cursor.getInt(6));
                birthday.setIsLeapMonth(cursor.getInt(7));
                birthday.setAlertType(cursor.getInt(8));
                long next = BirthdayUtils.getNextAlertTime(this, birthday.getYear(), birthday.getMonth(),
                        birthday.getDay(), birthday.getIsLunar(), 0, 0, birthday.getAlertType());
                birthday.setDaysLeftToBirthday(BirthdayUtils.isBirthdayToday(this, birthday.getYear(), birthday.getMonth(),
                        birthday.getDay(), birthday.getIsLunar()) ? 0 : Math.round((next - today) / (float) DateUtils.DAY_IN_MILLIS));
                birthdays.add(birthday);
            }
        } finally {
            cursor.close();
        }
        Collections.sort(birthdays);
        return birthdays;
    }
}
