package com.lenovo.calendar.birthday;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.provider.CalendarProviderContract.BirthdayUris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BirthdayListFragmentViewTest {

    /**
     * The birthday list shows a birthday with the age it turns and its days to go. (It is started
     * alone: LocalActivityManager, which embeds it in BirthdayListActivity, does not run on the host.)
     */
    @Test
    public void listShowsAgeAndDaysToGo() {
        Calendar inTwoDays = Calendar.getInstance();
        inTwoDays.add(Calendar.DAY_OF_MONTH, 2);
        ContentValues v = new ContentValues();
        v.put("Name", "Ann");
        v.put("year", inTwoDays.get(Calendar.YEAR) - 30);
        v.put("month", inTwoDays.get(Calendar.MONTH) + 1);
        v.put("day", inTwoDays.get(Calendar.DAY_OF_MONTH));
        v.put("IsLunar", 0);
        v.put("AlertType", 2);
        RuntimeEnvironment.getApplication().getContentResolver().insert(BirthdayUris.CONTENT_URI, v);

        BirthdayListFragmentView activity = Robolectric.buildActivity(BirthdayListFragmentView.class).setup().get();
        ListView list = activity.getListView();
        View row = list.getAdapter().getView(0, null, new FrameLayout(activity));

        assertEquals("Ann", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals(activity.getString(R.string.birthday_detail_age, 30),
                ((TextView) row.findViewById(R.id.birthday_age)).getText().toString());
        assertEquals(activity.getString(R.string.birthday_detail_days_left, 2),
                ((TextView) row.findViewById(R.id.birthday_days_left)).getText().toString());
    }
}
