package com.lenovo.calendar.birthday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.calendar.R;
import com.lenovo.calendar.alerts.AlertScheduler;
import com.lenovo.calendar.alerts.DismissSnoozeService;
import com.lenovo.calendar.provider.CalendarProviderContract.AlarmUris;
import com.lenovo.calendar.provider.CalendarProviderContract.BirthdayUris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BirthdayRemindActivityTest {

    /**
     * A fired birthday alarm opens the full-screen reminder with the name and, with no contact photo,
     * the placeholder head; its close button dismisses the alarm. A 21 December birthday opens it as well.
     */
    @Test
    public void firedBirthdayAlarmShowsTheReminderAndCloseDismissesIt() {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        ContentValues v = new ContentValues();
        v.put("Name", "grandma");
        v.put("year", 1950);
        v.put("month", 5);
        v.put("day", 20);
        v.put("IsLunar", 0);
        v.put("birthday_reminders", 1);
        long id = Long.parseLong(resolver.insert(BirthdayUris.CONTENT_URI, v).getLastPathSegment());
        ContentValues alarm = new ContentValues();
        alarm.put("event_id", id);
        alarm.put("event_type", 0);
        alarm.put("alarm_time", System.currentTimeMillis());
        alarm.put("alarm_state", 1);
        resolver.insert(AlarmUris.CONTENT_URI, alarm);

        AlertScheduler alerts = AlertScheduler.getInstance(app);
        Intent shown = shadowOf(alerts.getPendingIntent(app)).getSavedIntent();
        BirthdayRemindActivity activity = Robolectric.buildActivity(BirthdayRemindActivity.class, shown).setup().get();
        assertEquals("grandma", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.photo_view)).getDrawable());

        activity.findViewById(R.id.button_left).performClick();
        assertTrue(activity.isFinishing());
        Intent dismiss = shadowOf(app).getNextStartedService();
        while (!DismissSnoozeService.class.getName().equals(dismiss.getComponent().getClassName())) {
            dismiss = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildIntentService(DismissSnoozeService.class, dismiss).create().handleIntent();
        assertFalse(alerts.hasPendingAlert());

        // a solar birthday on 21 December, the last day before Capricorn, is shown too
        v.put("month", 12);
        v.put("day", 21);
        alarm.put("event_id", Long.parseLong(resolver.insert(BirthdayUris.CONTENT_URI, v).getLastPathSegment()));
        resolver.insert(AlarmUris.CONTENT_URI, alarm);
        shown = shadowOf(alerts.getPendingIntent(app)).getSavedIntent();
        activity = Robolectric.buildActivity(BirthdayRemindActivity.class, shown).setup().get();
        assertEquals("grandma", ((TextView) activity.findViewById(R.id.name)).getText().toString());
    }
}
