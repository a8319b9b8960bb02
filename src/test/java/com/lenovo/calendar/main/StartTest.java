package com.lenovo.calendar.main;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.calendar.CalendarProvider2;
import com.lenovo.calendar.provider.LeCalendarProvider;
import com.example.server.CloudServer;
import com.lenovo.calendar.R;
import com.lenovo.calendar.monthstyle2.MonthAndWeekFragmentStyle2;
import com.lenovo.calendar.provider.CalendarProviderContract;
import com.lenovo.calendar.util.PrefUtils;
import com.lenovo.lenovoabout.downloadUtils.CheckService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import hostprovider.ContactsStandIn;
import hostprovider.TelephonyStandIn;

/**
 * The start command (README): registers the host's stand-ins (servers, calendar, contacts, SMS), starts the manifest's
 * launcher with an event and a reminder today, prints the texts on the screen and writes
 * target/start.png (month style 1). It also checks
 * that the day list shows both, that a tap on another day changes it, and that paging moves the month;
 * and that a first-run user who picks style 2 gets the style-2 screen with both in its day list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void start() throws Exception {
        Application app = host();
        returningUser(app);
        PrefUtils.setMonthStyle(app, 1);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String name = app.getPackageManager().resolveActivity(launch, 0).activityInfo.name;
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch)
                .setup().get();
        settle();

        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Screen texts:" + texts);
        System.out.flush();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen image: " + png.getAbsolutePath());

        android.support.v4.view.ViewPager dayPager = (android.support.v4.view.ViewPager) activity.findViewById(com.lenovo.calendar.R.id.main_day);
        String dayList = rows(dayPager);
        System.out.println("Day list: " + dayList);
        assertTrue(dayList, dayList.contains("Team meeting") && dayList.contains("Water the plants"));
        com.lenovo.calendar.month.MonthView mv = null;
        android.support.v4.view.ViewPager monthPager = (android.support.v4.view.ViewPager) activity.findViewById(com.lenovo.calendar.R.id.main_month);
        mv = (com.lenovo.calendar.month.MonthView) monthPager.findViewById(monthPager.getCurrentItem());
        float x = mv.getWidth() * 0.5f / 7, y = mv.getHeight() * 0.5f / 6;
        long t = android.os.SystemClock.uptimeMillis();
        mv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        mv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        settle();
        assertNotEquals(dayList, rows(dayPager));
        StringBuilder before = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), before);
        monthPager.setCurrentItem(monthPager.getCurrentItem() + 1, false);
        settle();
        StringBuilder after = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), after);
        assertNotEquals(before.toString(), after.toString());
    }

    /**
     * A first-run user reads the guide, picks style 2 in the month-style chooser and gets the
     * style-2 month screen, whose day list shows the day's event and reminder.
     */
    @Test
    public void firstRunChoosesStyle2() throws Exception {
        Application app = host();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        AllInOneActivity first = Robolectric.buildActivity(AllInOneActivity.class, launch).setup().get();
        settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        first.findViewById(R.id.month_style_2).performClick();
        first.findViewById(R.id.chose_monthstyle_close_btn).performClick();

        AllInOneActivity second = Robolectric.buildActivity(AllInOneActivity.class,
                shadowOf(first).getNextStartedActivity()).setup().get();
        settle();
        assertTrue(second.getSupportFragmentManager().findFragmentById(R.id.month_week_pane)
                instanceof MonthAndWeekFragmentStyle2);
        String dayList = rows((ViewPager) second.findViewById(R.id.main_day));
        assertTrue(dayList, dayList.contains("Team meeting") && dayList.contains("Water the plants"));
        // Today's weather row asks for a city while none is set.
        StringBuilder shown = new StringBuilder();
        collectTexts(second.findViewById(R.id.main_day), shown);
        assertTrue(shown.toString(), shown.toString().contains(second.getString(R.string.city_set)));
    }

    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A returning user: the guide, the style chooser and the tips were answered before. */
    public static void returningUser(Application app) {
        PrefUtils.setShowTipsHelper(app, false);
        PrefUtils.setShowPermissionsDialog(app, false);
        PrefUtils.setNotiTipsDialog(app, true);
    }

    /**
     * Starts the app's provider now, as a device starts it with the process; left to Robolectric it
     * would start on first use, perhaps on a loader thread that a test before left running.
     */
    public static void startAppProvider() {
        Robolectric.buildContentProvider(LeCalendarProvider.class).create(
                "com.lenovo.app.calendar;com.lenovo.sync.calendar;com.zui.app.calendar.smart_lockscreen_alert");
    }

    /**
     * The launcher's host: the app's servers' stand-in, the system calendar, contacts and SMS
     * stand-ins, the app's provider, its granted permissions and the about module's update service.
     */
    public static Application launcherHost() throws java.io.IOException {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(CalendarProvider2.class).create("com.android.calendar");
        startAppProvider();
        Robolectric.buildContentProvider(ContactsStandIn.class).create("com.android.contacts");
        Robolectric.buildContentProvider(TelephonyStandIn.class).create("sms;mms;mms-sms");
        CloudServer.start();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA);
        // The app-update check binds the about module's service, which runs in this process.
        CheckService checkService = Robolectric.buildService(CheckService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CheckService.class),
                checkService.onBind(new Intent(app, CheckService.class)));
        return app;
    }

    /** The launcher's host with an event and a reminder today. */
    static Application host() throws java.io.IOException {
        Application app = launcherHost();
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 10);
        ContentValues cal = new ContentValues();
        cal.put(CalendarContract.Calendars.ACCOUNT_NAME, "PC Sync");
        cal.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        cal.put(CalendarContract.Calendars.VISIBLE, 1);
        long calendarId = ContentUris.parseId(app.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, cal));
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.TITLE, "Team meeting");
        event.put(CalendarContract.Events.DTSTART, today.getTimeInMillis());
        event.put(CalendarContract.Events.DTEND, today.getTimeInMillis() + DateUtils.HOUR_IN_MILLIS);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, today.getTimeZone().getID());
        app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
        ContentValues reminder = new ContentValues();
        reminder.put("Title", "Water the plants");
        reminder.put("StartDate", today.getTimeInMillis() + 2 * DateUtils.HOUR_IN_MILLIS);
        reminder.put("HasAlarm", 1);
        reminder.put("type", 1);
        app.getContentResolver().insert(CalendarProviderContract.CalendarUris.ALARM_URI, reminder);
        return app;
    }

    static String rows(android.support.v4.view.ViewPager pager) {
        StringBuilder sb = new StringBuilder();
        View page = pager.findViewById(pager.getCurrentItem());
        if (page instanceof android.widget.ListView) {
            android.widget.ListAdapter a = ((android.widget.ListView) page).getAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) {
                Object o = a.getItem(i);
                if (o instanceof com.lenovo.calendar.day.CalendarEvent) {
                    sb.append(((com.lenovo.calendar.day.CalendarEvent) o).getTitle()).append(" | ");
                }
            }
        } else {
            sb.append("page=").append(page);
        }
        return sb.toString();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof com.lenovo.calendar.month.WeekView) {
            texts.append("\n  [").append(view.getClass().getSimpleName()).append(" ")
                    .append(((com.lenovo.calendar.month.WeekView) view).getFirstJulianDay()).append("]");
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
