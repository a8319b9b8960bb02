package com.lenovo.almanac;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;

import com.lenovo.almanac.definedlayout.ColumnLayout;
import com.lenovo.almanac.definedlayout.RowLayout;
import com.lenovo.calendar.R;
import com.lenovo.calendar.theme.CalendarThemeActivity;
import com.lenovo.calendar.util.JulianCalendar;
import com.lenovo.calendar.util.LunarCalendarUtil;
import com.nlf.calendar.util.LunarUtil;

/**
 * The almanac of one day (extra key_julianday, default today): the solar and lunar date, the year, month and day
 * stems and branches, and the day's yi and ji.
 */
public class AlmanacActivity extends CalendarThemeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.almanac_activity);
        initToolbar();
        int julianDay = getIntent().getIntExtra("key_julianday",
                JulianCalendar.toJulianDay(java.util.Calendar.getInstance()));
        GanZhiDate date = new GanZhiDate(this, julianDay);

        ColumnLayout dateView = (ColumnLayout) findViewById(R.id.almanac_date);
        dateView.setLabelText(DateFormat.getLongDateFormat(this).format(JulianCalendar.fromJulianDay(julianDay, null).getTime())
                + " " + LunarCalendarUtil.getInstance(this).formatLunarDate(date.lunarData));
        dateView.setContextText(getString(R.string.almanac_ganzhi, stemBranch(date.yearStemBranch),
                stemBranch(date.monthStemBranch), stemBranch(date.dayStemBranch)));

        String[] yiji = AlmanacYiJi.getYiJi(this, date);
        RowLayout yi = (RowLayout) findViewById(R.id.almanac_yi);
        yi.setIconBackgroud(0);
        yi.setText(yiji[0]);
        RowLayout ji = (RowLayout) findViewById(R.id.almanac_ji);
        ji.setIconBackgroud(1);
        ji.setText(yiji[1]);
    }

    private static String stemBranch(int[] stemBranch) {
        return LunarUtil.GAN[stemBranch[0]] + LunarUtil.ZHI[stemBranch[1]];
    }

    @Override
    public Toolbar getToolbar() {
        return (Toolbar) findViewById(R.id.toolbar);
    }
}
