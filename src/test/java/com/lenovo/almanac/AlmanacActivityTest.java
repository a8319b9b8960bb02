package com.lenovo.almanac;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.util.JulianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlmanacActivityTest {

    @Test
    public void showsTheDaysStemsAndBranchesAndYiJi() {
        // 10 February 2024, the first day of the lunar year: jia-chen year, bing-yin month, jia-chen day.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlmanacActivity.class)
                .putExtra("key_julianday", JulianCalendar.julianDayOf(2024, 2, 10));
        AlmanacActivity activity = Robolectric.buildActivity(AlmanacActivity.class, intent).setup().get();
        String ganzhi = ((TextView) activity.findViewById(R.id.almanac_date).findViewById(R.id.txtcontext)).getText().toString();
        assertEquals(activity.getString(R.string.almanac_ganzhi, "甲辰", "丙寅", "甲辰"), ganzhi);
        String date = ((TextView) activity.findViewById(R.id.almanac_date).findViewById(R.id.txtlabel)).getText().toString();
        assertTrue(date, date.endsWith("正月初一"));
        String ji = ((TextView) activity.findViewById(R.id.almanac_ji).findViewById(R.id.txt)).getText().toString();
        assertTrue(ji, ji.startsWith("入宅 移徙"));
    }
}
