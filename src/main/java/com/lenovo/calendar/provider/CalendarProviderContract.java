package com.lenovo.calendar.provider;

import android.net.Uri;

/** URIs of LeCalendarProvider's tables on the app authority. */
public class CalendarProviderContract {
    public static final String AUTHORITY = "com.lenovo.app.calendar";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /** The reminder table, all types on CONTENT_URI and one type on each typed path. */
    public static class CalendarUris {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(CalendarProviderContract.CONTENT_URI, "event");
        /** Type 1, custom reminders. */
        public static final Uri ALARM_URI = Uri.withAppendedPath(CONTENT_URI, "reminder");
        /** Type 0, credit-card reminders. */
        public static final Uri REMINDER_CONTENT_URI = Uri.withAppendedPath(CONTENT_URI, "card");
        /** Type 2, notes. */
        public static final Uri MEMO_CONTENT_URI = Uri.withAppendedPath(CONTENT_URI, "note");
        /** Type 3, flights entered by hand. */
        public static final Uri FLIGHT_URI = Uri.withAppendedPath(CONTENT_URI, "flight");
        public static final Uri REMEMBER_URI = Uri.withAppendedPath(CONTENT_URI, "remember");
        public static final Uri COUNTDOWN_URI = Uri.withAppendedPath(CONTENT_URI, "countdown");
        public static final Uri PASTTIME_URI = Uri.withAppendedPath(CONTENT_URI, "pasttime");
        /** Types 7 to 11, events read from SMS. */
        public static final Uri PLANE_TICKET_REMINDER_URI = Uri.withAppendedPath(CONTENT_URI, "analytical/plane_ticket");
        public static final Uri CREDIT_CARD_REMINDER_URI = Uri.withAppendedPath(CONTENT_URI, "analytical/credit_card");
        public static final Uri TRAIN_REMINDER_URI = Uri.withAppendedPath(CONTENT_URI, "analytical/train");
        public static final Uri HEALTH_CHECK_REMINDER_URI = Uri.withAppendedPath(CONTENT_URI, "analytical/health_check");
        public static final Uri HOTEL_REMINDER_URI = Uri.withAppendedPath(CONTENT_URI, "analytical/hotel");
        /**
         * Lead times in minutes, indexed by a reminder's alarm_time; the labels are the array
         * reminder_minutes_labels.
         */
        public static final int[] AHEAD_TIMES = {0, 1, 5, 10, 15, 20, 25, 30, 45, 60, 120, 180, 360, 720, 1440, 2880, 10080};
    }

    public static class TodoUris {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(CalendarProviderContract.CONTENT_URI, "todo");
    }

    public static class CategoryUris {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(CalendarProviderContract.CONTENT_URI, "category");
        /** Category of a todo inserted without one. */
        public static final String DEFAULT_CATEGORY = "default";
    }

    public static class BirthdayUris {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(CalendarProviderContract.CONTENT_URI, "birthday");
    }

    public static class AdUris {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(CalendarProviderContract.CONTENT_URI, "advertisement");
    }

    /** CalendarAlarms: the alarms that are set or were shown. */
    public static class AlarmUris {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(CalendarProviderContract.CONTENT_URI, "calendar_alarms");
    }

    /** CalendarReminders: every alarm instance inside the instance window. */
    public static class ReminderUris {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(CalendarProviderContract.CONTENT_URI, "calendar_reminders");
    }

    public static class SnoozeUris {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(CalendarProviderContract.CONTENT_URI, "snooze");
    }

    public static class SyncUris {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(CalendarProviderContract.CONTENT_URI, "sync");
    }

    public static class ThemeUris {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(CalendarProviderContract.CONTENT_URI, "color_theme");
    }

    public static class ImageThemeUris {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(CalendarProviderContract.CONTENT_URI, "image_theme");
    }

    public static class ResidentAdUris {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(CalendarProviderContract.CONTENT_URI, "rn_adv");
    }
}
