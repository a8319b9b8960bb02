package com.lenovo.calendar.birthday;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.lenovo.calendar.R;
import com.lenovo.calendar.main.CalendarLauncher;
import com.lenovo.calendar.provider.CalendarProviderContract.BirthdayUris;
import com.lenovo.calendar.util.LunarCalendarUtil;
import com.lenovo.calendar.util.LunarDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BirthdayListActivityTest {

    /**
     * The birthday list, opened as the launcher opens it, shows solar and lunar birthdays with
     * the age each turns and its days to go, the nearest (today's, 0 days) first. (The host's ActivityThread has no
     * system context and no SDK-sandbox package name, which LocalActivityManager's launch asks for
     * while the SDK-sandbox activity flag is on, so the test turns that flag off.)
     */
    @Test
    public void listShowsAgeAndDaysToGo() {
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(
                ReflectionHelpers.<FeatureFlags>getStaticField(Flags.class, "FEATURE_FLAGS"));
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);

        Calendar inTwoDays = Calendar.getInstance();
        inTwoDays.add(Calendar.DAY_OF_MONTH, 2);
        insert("Ann", inTwoDays.get(Calendar.YEAR) - 30, inTwoDays.get(Calendar.MONTH) + 1,
                inTwoDays.get(Calendar.DAY_OF_MONTH), 0, 2);
        Calendar inFiveDays = Calendar.getInstance();
        inFiveDays.add(Calendar.DAY_OF_MONTH, 5);
        LunarCalendarUtil lunar = LunarCalendarUtil.getInstance(RuntimeEnvironment.getApplication());
        LunarDate now = lunar.solarToLunar(Calendar.getInstance());
        LunarDate then = lunar.solarToLunar(inFiveDays);
        insert("Bo", now.lunarYear - 40, then.lunarMonth, then.lunarDay, 1, 1);
        Calendar today = Calendar.getInstance();
        insert("Cy", today.get(Calendar.YEAR) - 20, today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH), 0, 2);

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CalendarLauncher.openBirthdayList(from);
        BirthdayListActivity activity = Robolectric.buildActivity(BirthdayListActivity.class,
                Shadows.shadowOf(from).getNextStartedActivity()).setup().visible().get();
        // The embedded list's window is a view root of its own: look into it from the content area.
        ViewGroup content = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.cab_demo_toolbar_layout)).getChildAt(0);
        ListView list = (ListView) content.getChildAt(0).findViewById(android.R.id.list);
        list.layout(0, 0, 480, 800);

        assertEquals(3, list.getChildCount());
        assertRow(activity, list.getChildAt(0), "Cy", 20, 0);
        assertRow(activity, list.getChildAt(1), "Ann", 30, 2);
        assertRow(activity, list.getChildAt(2), "Bo", 40, 5);
    }

    private static void insert(String name, int year, int month, int day, int isLunar, int alertType) {
        ContentValues v = new ContentValues();
        v.put("Name", name);
        v.put("year", year);
        v.put("month", month);
        v.put("day", day);
        v.put("IsLunar", isLunar);
        v.put("AlertType", alertType);
        RuntimeEnvironment.getApplication().getContentResolver().insert(BirthdayUris.CONTENT_URI, v);
    }

    private static void assertRow(Activity activity, View row, String name, int age, int daysLeft) {
        assertEquals(name, ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals(activity.getString(R.string.birthday_detail_age, age),
                ((TextView) row.findViewById(R.id.birthday_age)).getText().toString());
        assertEquals(activity.getString(R.string.birthday_detail_days_left, daysLeft),
                ((TextView) row.findViewById(R.id.birthday_days_left)).getText().toString());
    }

    /** A listed birthday's photo bytes come through the list's JSON as an array of numbers. */
    @Test
    public void aListedPhotoIsReadFromItsJson() throws Exception {
        BirthdayModel bm = BirthdayModel.parseList("[{\"mName\":\"Ann\",\"mPhotoByte\":[1,-2]}]").get(0);
        assertArrayEquals(new byte[] {1, -2}, bm.getPhotoBytes());
    }
}
