package com.lenovo.calendar.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;

import com.lenovo.calendar.R;
import com.lenovo.calendar.menu.MenuFragmentActivity;
import com.lenovo.calendar.newbuild.NewBuildActivity;
import com.lenovo.calendar.subscription.ui.SubScriptionListActivity;
import com.lenovo.calendar.util.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

/**
 * The launcher's controls in both month styles: the title's go-to-date picker, the bottom menu's
 * today, new, subscribe and settings buttons, and the VIEW intent for a calendar event.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherControlsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StartTest.launcherHost();
        StartTest.returningUser(app);
    }

    @Test
    public void controlsStyle1() throws Exception {
        pressControls(1, R.id.top_button_month_layout);
    }

    @Test
    public void controlsStyle2() throws Exception {
        pressControls(2, R.id.actionbar_monthview_layout);
    }

    /** A day picked in the title is the day a new entry starts on, until Today goes back. */
    private void pressControls(int style, int title) throws Exception {
        PrefUtils.setMonthStyle(app, style);
        PrefUtils.putBoolean(app, "preference_key_subscribe_has_update", true);
        AllInOneActivity launcher = Robolectric.buildActivity(AllInOneActivity.class).setup().get();
        settle();

        launcher.findViewById(title).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getDatePicker().updateDate(2025, Calendar.MARCH, 14);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertNewEntryDay(launcher, 2025, Calendar.MARCH, 14);

        launcher.findViewById(R.id.bottom_menu_1).performClick();
        settle();
        Calendar today = Calendar.getInstance();
        assertNewEntryDay(launcher, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));

        launcher.findViewById(R.id.bottom_menu_3).performClick();
        assertEquals(SubScriptionListActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PrefUtils.getBoolean(app, "preference_key_subscribe_has_update", true));
        launcher.findViewById(R.id.bottom_menu_4).performClick();
        assertEquals(MenuFragmentActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    /** Viewing an event of the system calendar opens the launcher on the event's day. */
    @Test
    public void viewEventOpensItsDay() throws Exception {
        PrefUtils.setMonthStyle(app, 1);
        Calendar begin = Calendar.getInstance();
        begin.set(2025, Calendar.JUNE, 20, 10, 0);
        // As on a device, starting the intent gives it the type the calendar provider names for the URI.
        Uri event = Uri.parse("content://com.android.calendar/events/5");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(event, app.getContentResolver().getType(event))
                .putExtra("beginTime", begin.getTimeInMillis());
        assertEquals(AllInOneActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        ActivityController<AllInOneActivity> controller = Robolectric.buildActivity(AllInOneActivity.class, view).setup();
        AllInOneActivity launcher = controller.get();
        settle();
        assertNewEntryDay(launcher, 2025, Calendar.JUNE, 20);
        // The first start also adds the local calendar that new events go to.
        try (Cursor local = app.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, null,
                CalendarContract.Calendars.ACCOUNT_TYPE + "=?", new String[] {CalendarContract.ACCOUNT_TYPE_LOCAL}, null)) {
            assertEquals(1, local.getCount());
        }
        // Another occurrence viewed while the launcher runs moves it to that day.
        begin.set(2025, Calendar.SEPTEMBER, 3, 10, 0);
        controller.newIntent(new Intent(view).putExtra("beginTime", begin.getTimeInMillis()));
        settle();
        assertNewEntryDay(launcher, 2025, Calendar.SEPTEMBER, 3);
    }

    private static void assertNewEntryDay(AllInOneActivity launcher, int year, int month, int day) {
        launcher.findViewById(R.id.bottom_menu_2).performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        while (!NewBuildActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(launcher).getNextStartedActivity();
        }
        assertEquals(-1L, started.getLongExtra("id", 0));
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(started.getLongExtra("time", 0));
        assertEquals(year + "-" + month + "-" + day, time.get(Calendar.YEAR) + "-" + time.get(Calendar.MONTH)
                + "-" + time.get(Calendar.DAY_OF_MONTH));
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
